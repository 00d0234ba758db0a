/*
 * Wraps the PenDAO from the application object. openPenDB maps the DAO's open result to a boolean
 * and logs any SQLException, while insert, delete and the per-page path query are passed to the
 * DAO unchanged.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.PenDAO;

import java.util.List;

public class PenManager {
	private PenDAO penDAO;

	public PenManager() {
		penDAO = ZenroNoApplication.getInstance().getPenDAO();
	}

	public boolean openPenDB() {
		boolean dbOpen = false;
		try {
            dbOpen = getPenDAO().open() != null;
        } catch (SQLException e) {
            LoginLibUtils.logException(e);
        }
		return dbOpen;
	}

	public void closePenDB() {
        getPenDAO().close();
    }
	
	/**
	 * Returns nothing, so callers get no row id from this manager, unlike the other managers'
	 * insert.
	 */
	public void insert(Pen pen) {
        getPenDAO().insert(pen);
    }
	
	public List<Pen> getAllPageBookPenPaths(String bookId, int pageNumber) {
        return getPenDAO().getAllPageBookPenPaths(bookId, pageNumber);
    }

	public boolean delete(Pen pen) {
        return penDAO.delete(pen);
    }

	public PenDAO getPenDAO() {
		return penDAO;
	}

	public void setPenDAO(PenDAO penDAO) {
		this.penDAO = penDAO;
	}
}
