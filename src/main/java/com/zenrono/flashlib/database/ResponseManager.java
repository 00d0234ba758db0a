/*
 * Wraps the flash_responses.db SQLite database. openresponseDB must run before anything else uses
 * it; closeresponseDB does nothing if opening never ran or failed.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Opens and closes the flash-card responses database.
 */
public class ResponseManager {

	private Context context;
	private SQLiteDatabase database;

	public ResponseManager(Context context) {
		this.context = context;
	}

	public void openresponseDB() {
		try {
			// Opens the file in the app's private database directory, creating it if absent; a
			// failure is logged and database stays null.
			database = context.openOrCreateDatabase("flash_responses.db", Context.MODE_PRIVATE, null);
		} catch (SQLException e) {
			LoginLibUtils.logException(e);
		}
	}

	public void closeresponseDB() {
		// The null check lets close run safely after a failed or skipped open.
		if (database != null) {
			database.close();
		}
	}
}
