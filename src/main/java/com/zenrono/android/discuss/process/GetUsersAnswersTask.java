/*
 * Sends a form request for one user's answers through LoginLibUtils and parses the JSON array into
 * question–answer pairs, which it merges against the list the caller passed in. getAnswers does
 * the fetch and the parse and stores the outcome in success. onPostExecute turns success into a
 * call to postSuccessful or postFailed on the subclass. The caller's list is shared: matched
 * entries are changed in place, while new ones are only collected in tempList. tempList, noNewData
 * and flag are protected, so the subclass can read them in its callbacks.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.discuss.to.DiscussQuestionAnswerTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a writer's answers, each with its question, newer (beforeModified 0) or older (1) than
 * modifiedTime. Rows already in the list get their votes updated in place; the others go to
 * tempList for the caller to add. When runInBackground is false the request is made right here
 * instead of in doInBackground.
 */
public abstract class GetUsersAnswersTask extends AsyncTask<Void, Integer, Void> {

	private Context context;

	protected boolean flag = false;
	private String userId;
	protected ArrayList<DiscussQuestionAnswerTO> tempList;

	/**
	 * True when the server sent an empty array or the reply could not be parsed as one. It stays
	 * false after any failure that happens before parsing.
	 */
	protected boolean noNewData = false;
	private boolean runInBackground;
	private String modifiedTime;
	protected int beforeModified;
	protected List<DiscussQuestionAnswerTO> questionAnswerList;
	/**
	 * Size of the caller's list when the task was built; zero means a first load, and on a first
	 * load no entry is marked new.
	 */
	protected int questionInitialCount;
	private boolean success;

	protected ListView listView;

	public GetUsersAnswersTask(String userId, Context context, String modifiedTime, int beforeModified,
			List<DiscussQuestionAnswerTO> answerList, boolean runInBackground, ListView listView, TextView newAnswerCountTextView) {
		this.context = context;
		this.userId = userId;

		this.modifiedTime = modifiedTime;
		this.beforeModified = beforeModified;
		this.questionAnswerList = answerList;
		this.runInBackground = runInBackground;
		this.questionInitialCount = answerList.size();

		this.listView = listView;

		// In this case the whole request runs inside the constructor, on the caller's thread and
		// before execute. doInBackground then does nothing, and onPostExecute reports the result
		// stored here.
		if (!this.runInBackground) {
			success = getAnswers();
		}
	}

	private boolean getAnswers() {
		try {
			String url = "http://api.example/mobile/questions/getUserAnswers";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// A null time, or one of five characters or fewer, is left out, and only userId is
			// sent.
			if (modifiedTime != null && modifiedTime.length() > 5) {
				nameValuePairs.add(new BasicNameValuePair("lastDate", modifiedTime));
				nameValuePairs.add(new BasicNameValuePair("before", beforeModified + ""));
			}
			nameValuePairs.add(new BasicNameValuePair("userId", userId));

			LoginLibUtils loginLibUtils = new LoginLibUtils();

			String responseString = loginLibUtils.getDataFromWeb(context, url, nameValuePairs, -1,
					true, 5);

			// Null and empty replies both end as failure, and tempList stays null.
			if (responseString == null) {
				return false;
			}
			if (responseString.length() == 0) {
				return false;
			}

			// A reply that JsonParser flags as a failed user logs the user out and counts as
			// failure.
			if (JsonParser.parseFailedUser(responseString, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return false;
			}

			// parseAnswerData catches its own JSONException, so a malformed reply still returns
			// true here. In that case noNewData is set and tempList holds whatever was parsed
			// before the error.
			parseAnswerData(responseString);

		} catch (Exception e) {
			LoginLibUtils.logException(e);
			return false;
		}

		return true;
	}

	private void parseAnswerData(String responseString) {
		tempList = new ArrayList<DiscussQuestionAnswerTO>();

		try {
			JSONArray jsonArray = new JSONArray(responseString);
			noNewData = jsonArray.length() == 0;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				DiscussQuestionAnswerTO questionAnswer = new DiscussQuestionAnswerTO();
				questionAnswer.setDiscussQuestionTO(JSONParseUtil.parseSingleQuestionData(jsonObject.getJSONObject("question")));
				questionAnswer.setDiscussAnswerTO(JSONParseUtil.parseSingleAnswerData(jsonObject.getJSONObject("answer")));
				flag = true;

				// indexOf uses DiscussQuestionAnswerTO.equals, which compares answer ids, so a row
				// counts as known when its answer id is already in the list, whatever its
				// question.
				int index = questionAnswerList.indexOf(questionAnswer);
				if (index != -1) {
					// Only the four vote fields and the modified time are copied onto the existing
					// entry; its text and its question stay as first loaded.
					DiscussQuestionAnswerTO tempAnswer = questionAnswerList.get(index);
					tempAnswer.getDiscussAnswerTO().setDownVoteCount(questionAnswer.getDiscussAnswerTO().getDownVoteCount());
					tempAnswer.getDiscussAnswerTO().setDownVoted(questionAnswer.getDiscussAnswerTO().isDownVoted());
					tempAnswer.getDiscussAnswerTO().setModifiedtime(questionAnswer.getDiscussAnswerTO().getModifiedtime());
					tempAnswer.getDiscussAnswerTO().setUpVoteCount(questionAnswer.getDiscussAnswerTO().getUpVoteCount());
					tempAnswer.getDiscussAnswerTO().setUpVoted(questionAnswer.getDiscussAnswerTO().isUpVoted());
				} else {
					// New entries are marked only when newer answers are fetched into a list that
					// already had rows. For example, beforeModified 0 with 10 rows marks them,
					// while a first load (0 rows) or an older page (1) does not.
					if (beforeModified == 0 && questionInitialCount != 0)
						questionAnswer.getDiscussAnswerTO().setShowNew(true);
					tempList.add(questionAnswer);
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
