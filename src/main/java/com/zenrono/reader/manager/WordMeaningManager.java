/*
 * Fetches a word meaning by gloss id through the WordMeaningDAO that the constructor obtains from
 * the application object and stores through the setter. open and close are passed straight to that
 * DAO.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.WordMeaning;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.WordMeaningDAO;

public class WordMeaningManager {
	private WordMeaningDAO wordMeaningDAO;

	public WordMeaningManager() {
		setWordMeaningDAO(ZenroNoApplication.getInstance().getWordMeaningDAO());
	}

	/**
	 * True only when open returns non-null; an SQLException is logged and gives false.
	 */
	public boolean openWordMeaningDB() {
		boolean dbOpen = false;
		try {
            dbOpen = getWordMeaningDAO().open() != null;
        } catch (SQLException e) {
            LoginLibUtils.logException(e);
        }
		return dbOpen;
	}

	public void closeWordMeaningDB() {
        getWordMeaningDAO().close();
    }

	public WordMeaning getWordMeaningById(int glossId) {
        return getWordMeaningDAO().getWordMeaningById(glossId);
    }

	public WordMeaningDAO getWordMeaningDAO() {
		return wordMeaningDAO;
	}

	public void setWordMeaningDAO(WordMeaningDAO wordMeaningDAO) {
		this.wordMeaningDAO = wordMeaningDAO;
	}
}
