/*
 * Sends the group id, the question text and the app's group id as form fields, then parses the
 * reply as a single question object. postQuestion runs on the worker thread and stores the parsed
 * question in discussQuestionTO. onPostExecute then calls postSuccessful when that field is set
 * and postFailed otherwise; it does not look at postQuestion's boolean.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts a question to a discussion group. The server answers with the created question, which
 * ends up in discussQuestionTO; without it the post counts as failed.
 */
public abstract class PostQuestionTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * context, groupId and discussQuestionTO are protected so the subclass can use them in its
	 * callbacks.
	 */
	protected Context context;
	protected String groupId;
	private String questionText;
	protected DiscussQuestionTO discussQuestionTO;

	public PostQuestionTask(String groupId, String questionText, Context context) {
		this.context = context;
		this.groupId = groupId;
		this.questionText = questionText;
	}

	private boolean postQuestion() {
		try {
			String url = "http://api.example/mobile/questions/postQuestion";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
			nameValuePairs.add(new BasicNameValuePair("questionTxt", questionText));
			// appGroupId comes from LoginLibUtils.getGroupId and is sent alongside groupId, the
			// group the question is posted to.
			nameValuePairs.add(new BasicNameValuePair("appGroupId", LoginLibUtils.getGroupId(context) + ""));

			LoginLibUtils loginLibUtils = new LoginLibUtils();

			String responseString = loginLibUtils.getDataFromWeb(context, url, nameValuePairs, -1,
					true, 1);

			if (responseString == null) {
				return false;
			}
			if (responseString.length() == 0) {
				return false;
			}

			// A reply flagged as a failed user forces a logout and leaves discussQuestionTO null.
			if (JsonParser.parseFailedUser(responseString, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return false;
			}

			// Any parse error, including a missing questionId, goes to the catch below and also
			// leaves the field null.
			discussQuestionTO = JSONParseUtil.parseSingleQuestionData(new JSONObject(responseString));

		} catch (Exception e) {
			LoginLibUtils.logException(e);
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (discussQuestionTO != null)
			postSuccessful();
		else
			postFailed();
	}

	@Override
	protected Void doInBackground(Void... params) {
		postQuestion();
		return null;
	}

	public abstract void postSuccessful();

	public abstract void postFailed();

}
