/*
 * Posts the user name, password and group id to the subscribe or unsubscribe endpoint off the UI
 * thread and records in done whether the reply reported success. Only a successful subscribe sends
 * the broadcast, from onPostExecute on the UI thread.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes the user to a course group, or unsubscribes with subscribe false. A done subscription
 * is broadcast as COURSE_SUBSCRIBED with the String extra groupId.
 */
public class SubscribeUserToCourseUtil extends AsyncTask<Void, Integer, Void> {

	private String userName;
	private String password;
	private String groupId;
	private boolean subscribe;
	private Context context;
	/**
	 * Stays false unless the reply's status is exactly "success".
	 */
	private boolean done = false;

	public SubscribeUserToCourseUtil(String userName, String password, String groupId, boolean subscribe,
			Context context) {
		this.userName = userName;
		this.password = password;
		this.groupId = groupId;
		this.subscribe = subscribe;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String url = "http://backend.coursehub.example/mobile/user/subscribeUser";
		// The subscribe flag picks the endpoint; the parameters are the same for both.
		if (!subscribe) {
			url = "http://backend.coursehub.example/mobile/user/unsubscribeUser";
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", userName));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
		String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, 3000l, false, 5);
		LoginLibUtils.log("subscribe response", response + "");
		try {
			// A null response short-circuits before JSONObject is built; a reply that is not a
			// JSON object throws, is logged, and leaves done false.
			done = response != null && "success".equals(new JSONObject(response).optString("status"));
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// An unsubscribe sends no broadcast, even when it succeeds.
		if (done && subscribe) {
			Intent intent = new Intent("COURSE_SUBSCRIBED");
			intent.putExtra("groupId", groupId);
			context.sendBroadcast(intent);
		}
	}
}
