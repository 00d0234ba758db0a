/*
 * Keeps text highlights per book, page and topic in the highlights table, each located by an xpath
 * and carrying a color and a flag. Reads go through query, which maps rows in _id order;
 * updateFlag and deleteLocal act on a whole book at once. Like the other DAOs it works only after
 * open().
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Highlight;

import java.util.ArrayList;
import java.util.List;

public class HighlightDAO extends BaseDAO {

	private static final String TABLE = "highlights";
	/**
	 * This order is the index order query reads, so a new column must be added here and there
	 * together.
	 */
	private static final String[] COLUMNS = { "_id", "bookId", "pageNumber", "topicId", "xpath", "text", "color", "flag" };

	public HighlightDAO(Context context) {
		super(context);
	}

	public long insert(Highlight highlight) {
		ContentValues values = new ContentValues();
		values.put("bookId", highlight.getBookId());
		values.put("pageNumber", highlight.getPageNumber());
		values.put("topicId", highlight.getTopicId());
		values.put("xpath", highlight.getXpath());
		values.put("text", highlight.getText());
		values.put("color", highlight.getColor());
		values.put("flag", highlight.getFlag());
		// Returns the new row id, or -1 on failure; the highlight's own id is neither set nor
		// used.
		return database.insert(TABLE, null, values);
	}

	public boolean delete(Highlight highlight) {
		return delete(highlight.getId());
	}

	public boolean delete(Integer highlightId) {
		return database.delete(TABLE, "_id = ?", new String[] { "" + highlightId }) > 0;
	}

	public List<Highlight> getAllBookHighlights(String bookId) {
		return query("bookId = ?", new String[] { bookId });
	}

	public List<Highlight> getAllPageBookHighlights(String bookId, int pageNumber, int topicId) {
		// Narrows the page lookup to one topic; the overload without topicId returns the
		// highlights of every topic on that page.
		return query("bookId = ? AND pageNumber = ? AND topicId = ?", new String[] { bookId, "" + pageNumber, "" + topicId });
	}

	public List<Highlight> getAllPageBookHighlights(String bookId, int pageNumber) {
		return query("bookId = ? AND pageNumber = ?", new String[] { bookId, "" + pageNumber });
	}

	/** Marks the book's highlights as synced. */
	public void updateFlag(String bookId) {
		ContentValues values = new ContentValues();
		// Every highlight of the book gets 1, whatever its page or current flag.
		values.put("flag", 1);
		database.update(TABLE, values, "bookId = ?", new String[] { bookId });
	}

	/** Deletes the book's highlights stored on this device. */
	public void deleteLocal(String bookId) {
		database.delete(TABLE, "bookId = ?", new String[] { bookId });
	}

	private List<Highlight> query(String selection, String[] selectionArgs) {
		List<Highlight> highlights = new ArrayList<Highlight>();
		Cursor cursor = database.query(TABLE, COLUMNS, selection, selectionArgs, null, null, "_id");
		while (cursor.moveToNext()) {
			Highlight highlight = new Highlight();
			// Indexes follow COLUMNS: 0 is _id through 7 for flag.
			highlight.setId(cursor.getInt(0));
			highlight.setBookId(cursor.getString(1));
			highlight.setPageNumber(cursor.getInt(2));
			highlight.setTopicId(cursor.getInt(3));
			highlight.setXpath(cursor.getString(4));
			highlight.setText(cursor.getString(5));
			highlight.setColor(cursor.getInt(6));
			highlight.setFlag(cursor.getInt(7));
			highlights.add(highlight);
		}
		cursor.close();
		return highlights;
	}
}
