/*
 * Loads a question's answers and merges them into an answer list owned by the caller. The request
 * runs in the constructor when runInBackground is false, and in doInBackground otherwise; either
 * way it sets success. onPostExecute then calls postSuccessful or postFailed, which happens only
 * once the task is executed. Answers already in the list are updated in place, and new ones go
 * into tempList for subclasses to add. noNewData and discussQuestionTO describe the response.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetAnswersTask extends AsyncTask<Void, Integer, Void> {

	private Context context;

	protected DiscussQuestionTO discussQuestionTO;

	protected boolean flag = false;
	private String questionId;
	protected ArrayList<DiscussAnswerTO> tempList;
	protected JSONObject questionJSONObject;

	protected boolean noNewData = false;
	private boolean runInBackground;
	private String modifiedTime;
	protected int beforeModified;
	protected List<DiscussAnswerTO> answerList;
	protected int answerInitialCount;

	protected ListView listView;
	protected TextView newAnswerCountTextView;
	private boolean success;

	public GetAnswersTask(String questionId, Context context, String modifiedTime, int beforeModified,
			List<DiscussAnswerTO> answerList, boolean runInBackground, ListView listView, TextView newAnswerCountTextView, boolean showAd) {
		// loads the answer list of a question; when runInBackground is false the
		// request is made right here instead of in doInBackground.

		this.context = context;
		this.questionId = questionId;

		this.modifiedTime = modifiedTime;
		this.beforeModified = beforeModified;
		this.answerList = answerList;
		this.runInBackground = runInBackground;
		// The size is captured before any merge, so it records whether the list held answers when
		// the task was created; answerList must not be null.
		this.answerInitialCount = answerList.size();

		this.listView = listView;
		this.newAnswerCountTextView = newAnswerCountTextView;

		if (!this.runInBackground) {
			success = getAnswers();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	private boolean getAnswers() {
		try {
			String url = "http://api.example/mobile/questions/getQuestionAnswerDetails";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The paging pair is sent only when modifiedTime is null or longer than five
			// characters. A value such as "0" or "" leaves out lastDate and before, so only
			// questionId is sent.
			if (modifiedTime == null || modifiedTime.length() > 5) {
				nameValuePairs.add(new BasicNameValuePair("lastDate", modifiedTime));
				nameValuePairs.add(new BasicNameValuePair("before", beforeModified + ""));
			}
			nameValuePairs.add(new BasicNameValuePair("questionId", questionId));

			LoginLibUtils loginLibUtils = new LoginLibUtils();

			String responseString = loginLibUtils.getDataFromWeb(context, url, nameValuePairs, -1,
					true, 5);

			if (responseString == null) {
				return false;
			}
			if (responseString.length() == 0) {
				return false;
			}

			// The context must be an Activity; otherwise the cast throws and is caught below as a
			// failure.
			if (JsonParser.parseFailedUser(responseString, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return false;
			}

			// parseAnswerData catches its own JSON errors, so a malformed body still returns true
			// here, with noNewData set to true.
			parseAnswerData(responseString);

		} catch (Exception e) {
			LoginLibUtils.logException(e);
			return false;
		}

		return true;
	}

	private void parseAnswerData(String responseString) {
		tempList = new ArrayList<DiscussAnswerTO>();

		try {
			JSONObject tempjsonObject = new JSONObject(responseString);
			// answerArr is read as a string and parsed again, so this works both when the field
			// holds an array and when it holds a string containing one.
			JSONArray jsonArray = new JSONArray(tempjsonObject.getString("answerArr"));
			questionJSONObject = tempjsonObject.getJSONObject("question");
			JSONObject jsonObject;
			discussQuestionTO = JSONParseUtil.parseSingleQuestionData(questionJSONObject);

			if (jsonArray.length() == 0)
				noNewData = true;

			else
				noNewData = false;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				DiscussAnswerTO answerData = JSONParseUtil.parseSingleAnswerData(jsonObject);

				// Matching relies on DiscussAnswerTO.equals. A match only refreshes the listed
				// object's vote counts, vote flags and modified time, and leaves its other fields
				// as they are.
				int index = answerList.indexOf(answerData);

				if (index != -1) {
					DiscussAnswerTO tempAnswer = answerList.get(index);
					tempAnswer.setDownVoteCount(answerData.getDownVoteCount());
					tempAnswer.setDownVoted(answerData.isDownVoted());
					tempAnswer.setModifiedtime(answerData.getModifiedtime());
					tempAnswer.setUpVoteCount(answerData.getUpVoteCount());
					tempAnswer.setUpVoted(answerData.isUpVoted());
					flag = true;
				} else {

					flag = true;
					// New answers are marked only when newer items are fetched (beforeModified 0)
					// onto a list that was not empty. For example, with 3 answers shown, an unseen
					// answer is flagged, but on a first load into an empty list none are.
					if (beforeModified == 0 && answerInitialCount != 0)
						answerData.setShowNew(true);
					tempList.add(answerData);

				}
			}

		} catch (JSONException e) {
			LoginLibUtils.logException(e);
			noNewData = true;
		}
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

		if (runInBackground) {
			success = getAnswers();
		}
		return null;
	}

	public abstract void postSuccessful();

	public abstract void postFailed();

}
