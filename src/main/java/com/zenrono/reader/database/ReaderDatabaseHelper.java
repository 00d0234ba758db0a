package com.zenrono.reader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The reader's database: bookmarks, highlights, notes and pen paths per book and page, and the
 * word list (words and their glosses) for synonym and meaning lookups. The word list comes from the
 * asset words.txt: one gloss a line, its meaning, a tab, then its words separated by commas.
 */
public class ReaderDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "reader.db";
	private static final int DATABASE_VERSION = 1;
	private Context context;

	public ReaderDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT, pageNumber INTEGER)");
		db.execSQL("CREATE TABLE highlights (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT, pageNumber INTEGER, topicId INTEGER, xpath TEXT, text TEXT, color INTEGER, flag INTEGER)");
		db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT, pageNumber INTEGER, topicId INTEGER, xpath TEXT, text TEXT, flag INTEGER)");
		db.execSQL("CREATE TABLE pens (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT, pageNumber INTEGER, path TEXT, color INTEGER)");
		db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, glossId INTEGER)");
		db.execSQL("CREATE TABLE word_meanings (_id INTEGER PRIMARY KEY, meaning TEXT)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("words.txt"), "UTF-8"));
			String line;
			for (int glossId = 1; (line = reader.readLine()) != null; glossId++) {
				String[] gloss = line.split("\t");
				db.execSQL("INSERT INTO word_meanings (_id, meaning) VALUES (?, ?)", new Object[] { glossId, gloss[0] });
				for (String word : gloss[1].split(","))
					db.execSQL("INSERT INTO words (word, glossId) VALUES (?, ?)", new Object[] { word, glossId });
			}
			reader.close();
		} catch (IOException e) {
			LoginLibUtils.logException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
