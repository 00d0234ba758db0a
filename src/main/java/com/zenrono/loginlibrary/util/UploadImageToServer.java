/*
 * Sends the file at filePath to the server as a Base64 "image" form field on a background thread,
 * then reports on the UI thread through the subclass's postSuccessful or postFailed. The outcome
 * rests only on profileImg: it is set only when the response is non-empty, the user check passes
 * and the JSON has "profileImg"; every other path, including any caught exception, leaves it null
 * and ends in postFailed.
 */
package com.zenrono.loginlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the user's profile picture (the file at filePath); on success profileImg holds the
 * picture's path on the image hosts. taskRunning is true while an upload is under way.
 */
public abstract class UploadImageToServer extends AsyncTask<Void, Integer, Void> {
	/**
	 * Static, so one flag is shared by every upload; it is written only in onPreExecute and
	 * onPostExecute, which run on the UI thread.
	 */
	public static boolean taskRunning = false;
	private Context context;
	private String filePath;
	protected String profileImg;

	public UploadImageToServer(Context context, String filePath) {
		this.context = context;
		this.filePath = filePath;
	}

	@Override
	protected void onPreExecute() {
		taskRunning = true;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			InputStream input = new FileInputStream(new File(filePath));
			byte[] image = new byte[input.available()];
			input.read(image);
			input.close();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("image", Base64.encodeToString(image, Base64.DEFAULT)));
			String json = new LoginLibUtils().getDataFromWeb(context,
					"http://api.example/mobile/user/uploadProfileImage", nameValuePairs, -1, false, 1);
			if (json == null || json.length() == 0) {
				return null;
			}
			// The context is cast to Activity here, so the task expects an Activity; with any
			// other context the ClassCastException is caught below and the upload counts as
			// failed. A failed-user response logs the user out and also ends in postFailed.
			if (JsonParser.parseFailedUser(json, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return null;
			}
			profileImg = new JSONObject(json).optString("profileImg", null);
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		taskRunning = false;
		if (profileImg != null)
			postSuccessful();
		else
			postFailed();
	}

	public abstract void postSuccessful();

	public abstract void postFailed();
}
