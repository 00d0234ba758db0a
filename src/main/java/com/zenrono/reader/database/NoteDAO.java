/*
 * Keeps notes per book, page and topic in the notes table. toValues builds the row for both insert
 * and updateNote, and query turns rows back into Note objects in _id order; as with the other
 * DAOs, open() must come first.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Note;

import java.util.ArrayList;
import java.util.List;

public class NoteDAO extends BaseDAO {

	private static final String TABLE = "notes";
	private static final String[] COLUMNS = { "_id", "bookId", "pageNumber", "topicId", "xpath", "text", "flag" };

	public NoteDAO(Context context) {
		super(context);
	}

	public long insert(Note note) {
		return database.insert(TABLE, null, toValues(note));
	}

	public void updateNote(Note note) {
		// Rewrites every column but _id from the note, matched on its id; an id with no row
		// changes nothing.
		database.update(TABLE, toValues(note), "_id = ?", new String[] { "" + note.getId() });
	}

	public boolean delete(Note note) {
		return delete(note.getId());
	}

	public boolean delete(Integer noteId) {
		return database.delete(TABLE, "_id = ?", new String[] { "" + noteId }) > 0;
	}

	public List<Note> getAllBookNotes(String bookId) {
		return query("bookId = ?", new String[] { bookId });
	}

	public List<Note> getAllPageBookNotes(String bookId, int pageNumber) {
		return query("bookId = ? AND pageNumber = ?", new String[] { bookId, "" + pageNumber });
	}

	public List<Note> getAllPageBookNotes(String bookId, int pageNumber, int topicId) {
		return query("bookId = ? AND pageNumber = ? AND topicId = ?", new String[] { bookId, "" + pageNumber, "" + topicId });
	}

	public List<Note> getNoteByXpath(String bookId, int pageNumber, int topicId, String xpath) {
		// Returns a list because the table has no unique constraint on these columns; an empty
		// list means no note at that xpath.
		return query("bookId = ? AND pageNumber = ? AND topicId = ? AND xpath = ?", new String[] { bookId, "" + pageNumber, "" + topicId, xpath });
	}

	public int getNoteCountOnParticularPage(int pageNo) {
		// Counts notes with that page number across all books and topics, loading each matching
		// row only to count it.
		return query("pageNumber = ?", new String[] { "" + pageNo }).size();
	}

	public Note getNoteById(int noteId) {
		List<Note> notes = query("_id = ?", new String[] { "" + noteId });
		return notes.size() > 0 ? notes.get(0) : null;
	}

	/** Marks the book's notes as synced. */
	public void updateFlag(String bookId) {
		ContentValues values = new ContentValues();
		values.put("flag", 1);
		database.update(TABLE, values, "bookId = ?", new String[] { bookId });
	}

	/** Deletes the book's notes stored on this device. */
	public void deleteLocal(String bookId) {
		database.delete(TABLE, "bookId = ?", new String[] { bookId });
	}

	/**
	 * _id is left out, so insert gets the next autoincrement id and updateNote keeps the existing
	 * one.
	 */
	private ContentValues toValues(Note note) {
		ContentValues values = new ContentValues();
		values.put("bookId", note.getBookId());
		values.put("pageNumber", note.getPageNumber());
		values.put("topicId", note.getTopicId());
		values.put("xpath", note.getXpath());
		values.put("text", note.getText());
		// Written from the note as it stands; updateFlag later sets it to 1 for a whole book.
		values.put("flag", note.getFlag());
		return values;
	}

	private List<Note> query(String selection, String[] selectionArgs) {
		List<Note> notes = new ArrayList<Note>();
		Cursor cursor = database.query(TABLE, COLUMNS, selection, selectionArgs, null, null, "_id");
		while (cursor.moveToNext()) {
			Note note = new Note();
			note.setId(cursor.getInt(0));
			note.setBookId(cursor.getString(1));
			note.setPageNumber(cursor.getInt(2));
			note.setTopicId(cursor.getInt(3));
			note.setXpath(cursor.getString(4));
			note.setText(cursor.getString(5));
			note.setFlag(cursor.getInt(6));
			notes.add(note);
		}
		cursor.close();
		return notes;
	}
}
