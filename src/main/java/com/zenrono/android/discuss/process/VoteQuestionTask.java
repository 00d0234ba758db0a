/*
 * Picks the endpoint and the id field from isQuestion, adds the vote direction and sends the
 * request. vote's result is stored in success, which onPostExecute turns into a call to
 * postSuccessful or postFailed.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends an up or down vote ("up"/"down") on a question, or on an answer when isQuestion is false.
 */
public abstract class VoteQuestionTask extends AsyncTask<Void, Integer, Void> {
	private Context context;
	private String id;
	private String upOrDown;
	private boolean isQuestion;
	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
	 * runs afterwards on the main thread.
	 */
	private boolean success;

	public VoteQuestionTask(String id, String upOrDown, Context context, boolean isQuestion) {
		this.context = context;
		this.id = id;
		this.upOrDown = upOrDown;
		this.isQuestion = isQuestion;
	}

	private boolean vote() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Starts as the answer endpoint and is swapped only for questions, so the else branch
			// below needs no URL.
			String url = "http://api.example/mobile/questions/voteAnswer";
			if (isQuestion) {
				url = "http://api.example/mobile/questions/voteQuestion";
				nameValuePairs.add(new BasicNameValuePair("questionId", id));
			} else {
				nameValuePairs.add(new BasicNameValuePair("answerId", id));
			}
			nameValuePairs.add(new BasicNameValuePair("vote", upOrDown));

			LoginLibUtils loginLibUtils = new LoginLibUtils();
			String json = loginLibUtils.getDataFromWeb(context, url, nameValuePairs, -1, false, 1);

			// Any non-empty reply that is not a failed-user reply counts as success; its content
			// is not read.
			if (json == null) {
				return false;
			}
			if (json.length() == 0) {
				return false;
			}
			if (JsonParser.parseFailedUser(json, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return false;
			}
		} catch (Exception e) {
			LoginLibUtils.logException(e);
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (success)
			postSuccessful();
		else
			postFailed();
	}

	@Override
	protected Void doInBackground(Void... params) {
		success = vote();
		return null;
	}

	public abstract void postSuccessful();

	public abstract void postFailed();

}
