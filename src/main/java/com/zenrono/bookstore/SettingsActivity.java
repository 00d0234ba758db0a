/*
 * Lists the user's library courses on a settings screen. Books passed in the "libraryBooks" extra
 * are shown at once; otherwise, when connected, LoadLibraryData fetches them in the background.
 * postLoadCourses then shows either the list through SettingsAdapter or a try-again view, and
 * tapping that view repeats the load.
 */
package com.zenrono.bookstore;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.bookstore.adapter.SettingsAdapter;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.util.LibraryCourseParserUtil;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

public class SettingsActivity extends SherlockActivity {

	private ListView myCoursesListView;
	private ArrayList<LibraryBook> libraryBooks;
	private SettingsAdapter adapter;
	private View tryAgainView;
	private View courseLoadingProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		tryAgainView = findViewById(R.id.tryViewLayout);
		courseLoadingProgressBar = findViewById(R.id.coursesLoadingProgressBar);
		DiscussUtils.setProgressAnimation(courseLoadingProgressBar);

		myCoursesListView = (ListView) findViewById(R.id.myCoursesListView);
		tryAgainView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				loadCourses();
			}
		});

		// Missing extras or an extra of the wrong type throw here and are swallowed, which leaves
		// libraryBooks null and leads to a load.
		try {
			Bundle extras = getIntent().getExtras();
			libraryBooks = (ArrayList<LibraryBook>) extras.getSerializable("libraryBooks");
		} catch (RuntimeException e) {
		}

		// With no connection and no books passed in, nothing is loaded and only a toast is shown.
		if (libraryBooks == null || libraryBooks.size() == 0) {
			if (LoginLibUtils.isConnected(SettingsActivity.this)) {
				loadCourses();
			} else {
				LoginLibUtils.showToastInCenter(SettingsActivity.this, "Please connect to network.");
			}
		} else {
			postLoadCourses();
		}
	}

	/**
	 * Each call shows the progress bar and starts a new task with the timeout flag false, on the
	 * shared thread pool from Honeycomb on.
	 */
	@SuppressLint("NewApi")
	private void loadCourses() {
		courseLoadingProgressBar.setVisibility(View.VISIBLE);
		LoadLibraryData loadLibraryTask = new LoadLibraryData(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadLibraryTask.execute();
		}
	}

	private void postLoadCourses() {
		courseLoadingProgressBar.setVisibility(View.INVISIBLE);
		// A null or empty list shows the try-again view and keeps any earlier adapter in place.
		if (libraryBooks == null || libraryBooks.size() == 0) {
			tryAgainView.setVisibility(View.VISIBLE);
		} else {
			tryAgainView.setVisibility(View.GONE);
			adapter = new SettingsAdapter(SettingsActivity.this, libraryBooks);
			myCoursesListView.setAdapter(adapter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			LoginLibUtils.setActionBarTitle("Settings",actionBar,this);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private class LoadLibraryData extends AsyncTask<Void, Integer, Void> {

		private boolean setTimeOut = false;

		public LoadLibraryData(boolean setTimeOut) {
			this.setTimeOut = setTimeOut;
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean showAlertMessaage = false;
			try {
				// libraryBooks is written on the background thread and read in onPostExecute on
				// the UI thread. If parsing throws, the assignment is skipped and the previous
				// value stays.
				libraryBooks = (ArrayList<LibraryBook>) new LibraryCourseParserUtil().parseLibraryJSON(
						SettingsActivity.this, 1, setTimeOut, showAlertMessaage);
			} catch (Exception e) {
				LoginLibUtils.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// onPostExecute runs on the UI thread, which lets postLoadCourses change views
			// directly.
			postLoadCourses();
		}
	}
}
