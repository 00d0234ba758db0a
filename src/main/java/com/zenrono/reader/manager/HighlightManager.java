/*
 * Forwards highlight storage calls to the HighlightDAO taken from the application object at
 * construction. The manager adds no checks or caching, so open, close, the queries and the
 * per-book updateFlag and deleteLocal calls behave exactly as the DAO defines them.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.HighlightDAO;

import java.util.List;

public class HighlightManager {
	private HighlightDAO highlightDAO;

	public HighlightManager() {
		highlightDAO = ZenroNoApplication.getInstance().getHighlightDAO();
	}

	/**
	 * Success is a non-null open result; an SQLException is logged and yields false instead of
	 * being passed on.
	 */
	public boolean openHighlightDB() {
		boolean dbOpen = false;
		try {
            dbOpen = getHighlightDAO().open() != null;
        } catch (SQLException e) {
            LoginLibUtils.logException(e);
        }
		return dbOpen;
	}

	public void closeHighlightDB() {
        getHighlightDAO().close();
    }

	public long insert(Highlight highlight) {
        return getHighlightDAO().insert(highlight);
	}

	public boolean delete(Highlight highlight) {
        return getHighlightDAO().delete(highlight);
    }

	public boolean delete(Integer highlightId) {
        return getHighlightDAO().delete(highlightId);
    }

	public List<Highlight> getAllBookHighlights(String bookId) {
        return getHighlightDAO().getAllBookHighlights(bookId);
    }

	/**
	 * Of the two page query overloads, this one also filters by topicId; the other passes only the
	 * book and page to the DAO.
	 */
	public List<Highlight> getAllPageBookHighlights(String bookId, int pageNumber, int topicId) {
        return getHighlightDAO().getAllPageBookHighlights(bookId, pageNumber, topicId);
    }
	
	public List<Highlight> getAllPageBookHighlights(String bookId, int pageNumber) {
        return getHighlightDAO().getAllPageBookHighlights(bookId, pageNumber);
    }

	public HighlightDAO getHighlightDAO() {
		return highlightDAO;
	}

	/**
	 * Methods reach the DAO through the getter or the field directly, and both see the value set
	 * here.
	 */
	public void setHighlightDAO(HighlightDAO highlightDAO) {
		this.highlightDAO = highlightDAO;
	}
	
	
	public void updateFlag(String bookId){
		highlightDAO.updateFlag(bookId);
	}
	public void deleteLocal(String bookId){
		highlightDAO.deleteLocal(bookId);
	}
}
