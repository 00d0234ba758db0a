/*
 * Publishes the one Application object through a static getter set in onCreate, sets up the shared
 * image loader there, and hands out one DAO of each kind, built on first request. getInstance
 * returns null until onCreate has run. The getters only construct a DAO, so callers still call
 * open() before any query.
 */
package com.zenrono.reader.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.zenrono.reader.database.BookmarkDAO;
import com.zenrono.reader.database.HighlightDAO;
import com.zenrono.reader.database.NoteDAO;
import com.zenrono.reader.database.PenDAO;
import com.zenrono.reader.database.WordDAO;
import com.zenrono.reader.database.WordMeaningDAO;

/**
 * The application: a singleton that holds the reader's data access objects.
 */
public class ZenroNoApplication extends Application {

	private static ZenroNoApplication instance;
	private BookmarkDAO bookmarkDAO;
	private HighlightDAO highlightDAO;
	private NoteDAO noteDAO;
	private PenDAO penDAO;
	private WordDAO wordDAO;
	private WordMeaningDAO wordMeaningDAO;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Done here, before any screen runs, because ImageLoader.getInstance() must be initialised
		// before displayImage is used, as BitmapCacheManager does.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static ZenroNoApplication getInstance() {
		return instance;
	}

	public BookmarkDAO getBookmarkDAO() {
		// Built with the application as its context, so the DAO and its database helper outlive
		// any single activity.
		if (bookmarkDAO == null) {
			bookmarkDAO = new BookmarkDAO(this);
		}
		return bookmarkDAO;
	}

	public HighlightDAO getHighlightDAO() {
		if (highlightDAO == null) {
			highlightDAO = new HighlightDAO(this);
		}
		return highlightDAO;
	}

	public NoteDAO getNoteDAO() {
		if (noteDAO == null) {
			noteDAO = new NoteDAO(this);
		}
		return noteDAO;
	}

	public PenDAO getPenDAO() {
		if (penDAO == null) {
			penDAO = new PenDAO(this);
		}
		return penDAO;
	}

	public WordDAO getWordDAO() {
		if (wordDAO == null) {
			wordDAO = new WordDAO(this);
		}
		return wordDAO;
	}

	public WordMeaningDAO getWordMeaningDAO() {
		if (wordMeaningDAO == null) {
			wordMeaningDAO = new WordMeaningDAO(this);
		}
		return wordMeaningDAO;
	}
}
