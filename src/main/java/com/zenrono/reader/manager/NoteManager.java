/*
 * Delegates note storage to the NoteDAO fetched from the application object at construction,
 * adding only a boolean wrapper around open. Queries cover a whole book, one page with or without
 * a topic, one xpath on a page and topic, a note id and a per-page count. updateFlag and
 * deleteLocal act on all notes of a book.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.NoteDAO;

import java.util.List;

public class NoteManager {

	private NoteDAO noteDAO;

	public NoteManager() {
		noteDAO = ZenroNoApplication.getInstance().getNoteDAO();
	}

	/**
	 * False means open returned null or threw SQLException; the exception is logged, not rethrown.
	 */
	public boolean openNoteDB() {
		boolean dbOpen = false;
		try {
            dbOpen = getNoteDAO().open() != null;
        } catch (SQLException e) {
            LoginLibUtils.logException(e);
        }
		return dbOpen;
	}

	public void closeNoteDB() {
        noteDAO.close();
    }

	public long insert(Note note) {
        return noteDAO.insert(note);
	}

	public void updateNote(Note note) {
        noteDAO.updateNote(note);
	}

	public boolean delete(Note note) {
        return noteDAO.delete(note);
    }

	public boolean delete(Integer note_id) {
        return noteDAO.delete(note_id);
    }

	public List<Note> getAllBookNotes(String bookId) {
        return noteDAO.getAllBookNotes(bookId);
    }

	public List<Note> getAllPageBookNotes(String bookId, int pageNumber) {
        return noteDAO.getAllPageBookNotes(bookId, pageNumber);
    }

	public List<Note> getAllPageBookNotes(String bookId, int pageNumber, int topicId) {
        return noteDAO.getAllPageBookNotes(bookId, pageNumber, topicId);
    }
	
	public List<Note> getNoteByXpath(String bookId, int pageNumber, int topicId, String xpath) {
        return noteDAO.getNoteByXpath(bookId, pageNumber, topicId, xpath);
    }
	/**
	 * Unlike the other queries, this count passes only a page number to the DAO, with no book id.
	 */
	public int getNoteCountOnParticularPage(int pageNo){
        return noteDAO.getNoteCountOnParticularPage(pageNo);
    }

	public NoteDAO getNoteDAO() {
		return noteDAO;
	}

	public void setNoteDAO(NoteDAO noteDAO) {
		this.noteDAO = noteDAO;
	}

	public Note getNoteById(int note_id) {
        return noteDAO.getNoteById(note_id);
    }
	
	
	public void updateFlag(String bookId){
		noteDAO.updateFlag(bookId);
	}
	
	public void deleteLocal(String bookId){
		noteDAO.deleteLocal(bookId);
	}
}
