/*
 * Fetches course lists for the fixed store id -10 and turns them into LibraryBook lists through
 * the static parseResult. The library path saves the raw response to a per-user file before
 * parsing, and parseProjectMetaDataOffline later reads that file. The store path pages through
 * results with storePage, so one instance must be reused to get successive pages.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.os.Environment;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads course lists from the server: type 1 is the user's library (kept in a file for offline
 * use), type 0 the store, one page per call on the same instance.
 */
public class LibraryCourseParserUtil {

	/**
	 * Advances only after a page returns books, so an empty or failed fetch retries the same page
	 * next time.
	 */
	private int storePage = 0;

	/**
	 * Synchronized so that concurrent calls on one instance cannot request or advance the same
	 * storePage twice.
	 */
	public synchronized List<LibraryBook> parseLibraryJSON(Context context, int type, boolean setTimeOut, boolean showToast) {
		long timeout = setTimeOut ? 3000l : 0l;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (type == 1) {
			String url = "http://backend.coursehub.example/mobile/user/getUserLibrary";
			String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, timeout, showToast, 5);
			// The library path returns null on an empty response; the store path returns an empty
			// list instead.
			if (response == null || response.length() == 0) {
				return null;
			}
			// The raw text is saved before parsing, so the offline copy exists even when the text
			// does not parse.
			writeFile(getLibraryFilePath(context), response);
			List<LibraryBook> books = parseResult(response, -10, 1);
			// Stores the number of books parsed; a JSON error partway through counts only the
			// books read before it.
			LoginLibUtils.setUserCoursesCount(context, books.size());
			return books;
		}
		String url = "http://backend.coursehub.example/mobile/store/getStoreCourses";
		nameValuePairs.add(new BasicNameValuePair("storeId", "-10"));
		nameValuePairs.add(new BasicNameValuePair("page", storePage + ""));
		List<LibraryBook> books = parseResult(new LoginLibUtils().getDataFromWebWithoutCookie(context, url,
				nameValuePairs, timeout, showToast, 5), -10, 0);
		if (books.size() > 0) {
			storePage++;
		}
		return books;
	}

	/**
	 * The user's library as last kept by parseLibraryJSON.
	 */
	public List<LibraryBook> parseProjectMetaDataOffline(Context context, int type) throws IOException,
			JSONException {
		// Throws FileNotFoundException, an IOException, when no library has been saved yet for the
		// current user.
		FileInputStream stream = new FileInputStream(getLibraryFilePath(context));
		String response = LoginLibUtils.slurp(stream, 256);
		return parseResult(response, -10, type);
	}

	/**
	 * Parses [{"groupId", "name", "description"}, ...]; every book also goes into
	 * GetCategoryCourses.courseData. Type 1 marks the books as subscribed. Never null.
	 */
	public static List<LibraryBook> parseResult(String json, int storeId, int type) {
		List<LibraryBook> books = new ArrayList<LibraryBook>();
		// A null response gives an empty list, so callers can call size without a null check.
		if (json == null) {
			return books;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				LibraryBook book = new LibraryBook();
				// getInt throws when groupId is missing; the catch below keeps the books already
				// added before that item.
				book.setGroupId(jsonObject.getInt("groupId"));
				if (jsonObject.has("name")) {
					book.setName(jsonObject.getString("name"));
				}
				if (jsonObject.has("description")) {
					book.setDescription(jsonObject.getString("description"));
				}
				book.setUserSubscribed(type == 1);
				books.add(book);
				// Each parsed book is also put into the shared courseData under its group id, for
				// both library and store parses.
				GetCategoryCourses.courseData.put(book.getGroupId(), book);
			}
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
		return books;
	}

	private String getLibraryFilePath(Context context) {
		// The user id is part of the file name, so each user's library is kept in a separate file.
		return Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/userLibrary"
				+ LoginTask.getBookStoreUserLoginData(context).getUserId() + ".txt";
	}

	private void writeFile(String path, String response) {
		// Creates the missing parent directories, so PrintWriter can create the file.
		new File(path).getParentFile().mkdirs();
		try {
			PrintWriter out = new PrintWriter(path);
			out.print(response);
			out.close();
		} catch (FileNotFoundException e) {
			LoginLibUtils.logException(e);
		}
	}
}
