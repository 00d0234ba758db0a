/*
 * Sends storeId to the categories endpoint off the UI thread and parses the JSON array into a tree
 * of StoreCategoryTO. It appends the top-level categories to categoryList, and onPostExecute then
 * calls the subclass's taskCompleted on the UI thread. taskCompleted runs even when nothing was
 * loaded, so subclasses must handle an empty categoryList.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.bookstore.to.StoreCategoryTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a store's category tree into categoryList, then calls taskCompleted on the UI thread.
 */
public abstract class GetCatergoyTask extends AsyncTask<Void, Integer, Void> {

	protected Context context;
	protected String storeId;
	private int timeout;
	private boolean showToast;
	private int priority;
	protected ArrayList<StoreCategoryTO> categoryList = new ArrayList<StoreCategoryTO>();

	public GetCatergoyTask(Context context, String storeId, int timeout, boolean showToast, int priority,
			boolean parseOffline) {
		this.context = context;
		this.storeId = storeId;
		this.timeout = timeout;
		this.showToast = showToast;
		this.priority = priority;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String url = "http://backend.coursehub.example/mobile/store/getStoreCategories";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("storeId", storeId));
		String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, timeout, showToast,
				priority);
		// A null or empty response skips parsing and leaves categoryList unchanged.
		if (response != null && response.length() > 0) {
			try {
				// addAll runs only after the whole tree is parsed, so a JSONException anywhere
				// adds nothing, not even a partial tree.
				categoryList.addAll(parseCategories(new JSONArray(response)));
			} catch (JSONException e) {
				LoginLibUtils.logException(e);
			}
		}
		return null;
	}

	/**
	 * Each item is {"id", "name", "nextSet": [items...], "courseIds": "12,15"}.
	 */
	private ArrayList<StoreCategoryTO> parseCategories(JSONArray array) throws JSONException {
		ArrayList<StoreCategoryTO> categories = new ArrayList<StoreCategoryTO>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			StoreCategoryTO categoryTO = new StoreCategoryTO();
			categoryTO.setCategoryId(Integer.parseInt(jsonObject.getString("id")));
			categoryTO.setName(jsonObject.optString("name"));
			if (jsonObject.has("nextSet")) {
				// Recurses, so the depth of the tree follows the nesting of nextSet in the JSON.
				categoryTO.setNextSet(parseCategories(jsonObject.getJSONArray("nextSet")));
			}
			if (jsonObject.has("courseIds")) {
				ArrayList<Integer> courses = new ArrayList<Integer>();
				// For "12, 15," split gives "12", " 15" and ""; trimming and dropping the empty
				// piece yields [12, 15].
				for (String courseId : jsonObject.getString("courseIds").split(",")) {
					if (courseId.trim().length() > 0) {
						courses.add(Integer.parseInt(courseId.trim()));
					}
				}
				categoryTO.setCourses(courses);
			}
			categories.add(categoryTO);
		}
		return categories;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground, so categoryList is filled by the time
		// taskCompleted reads it.
		taskCompleted();
	}

	public abstract void taskCompleted();
}
