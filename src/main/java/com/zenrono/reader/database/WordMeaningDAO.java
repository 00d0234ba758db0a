/*
 * Fetches the text of one gloss from word_meanings by its _id, using BaseDAO's database handle,
 * and wraps it in a WordMeaning.
 */
package com.zenrono.reader.database;

import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.WordMeaning;

public class WordMeaningDAO extends BaseDAO {

	public WordMeaningDAO(Context context) {
		super(context);
	}

	public WordMeaning getWordMeaningById(int glossId) {
		WordMeaning wordMeaning = null;
		// The int id goes in as a string selection argument. When no row matches, the method
		// returns null.
		Cursor cursor = database.query("word_meanings", new String[] { "_id", "meaning" }, "_id = ?", new String[] { "" + glossId }, null, null, null);
		if (cursor.moveToFirst()) {
			wordMeaning = new WordMeaning();
			wordMeaning.setId(cursor.getInt(0));
			wordMeaning.setMeaning(cursor.getString(1));
		}
		cursor.close();
		return wordMeaning;
	}
}
