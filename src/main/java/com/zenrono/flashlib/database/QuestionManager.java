/*
 * Wraps the flash_questions.db SQLite database. openQuestionDB must run before anything else uses
 * it; closeQuestionDB does nothing if opening never ran or failed.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Opens and closes the flash-card questions database.
 */
public class QuestionManager {

	private Context context;
	private SQLiteDatabase database;

	public QuestionManager(Context context) {
		this.context = context;
	}

	public void openQuestionDB() {
		try {
			// Opens the file in the app's private database directory, creating it if absent; a
			// failure is logged and database stays null.
			database = context.openOrCreateDatabase("flash_questions.db", Context.MODE_PRIVATE, null);
		} catch (SQLException e) {
			LoginLibUtils.logException(e);
		}
	}

	public void closeQuestionDB() {
		// The null check lets close run safely after a failed or skipped open.
		if (database != null) {
			database.close();
		}
	}
}
