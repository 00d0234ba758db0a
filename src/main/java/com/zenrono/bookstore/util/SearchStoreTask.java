/*
 * Posts the query with store id -10 to the search endpoint off the UI thread and parses the reply
 * with LibraryCourseParserUtil.parseResult. On the UI thread it then calls onSuccess with the
 * list, or onFailure.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Searches the store's courses; the listener gets the matches, or onFailure when there are none.
 */
public class SearchStoreTask extends AsyncTask<Void, Integer, Void> {

	private String query;
	private Context context;
	private SearchStoreTaskListener listener;
	private List<LibraryBook> courseList;

	public SearchStoreTask(String query, Context context, SearchStoreTaskListener listener) {
		this.query = query;
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String url = "http://backend.coursehub.example/mobile/store/searchCourses";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("storeId", "-10"));
		nameValuePairs.add(new BasicNameValuePair("query", query));
		// parseResult never returns null, so courseList is always set before onPostExecute reads
		// it.
		courseList = LibraryCourseParserUtil.parseResult(new LoginLibUtils().getDataFromWebWithoutCookie(context,
				url, nameValuePairs, 3000l, false, 5), -10, 0);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// An empty list can mean no match, a failed request or an unparsable reply; all three go
		// to onFailure.
		if (courseList.size() > 0) {
			listener.onSuccess(courseList);
		} else {
			listener.onFailure();
		}
	}

	public interface SearchStoreTaskListener {

		public void onSuccess(List<LibraryBook> courseList);

		public void onFailure();
	}
}
