/*
 * Posts the group id and the device's ANDROID_ID on a background thread, stores the returned user
 * name and password through LoginTask when the reply's status is success, then calls one of two
 * hooks on the UI thread. The success field is the only state passed from doInBackground to
 * onPostExecute. The hooks do nothing here; subclasses override them.
 */
package com.zenrono.loginlibrary.login;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this device's user for a group on the server and keeps the login.
 */
public class RegisterLoginTask extends AsyncTask<Void, Void, Void> {

	private String groupId;
	private Context context;
	private boolean success;

	public RegisterLoginTask(String groupId, Context context) {
		this.groupId = groupId;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
		nameValuePairs.add(new BasicNameValuePair("deviceId",
				Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		// The toast flag is false, so a failed call shows nothing; the hooks report the outcome.
		String json = new LoginLibUtils().getDataFromWeb(context, "http://api.example/mobile/user/registerDevice",
				nameValuePairs, 10000L, false, 5);
		try {
			// A reply that is null or not JSON throws here before success is set, so the task
			// reports failure.
			JSONObject reply = new JSONObject(json);
			success = "success".equals(reply.optString("status"));
			if (success)
				LoginTask.storeUser(context, reply.getString("userName"), reply.getString("password"), reply, false);
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (success)
			authenticationCompleted();
		else
			authenticationFailed();
	}

	protected void authenticationCompleted() {
	}

	protected void authenticationFailed() {
	}
}
