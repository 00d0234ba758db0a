/*
 * Fetches the notification list of the current group in the background and turns each JSON entry
 * into a BankPowerNotification in the protected notifications list, which subclasses read in
 * postSuccessful. The request carries the group id from LoginLibUtils and the isMiniStore flag as
 * strings. Success means the whole reply parsed as an array; every other outcome goes to
 * postFailed.
 */
package com.zenrono.android.setupnotification;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the notification list of the current group (the mini store's when isMiniStore).
 */
public abstract class GetNotificationsTask extends AsyncTask<Void, Integer, Boolean> {
	private Context context;
	private boolean isMiniStore;
	protected ArrayList<BankPowerNotification> notifications = new ArrayList<BankPowerNotification>();

	public GetNotificationsTask(Context context, boolean isMiniStore) {
		this.context = context;
		this.isMiniStore = isMiniStore;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Prefixing "" makes a string of the group id whatever type getGroupId returns.
			nameValuePairs.add(new BasicNameValuePair("groupId", "" + LoginLibUtils.getGroupId(context)));
			nameValuePairs.add(new BasicNameValuePair("isMiniStore", "" + isMiniStore));

			String json = new LoginLibUtils().getDataFromWeb(context,
					"http://api.example/mobile/notification/getNotifications", nameValuePairs, 3000, false, 1);
			if (json == null || json.length() == 0)
				return false;
			// The cast needs an Activity; any other Context throws here and ends in postFailed
			// through the catch.
			if (JsonParser.parseFailedUser(json, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return false;
			}
			// A reply that is not a JSON array throws and is treated as failure.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				BankPowerNotification notification = new BankPowerNotification();
				// optString yields "" for a missing key, and a missing assetId becomes -1, the "no
				// asset" value of BankPowerNotification.
				notification.setType(jsonObject.optString("type"));
				notification.setLink(jsonObject.optString("link"));
				notification.setAssetId(jsonObject.optInt("assetId", -1));
				notification.setTitle(jsonObject.optString("title"));
				notification.setMessage(jsonObject.optString("message"));
				notifications.add(notification);
			}
			return true;
		} catch (Exception e) {
			LoginLibUtils.logException(e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result)
			postSuccessful();
		else
			postFailed();
	}

	public abstract void postSuccessful();

	public abstract void postFailed();
}
