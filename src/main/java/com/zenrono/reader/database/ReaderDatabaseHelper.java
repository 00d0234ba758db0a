package com.zenrono.reader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reader's database: bookmarks, highlights, notes and pen paths per book and page, and the
 * word list (words and their glosses) for synonym and meaning lookups.
 */
public class ReaderDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "reader.db";
	private static final int DATABASE_VERSION = 1;

	public ReaderDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT, pageNumber INTEGER)");
		db.execSQL("CREATE TABLE highlights (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT, pageNumber INTEGER, topicId INTEGER, xpath TEXT, text TEXT, color INTEGER, flag INTEGER)");
		db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT, pageNumber INTEGER, topicId INTEGER, xpath TEXT, text TEXT, flag INTEGER)");
		db.execSQL("CREATE TABLE pens (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT, pageNumber INTEGER, path TEXT, color INTEGER)");
		db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, glossId INTEGER)");
		db.execSQL("CREATE TABLE word_meanings (_id INTEGER PRIMARY KEY, meaning TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
