/*
 * A thin wrapper over the bookmark DAO held by the application object. The constructor fetches the
 * DAO once, openBookmarkDB turns the DAO's open result into a boolean, and every other method
 * passes its arguments and result through unchanged.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Bookmark;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.BookmarkDAO;

import java.util.List;

public class BookmarkManager {
	private BookmarkDAO bookmarkDAO;

	public BookmarkManager() {
		bookmarkDAO = ZenroNoApplication.getInstance().getBookmarkDAO();
	}

	/**
	 * Returns true when open gives back a non-null value, and false when it gives null or throws
	 * SQLException, which is logged rather than passed on.
	 */
	public boolean openBookmarkDB() {
		boolean dbOpen = false;
		try {
            dbOpen = getBookmarkDAO().open() != null;
        } catch (SQLException e) {
            LoginLibUtils.logException(e);
        }
		return dbOpen;
	}

	public void closeBookmarkDB() {
        bookmarkDAO.close();
    }

	public long insert(Bookmark bookmark) {
        return bookmarkDAO.insert(bookmark);
    }

	public boolean delete(Bookmark bookmark) {
        return bookmarkDAO.delete(bookmark);
    }

	public boolean delete(Integer bookmark_id) {
        return bookmarkDAO.delete(bookmark_id);
    }

	public List<Bookmark> getAllBookBookmarks(String bookId) {
        return bookmarkDAO.getAllBookBookmarks(bookId);
    }

	public Bookmark getPageBookBookmark(String bookId, int pageNumber) {
        return bookmarkDAO.getPageBookBookmark(bookId, pageNumber);
    }

	public BookmarkDAO getBookmarkDAO() {
		return bookmarkDAO;
	}

	/**
	 * Replacing the DAO affects every later call, since all methods read this field.
	 */
	public void setBookmarkDAO(BookmarkDAO bookmarkDAO) {
		this.bookmarkDAO = bookmarkDAO;
	}

	public Bookmark getBookmarkById(int bookmark_id) {
        return bookmarkDAO.getBookmarkById(bookmark_id);
    }

	public void deleteBookmarkOnBookPage(String currentOpenBookId, int pageNumber) {
		bookmarkDAO.deleteBookmarkOnBookPage(currentOpenBookId, pageNumber);
	}
}
