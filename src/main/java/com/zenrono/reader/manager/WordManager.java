/*
 * Provides synonym lookup over the WordDAO taken from the application object at construction.
 * openWordDB reports a non-null open result as true and logs an SQLException, returning false.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Word;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.WordDAO;

import java.util.List;

public class WordManager {
	private WordDAO wordDAO;

	public WordManager() {
		setWordDAO(ZenroNoApplication.getInstance().getWordDAO());
	}

	public boolean openWordDB() {
		boolean dbOpen = false;
		try {
            dbOpen = getWordDAO().open() != null;
        } catch (SQLException e) {
            LoginLibUtils.logException(e);
        }
		return dbOpen;
	}

	public void closeWordDB() {
        getWordDAO().close();
    }

	/**
	 * The word is passed to the DAO as given, with no trimming or case change.
	 */
	public List<Word> getSynonymsByWord(String word) {
        return getWordDAO().getSynonymsByWord(word);
    }

	public WordDAO getWordDAO() {
		return wordDAO;
	}

	public void setWordDAO(WordDAO wordDAO) {
		this.wordDAO = wordDAO;
	}
}
