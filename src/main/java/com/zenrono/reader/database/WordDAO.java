/*
 * Finds the synonyms of a word in the words table through the database handle that BaseDAO holds.
 * One query with a subselect on glossId returns the rows, and each row becomes a Word.
 */
package com.zenrono.reader.database;

import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Word;

import java.util.ArrayList;
import java.util.List;

public class WordDAO extends BaseDAO {

	public WordDAO(Context context) {
		super(context);
	}

	/** Every word that shares a gloss with the given word, the word itself included. */
	public List<Word> getSynonymsByWord(String word) {
		List<Word> words = new ArrayList<Word>();
		// Rows are sorted by glossId, then _id, so the words of one gloss come out together. A
		// word that is not in the table gives an empty list, not null.
		Cursor cursor = database.query("words", new String[] { "_id", "word", "glossId" },
				"glossId IN (SELECT glossId FROM words WHERE word = ?)", new String[] { word }, null, null, "glossId, _id");
		while (cursor.moveToNext()) {
			Word synonym = new Word();
			synonym.setId(cursor.getInt(0));
			synonym.setWord(cursor.getString(1));
			synonym.setGlossId(cursor.getInt(2));
			words.add(synonym);
		}
		cursor.close();
		return words;
	}
}
