/*
 * Gives each DAO its own database helper; open() stores the writable database in the shared field
 * that every subclass query uses, so a DAO must be opened before any other call.
 */
package com.zenrono.reader.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens and closes the reader's database for a DAO.
 */
public abstract class BaseDAO {

	protected SQLiteDatabase database;
	private ReaderDatabaseHelper dbHelper;

	public BaseDAO(Context context) {
		dbHelper = new ReaderDatabaseHelper(context);
	}

	public SQLiteDatabase open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		return database;
	}

	public void close() {
		dbHelper.close();
	}
}
