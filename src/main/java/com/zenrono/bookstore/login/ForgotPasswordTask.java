package com.zenrono.bookstore.login;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server to reset the password of an email address; the result is the server's reply, or
 * null when there is none.
 */
public class ForgotPasswordTask extends AsyncTask<Void, Void, JSONObject> {

	private String email;
	private Context context;

	public ForgotPasswordTask(String email, Context context) {
		this.email = email;
		this.context = context;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", email));
		String json = new LoginLibUtils().getDataFromWebWithoutCookie(context, "http://api.example/mobile/user/forgotPassword",
				nameValuePairs, 10000L, false, 5);
		try {
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
			return null;
		}
	}
}
