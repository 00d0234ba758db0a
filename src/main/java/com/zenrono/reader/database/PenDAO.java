/*
 * Saves pen strokes, each a path string with a color, per book and page in the pens table, and
 * reads a page's strokes back in _id order, which is their insert order; open() must be called
 * first.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Pen;

import java.util.ArrayList;
import java.util.List;

public class PenDAO extends BaseDAO {

	private static final String TABLE = "pens";

	public PenDAO(Context context) {
		super(context);
	}

	public long insert(Pen pen) {
		ContentValues values = new ContentValues();
		values.put("bookId", pen.getBookId());
		values.put("pageNumber", pen.getPageNumber());
		values.put("path", pen.getPath());
		values.put("color", pen.getColor());
		return database.insert(TABLE, null, values);
	}

	public List<Pen> getAllPageBookPenPaths(String bookId, int pageNumber) {
		List<Pen> pens = new ArrayList<Pen>();
		// This column order sets the indexes 0 to 4 read below.
		Cursor cursor = database.query(TABLE, new String[] { "_id", "bookId", "pageNumber", "path", "color" }, "bookId = ? AND pageNumber = ?",
				new String[] { bookId, "" + pageNumber }, null, null, "_id");
		while (cursor.moveToNext()) {
			Pen pen = new Pen();
			pen.setId(cursor.getInt(0));
			pen.setBookId(cursor.getString(1));
			pen.setPageNumber(cursor.getInt(2));
			pen.setPath(cursor.getString(3));
			pen.setColor(cursor.getInt(4));
			pens.add(pen);
		}
		cursor.close();
		return pens;
	}

	public boolean delete(Pen pen) {
		// Deletes by the pen's id and gives false when no row has that id.
		return database.delete(TABLE, "_id = ?", new String[] { "" + pen.getId() }) > 0;
	}
}
