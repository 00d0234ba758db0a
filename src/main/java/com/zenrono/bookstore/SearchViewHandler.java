/*
 * Supplies a store search entry view and, when it is tapped, turns a given overlay layout into a
 * search screen. setSearchViewClick shows the overlay, hides the action bar, wires the text field
 * to the Enter key and the IME search action, and shows the keyboard after a delay. onSearchClick
 * runs a SearchStoreTask, whose listener fills the list and keeps the results in courseList. A
 * tapped row is matched against the DrawerContainerActivity library and opened in
 * AboutCourseActivity. The context must be a SherlockActivity, and row taps also cast it to
 * DrawerContainerActivity.
 */
package com.zenrono.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.bookstore.adapter.BookLayoutAdapter;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.util.SearchStoreTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.MixpanelUtil;
import com.onelearncommonlibrary.customs.ApplicationOnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewHandler {

	Context context;
	private View searchStoreLayout;
	private EditText storeEdtView;
	private ListView searchResultBooksListView;
	private BookLayoutAdapter adapter;
	private View tryAgain;
	private View loadingBar;
	/**
	 * Results of the latest successful search; row positions from the list index into it.
	 */
	private List<LibraryBook> courseList;
	
	public SearchViewHandler(Context ctx, View searchStoreLayout) {
		context = ctx;
		this.searchStoreLayout = searchStoreLayout;
	}

	public View getView() {
		View view = View.inflate(context, R.layout.store_search_view, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSearchViewClick();
			}
		});
		view.setTag(Integer.valueOf(1001));
		return view;
	}

	/**
	 * Runs on every tap of the entry view, so views are looked up and listeners registered again
	 * each time. The list is reset to an empty adapter, while courseList keeps the previous
	 * results until the next successful search.
	 */
	private void setSearchViewClick() {

		searchStoreLayout.setVisibility(View.VISIBLE);
		searchStoreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LoginLibUtils.log("i am","clicked");
				// Acts only while the action bar is hidden, that is, while search mode is open; it
				// hides the keyboard, brings the bar back and hides the overlay.
				if (!((SherlockActivity) context).getSupportActionBar().isShowing()) {
					hideKeyboard();
					((SherlockActivity) context).getSupportActionBar().show();
					if (searchStoreLayout != null) {
						searchStoreLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		searchStoreLayout.bringToFront();
		storeEdtView = (EditText) searchStoreLayout.findViewById(R.id.storeEdtView);
		searchResultBooksListView = (ListView) searchStoreLayout.findViewById(R.id.searchResultBooksListView);
		searchResultBooksListView.setAdapter(new BookLayoutAdapter(context, new ArrayList<LibraryBook>(), 2));
		storeEdtView.requestFocus();
		tryAgain = searchStoreLayout.findViewById(R.id.searchTryAgainLayout);
		loadingBar = searchStoreLayout.findViewById(R.id.searchLoadingProgressBar);

		DiscussUtils.setProgressAnimation(loadingBar);
		((SherlockActivity) context).getSupportActionBar().hide();

		storeEdtView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down event searches, so the matching key-up does not start a second
				// search.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					onSearchClick();
					return true;
				}
				return false;
			}
		});

		storeEdtView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearchClick();
					return true;
				}
				return false;
			}
		});

		
		// Shows the keyboard 500 ms after opening. The Timer runs its task on its own thread, so
		// the keyboard call is posted to the UI thread, and a failure there is only logged.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// the task runs once, so its thread is ended here
				timer.cancel();
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							showKeyboard();
						} catch (RuntimeException e) {
							LoginLibUtils.logException(e);
						}
					}
				});
			}
		}, 500);
		
		final View storeEdtViewClear = searchStoreLayout.findViewById(R.id.storeEdtViewClear);

		storeEdtView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

				// The clear button is visible only while there is text; INVISIBLE keeps its space
				// in the layout.
				if (charSequence.length() > 0) {
					storeEdtViewClear.setVisibility(View.VISIBLE);
				} else {
					storeEdtViewClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		storeEdtViewClear.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View view) {
				storeEdtView.setText("");
			}
		});
	}

	/**
	 * Empty text or no connection only shows a toast. Otherwise the list is hidden behind the
	 * loading bar, the keyword is tracked, and the task runs on the shared thread pool from
	 * Honeycomb on, so it is not queued behind other AsyncTasks.
	 */
	@SuppressLint("NewApi")
	private void onSearchClick() {
		String text = storeEdtView.getText().toString();
		if (text != null && text.length() > 0) {
			if (LoginLibUtils.isConnected(context)) {
				searchResultBooksListView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				JSONObject props = new JSONObject();
				try {
					props.put("search-keyword", text);
				} catch (JSONException e1) {
				}
				MixpanelUtil.trackMixpanelEvent(context, "Searh Done", props, false);

				SearchStoreTask searchStoreTask = new SearchStoreTask(text, context, searchStoreTaskListener);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					searchStoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					searchStoreTask.execute();
				}
			} else {
				LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
			}
		} else {
			LoginLibUtils.showToastInCenter(context, "Please enter search query.");
		}
	}

	public void showKeyboard() {

		storeEdtView.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(storeEdtView, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(storeEdtView.getWindowToken(), 0);
	}

	/**
	 * onSuccess replaces both courseList and the adapter, and hides the try-again view. onFailure
	 * hides the loading bar but leaves the list hidden, so the overlay shows only the toast.
	 */
	SearchStoreTask.SearchStoreTaskListener searchStoreTaskListener = new SearchStoreTask.SearchStoreTaskListener() {

		@Override
		public void onSuccess(List<LibraryBook> newcourseList) {

			courseList = newcourseList;
			LoginLibUtils.log("courseList size",newcourseList.size()+"s");
			loadingBar.setVisibility(View.GONE);
			tryAgain.setVisibility(View.GONE);
			searchResultBooksListView.setVisibility(View.VISIBLE);
			adapter = new BookLayoutAdapter(context, newcourseList, 2);
			searchResultBooksListView.setAdapter(adapter);
			searchResultBooksListView.setOnItemClickListener(new ApplicationOnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {

					// The base listener's onClick runs first, then the row is opened by its
					// position in courseList.
					super.onClick(context);
					allBookLayoutOnItemClick(postion);
				}
			});

			
		}

		@Override
		public void onFailure() {

			loadingBar.setVisibility(View.GONE);
			LoginLibUtils.showToastInCenter(context, "No matching courses found.");
		}
	};
	
	/**
	 * isSubscribed is true only when the user's library contains the book, compared by equals.
	 * Whenever courseList is set, context is cast to DrawerContainerActivity here regardless of
	 * its real type.
	 */
	private void startCourseDetailActivity(LibraryBook book) {

		Intent courseDetailActivityIntent = new Intent(context, AboutCourseActivity.class);
		courseDetailActivityIntent.putExtra("libraryBook", book);
		if (courseList != null) {
			if (((DrawerContainerActivity) context).getUserLibraryBooks().contains(book)) {
				courseDetailActivityIntent.putExtra("isSubscribed", true);
			} else {
				courseDetailActivityIntent.putExtra("isSubscribed", false);
			}
		} else {
			courseDetailActivityIntent.putExtra("isSubscribed", false);
		}
		context.startActivity(courseDetailActivityIntent);
	}
	
	/**
	 * When the user's library holds a book equal to the tapped result, that library copy is opened
	 * instead of the search copy. The library list is looked up through indexOf, so the first
	 * equal entry wins.
	 */
	public void allBookLayoutOnItemClick(int position) {
		LibraryBook tempBook = courseList.get(position);
		if(context instanceof DrawerContainerActivity){
			DrawerContainerActivity dc = (DrawerContainerActivity)context;
			if(dc.getUserLibraryBooks()!=null && dc.getUserLibraryBooks().contains(courseList.get(position))){
				tempBook = dc.getUserLibraryBooks().get(dc.getUserLibraryBooks().indexOf(courseList.get(position)));
			}
		}
		startCourseDetailActivity(tempBook);
	}
}
