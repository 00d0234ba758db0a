/*
 * Builds a JSON array of {questionId, answer} from each question's id and user answer, posts it as
 * "answers" with the group id and the first question's testId, and reports success only when the
 * reply is a JSON object with status "success". Every other outcome, an exception included, ends
 * in postFailed.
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
import org.json.JSONObject;

/**
 * Sends the user's answers to a teacher's test (the questions' testId): one {questionId, answer} per
 * question.
 */
public abstract class SubmitTeacherTestTask extends AsyncTask<Void, Integer, Boolean> {
	private Context context;
	private String groupId;
	private List<StarterKitQuestionTO> questionList;

	public SubmitTeacherTestTask(String groupId, List<StarterKitQuestionTO> questionList, Context context) {
		this.context = context;
		this.groupId = groupId;
		this.questionList = questionList;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			JSONArray answers = new JSONArray();
			for (StarterKitQuestionTO questionTO : questionList) {
				JSONObject answer = new JSONObject();
				answer.put("questionId", questionTO.getQuestionId());
				// The user answer is sent as stored, whatever value an unanswered question holds.
				answer.put("answer", questionTO.getUserAnswer());
				answers.put(answer);
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
			// The testId comes from the first question, so an empty list throws here and is
			// reported as failure; questions loaded together all carry the same testId, so the
			// first stands for the test.
			nameValuePairs.add(new BasicNameValuePair("testId", "" + questionList.get(0).getTestId()));
			nameValuePairs.add(new BasicNameValuePair("answers", answers.toString()));

			String json = new LoginLibUtils().getDataFromWeb(context,
					"http://api.example/mobile/starterKit/submitTeacherTest", nameValuePairs, 3000, false, 1);
			if (json == null || json.length() == 0)
				return false;
			if (JsonParser.parseFailedUser(json, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return false;
			}
			// A reply that is not a JSON object throws and counts as failure; a missing status
			// gives "" and fails too.
			return "success".equals(new JSONObject(json).optString("status"));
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
