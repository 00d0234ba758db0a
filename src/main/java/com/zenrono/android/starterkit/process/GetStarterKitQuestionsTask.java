/*
 * Fetches questions in the background into the protected questionList, which the caller reads in
 * postSuccessful; onPostExecute judges success only by whether that list is non-empty. The reply
 * is either a JSON array of questions or a JSON object whose status can mark the free-play limit,
 * setting limitExceeded for postFailed to read. Network, logout and parse errors are handled
 * inside and end in postFailed unless questions were already added.
 */
package com.zenrono.android.starterkit.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Loads the starter-kit questions of a group, or of a teacher's test when testId is not 0.
 * limitExceeded is set when the server refuses because today's free plays of the group are used up.
 */
public abstract class GetStarterKitQuestionsTask extends AsyncTask<Void, Integer, Void> {
	private Context context;
	private String groupId;
	private int testId;
	protected ArrayList<StarterKitQuestionTO> questionList = new ArrayList<StarterKitQuestionTO>();
	protected boolean limitExceeded;

	public GetStarterKitQuestionsTask(String groupId, int testId, Context context) {
		this.context = context;
		this.groupId = groupId;
		this.testId = testId;
	}

	private void getQuestions() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
			// A testId of 0 means the group's own questions: no testId parameter is sent.
			if (testId != 0)
				nameValuePairs.add(new BasicNameValuePair("testId", "" + testId));

			String json = new LoginLibUtils().getDataFromWeb(context,
					"http://api.example/mobile/starterKit/getQuestions", nameValuePairs, 3000, false, 1);
			if (json == null || json.length() == 0)
				return;
			LoginLibUtils.log("starter kit response", json);
			if (JsonParser.parseFailedUser(json, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return;
			}
			// nextValue gives a JSONObject or a JSONArray depending on the reply's first
			// character; any other value fails the cast and is logged, leaving the list empty.
			Object reply = new JSONTokener(json).nextValue();
			// An object with any other status leaves the list empty and limitExceeded false, so
			// the caller treats it as a connection failure.
			if (reply instanceof JSONObject)
				limitExceeded = "limitExceeded".equals(((JSONObject) reply).optString("status"));
			else
				parseQuestions((JSONArray) reply);
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
	}

	private void parseQuestions(JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			StarterKitQuestionTO questionTO = new StarterKitQuestionTO();
			// questionId and explanation are optional (0 and "" when missing); question, options
			// and answer are required, and a missing one throws, keeping the questions added
			// before it.
			questionTO.setQuestionId(jsonObject.optInt("questionId"));
			questionTO.setQuestion(jsonObject.getString("question"));
			JSONArray options = jsonObject.getJSONArray("options");
			for (int j = 0; j < options.length(); j++)
				questionTO.getOptions().add(options.getString(j));
			questionTO.setAnswer(jsonObject.getInt("answer"));
			questionTO.setExplanation(jsonObject.optString("explanation"));
			// Each question carries the testId it was loaded for, which SubmitTeacherTestTask
			// sends back.
			questionTO.setTestId(testId);
			questionList.add(questionTO);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		getQuestions();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// An empty array also counts as failure, with limitExceeded false.
		if (questionList.size() > 0)
			postSuccessful();
		else
			postFailed();
	}

	public abstract void postSuccessful();

	public abstract void postFailed();
}
