/*
 * Fetches one answer and its question by answer id on a background thread and reports back through
 * abstract callbacks. doInBackground runs the request and the parsing and stores the outcome in
 * success. onPostExecute then calls postSuccessful or postFailed on the UI thread, where
 * subclasses read the parsed objects through getDiscussAnswerTO and getQuestionData.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetAnswerDetailTask extends AsyncTask<Void, Integer, Void> {

	private Context context;

	protected DiscussQuestionTO discussQuestionTO;

	protected boolean flag = false;
	protected DiscussAnswerTO discussAnswerTO;
	private String answerId;
	protected ArrayList<DiscussAnswerTO> tempList;
	protected JSONObject questionJSONObject;

	protected boolean noNewData = false;
	private boolean success;

	public GetAnswerDetailTask(String answerId, Context context) {
		this.context = context;
		this.answerId = answerId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Returns false for a null or empty response, for a failed-user response (after forcing
	 * logout), or for any exception. The context must be an Activity, because otherwise the cast
	 * for parseFailedUser throws and is caught here as a failure.
	 */
	private boolean getAnswers() {
		try {
			String url = "http://api.example/mobile/questions/getAnswerDetailForNotification";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("answerId", answerId));

			LoginLibUtils loginLibUtils = new LoginLibUtils();

			String responseString = loginLibUtils.getDataFromWeb(context, url, nameValuePairs, -1,
					true, 5);

			if (responseString == null) {
				return false;
			}
			if (responseString.length() == 0) {
				return false;
			}

			if (JsonParser.parseFailedUser(responseString, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return false;
			}

			if (!parseAnswerData(responseString))
				return false;

		} catch (Exception e) {
			LoginLibUtils.logException(e);
			return false;
		}

		return true;
	}

	/**
	 * Both the "answer" and "question" objects are required. If either is missing, getJSONObject
	 * throws and the result is false, though an answer parsed before a missing question stays in
	 * discussAnswerTO.
	 */
	private boolean parseAnswerData(String responseString) {
		tempList = new ArrayList<DiscussAnswerTO>();

		try {
			JSONObject tempjsonObject = new JSONObject(responseString);

			JSONObject answerObject = tempjsonObject.getJSONObject("answer");
			discussAnswerTO = JSONParseUtil.parseSingleAnswerData(answerObject);
			JSONObject questionObject = tempjsonObject.getJSONObject("question");

			setQuestionData(JSONParseUtil.parseSingleQuestionData(questionObject));

		} catch (JSONException e) {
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

		// success is written here on the worker thread and read in onPostExecute, which AsyncTask
		// runs after this method returns.
		success = getAnswers();

		return null;
	}

	public abstract void postSuccessful();

	public abstract void postFailed();

	public DiscussQuestionTO getQuestionData() {
		return discussQuestionTO;
	}

	public void setQuestionData(DiscussQuestionTO questionData) {
		this.discussQuestionTO = questionData;
	}

	public DiscussAnswerTO getDiscussAnswerTO() {
		return discussAnswerTO;
	}

	public void setDiscussAnswerTO(DiscussAnswerTO discussAnswerTO) {
		this.discussAnswerTO = discussAnswerTO;
	}

}
