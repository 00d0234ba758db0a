package com.zenrono.bookstore.login;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server to reset the password of an email address.
 */
public class ForgotPasswordTask extends AsyncTask<Void, Void, Void> {

	private String email;
	private Context context;

	public ForgotPasswordTask(String email, Context context) {
		this.email = email;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", email));
		new LoginLibUtils().getDataFromWebWithoutCookie(context, "http://api.example/mobile/user/forgotPassword",
				nameValuePairs, 10000L, false, 5);
		return null;
	}
}
