/*
 * Stores page bookmarks per book in the bookmarks table; every read goes through query, which maps
 * rows to Bookmark objects in _id order, and every call needs open() to have set database first.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDAO extends BaseDAO {

	private static final String TABLE = "bookmarks";
	private static final String[] COLUMNS = { "_id", "bookId", "pageNumber" };

	public BookmarkDAO(Context context) {
		super(context);
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert; the id is not written back to
	 * the bookmark.
	 */
	public long insert(Bookmark bookmark) {
		ContentValues values = new ContentValues();
		values.put("bookId", bookmark.getBookId());
		values.put("pageNumber", bookmark.getPageNumber());
		return database.insert(TABLE, null, values);
	}

	public boolean delete(Bookmark bookmark) {
		return delete(bookmark.getId());
	}

	public boolean delete(Integer bookmarkId) {
		// The id is sent as text, so a null id becomes "null", which matches no row and gives
		// false.
		return database.delete(TABLE, "_id = ?", new String[] { "" + bookmarkId }) > 0;
	}

	public List<Bookmark> getAllBookBookmarks(String bookId) {
		return query("bookId = ?", new String[] { bookId });
	}

	public Bookmark getPageBookBookmark(String bookId, int pageNumber) {
		List<Bookmark> bookmarks = query("bookId = ? AND pageNumber = ?", new String[] { bookId, "" + pageNumber });
		// With more than one row for the page, the one with the lowest _id is returned.
		return bookmarks.size() > 0 ? bookmarks.get(0) : null;
	}

	public Bookmark getBookmarkById(int bookmarkId) {
		List<Bookmark> bookmarks = query("_id = ?", new String[] { "" + bookmarkId });
		return bookmarks.size() > 0 ? bookmarks.get(0) : null;
	}

	public void deleteBookmarkOnBookPage(String bookId, int pageNumber) {
		// Removes every bookmark on that page of the book, however many there are.
		database.delete(TABLE, "bookId = ? AND pageNumber = ?", new String[] { bookId, "" + pageNumber });
	}

	private List<Bookmark> query(String selection, String[] selectionArgs) {
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		// COLUMNS order fixes the cursor indexes 0 to 2 read below.
		Cursor cursor = database.query(TABLE, COLUMNS, selection, selectionArgs, null, null, "_id");
		while (cursor.moveToNext()) {
			Bookmark bookmark = new Bookmark();
			bookmark.setId(cursor.getInt(0));
			bookmark.setBookId(cursor.getString(1));
			bookmark.setPageNumber(cursor.getInt(2));
			bookmarks.add(bookmark);
		}
		cursor.close();
		return bookmarks;
	}
}
