/*
 * Loads the first-time store category tree, with subcategories and their course ids, from a cached
 * JSON file on external storage or from the server. When parseOffline is set, onPreExecute reads
 * and parses the cached file on the main thread. If that yields nothing, it clears parseOffline,
 * so doInBackground downloads the list, writes the raw reply to the cache and parses it. Both
 * paths fill the same categoryList through parseResponse. onPostExecute then reports success to
 * the listener when the list is non-empty and failure otherwise.
 */
package com.zenrono.bookstore.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.zenrono.bookstore.to.FirstTimeStoreCateogry;
import com.zenrono.bookstore.to.FirstTimeStoreSubCategory;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFirstTimeStoreCatergoyTask extends
		AsyncTask<Void, Integer, Void> {

	protected Context context;
	protected String storeId;
	private boolean showToast;
	private int priority;
	private int timeout;
	protected ArrayList<FirstTimeStoreCateogry> categoryList = new ArrayList<FirstTimeStoreCateogry>();
	private GetFirstTimeStoreCatergoyTaskListener listener;
	private String jsonPath;
	private boolean fileExists;
	private boolean parseOffline;

	public GetFirstTimeStoreCatergoyTask(Context context, String storeId,
			int timeout, boolean showToast, int priority, boolean parseoffline,
			GetFirstTimeStoreCatergoyTaskListener listener) {
		this.context = context;
		this.storeId = storeId;
		this.timeout = timeout;
		this.showToast = showToast;
		this.priority = priority;
		this.parseOffline = parseoffline;
		this.listener = listener;
		// The cache path is built from the external storage root and the package name; nothing is
		// read or created here.
		jsonPath = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + context.getPackageName()
				+ "/firstTimeCategories.txt";
		File file = new File(jsonPath);
		fileExists = file.exists();
		if (!fileExists) {
			LoginLibUtils.log("fileExists", "false");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This runs before doInBackground, so a usable cache skips the network call entirely.
		if (parseOffline) {
			LoginLibUtils.log("parseoffline", "true");
			FileInputStream stream;
			try {
				stream = new FileInputStream(jsonPath);
				String response = LoginLibUtils.slurp(stream, 256);
				JSONArray array = new JSONArray(response);
				parseResponse(array, categoryList);
				// An empty cache is treated like a missing or unreadable one: parseOffline is
				// cleared and the server is asked instead.
				if (categoryList == null || categoryList.size() == 0)
					parseOffline = false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				parseOffline = false;
			} catch (JSONException e) {
				e.printStackTrace();
				parseOffline = false;
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The listener is called on every completion, so it must not be null.
		if (categoryList != null && categoryList.size() > 0) {
			listener.onSuccess(categoryList);
		} else {
			listener.onFailure();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected Void doInBackground(Void... params) {
		String url;
		if(!parseOffline){
			LoginLibUtils.log("doinbackground", "get first time true");
			// getRawOffset ignores daylight saving, so a zone always gives the same value; for
			// example, 19800000 ms converts to 330 in the URL.
			final int mGMTOffset = TimeZone.getDefault().getRawOffset();
			// offset from GMT in minutes
			url = "http://backend.coursehub.example/mobile/store/getUserFirstCategoryShow/"
					+ TimeUnit.MINUTES.convert(mGMTOffset, TimeUnit.MILLISECONDS);
			LoginLibUtils.log("url", url);
			String response = new LoginLibUtils().getDataFromWeb(context, url,
					null, 3000l, showToast, priority);
			LoginLibUtils.log("response", response +"response");
			try {
				// When this parse fails, categoryList stays empty and onPostExecute reports
				// failure.
				JSONArray array = new JSONArray(response);
				// only a reply that parses is kept for offline use
				writeFile(response);
				parseResponse(array, categoryList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Each array entry becomes one category, even without a name or id. A JSON error inside
	 * nextSet stops that entry's remaining subcategories but keeps the category. An error at the
	 * top level ends the loop and keeps the categories already added.
	 */
	private void parseResponse(JSONArray array,
			ArrayList<FirstTimeStoreCateogry> categoryList) {
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				FirstTimeStoreCateogry categoryTO = new FirstTimeStoreCateogry();
				if (jsonObject.has("name")) {
					categoryTO.setName(jsonObject.getString("name"));
				}
				if (jsonObject.has("id")) {
					categoryTO.setId(Integer.parseInt(jsonObject
							.getString("id")));
				}
				if (jsonObject.has("nextSet")) {
					try {
						JSONArray nextSet = jsonObject.getJSONArray("nextSet");
						categoryTO.setSubCategories(new ArrayList<FirstTimeStoreSubCategory>());
						for (int j = 0; j < nextSet.length(); j++) {
							FirstTimeStoreSubCategory subCategory = new FirstTimeStoreSubCategory();
							// The subcategory is added before its fields are read, so a JSON error
							// midway leaves it partly filled.
							categoryTO.getSubCategories().add(subCategory);
							subCategory.setCourseIds(new ArrayList<Integer>());
							JSONObject nextSetObject = nextSet
									.getJSONObject(j);
							if (nextSetObject.has("name")) {
								subCategory.setName(nextSetObject
										.getString("name"));
							}
							if (nextSetObject.has("id")) {
								subCategory.setId(Integer
										.parseInt(nextSetObject
												.getString("id")));
							}
							if (nextSetObject.has("img")) {
								subCategory.setGreyImagePath(nextSetObject
										.getString("img"));
								// The coloured path is derived from the grey one, so
								// "icon_grey.png" becomes "icon_coloured.png"; an explicit
								// normalImagePath read next overrides it.
								if (subCategory.getGreyImagePath() != null
										&& subCategory.getGreyImagePath()
												.length() > 0) {
									subCategory
											.setNormalImagePath(subCategory.getGreyImagePath()
													.replace("_grey", "_coloured"));
								}
							}
							if (nextSetObject.has("normalImagePath")) {
								subCategory.setNormalImagePath(nextSetObject.getString("normalImagePath"));
							}
							if (nextSetObject.has("id")) {
								subCategory.setId(Integer
										.parseInt(nextSetObject
												.getString("id")));
							}
							if (nextSetObject.has("courseIds")) {
								// For example, " 12, 15,x" yields 12 and 15, and the unparsable
								// token is skipped by the catch below.
								String[] split = nextSetObject
										.getString("courseIds").split(",");
								for (int k = 0; k < split.length; k++) {
									try {
										split[k] = split[k].trim();
										subCategory.getCourseIds().add(Integer.parseInt(split[k]));
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
								}
							}
						}
					} catch (JSONException e) {
						
					}
				}
				categoryList.add(categoryTO);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void writeFile( String response) {
		File file = new File(jsonPath);
		// Parent folders are created first because PrintWriter cannot create missing directories;
		// opening the path truncates any earlier cache.
		file.getParentFile().mkdirs();
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		PrintWriter out;
		try {
			out = new PrintWriter(jsonPath);
			out.print(response);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Both callbacks run from onPostExecute on the main thread; onSuccess receives the list only
	 * when it holds at least one category.
	 */
	public interface GetFirstTimeStoreCatergoyTaskListener {

		public void onSuccess(ArrayList<FirstTimeStoreCateogry> resultList);

		public void onFailure();
	}
}
