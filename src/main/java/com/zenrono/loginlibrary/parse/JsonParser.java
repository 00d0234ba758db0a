package com.zenrono.loginlibrary.parse;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * True when the server's reply says that the session's user is no longer valid.
	 */
	public static boolean parseFailedUser(String json, Activity activity) {
		try {
			return "failedUser".equals(new JSONObject(json).optString("status"));
		} catch (JSONException e) {
			return false;
		}
	}
}
