package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a discussion page's questions (groupId: a category, the app's group for all, "-2"
 * unanswered, "-3" featured) newer (beforeModified 0) or older (1) than lastDate, a question's
 * creation date; without lastDate the newest page. The page goes to tempList, newest first.
 */
public abstract class GetQuestionsTask extends AsyncTask<Void, Integer, Void> {
	private Context context;
	private String url;
	private String idName;
	private String groupId;
	private String lastDate;
	protected int beforeModified;
	protected ArrayList<DiscussQuestionTO> tempList;

	public GetQuestionsTask(String groupId, Context context, String lastDate, int beforeModified) {
		this("http://api.example/mobile/questions/getQuestions", "groupId", groupId, context, lastDate, beforeModified);
	}

	/** The same for another list of questions: url answers for the id sent as idName (e.g. a writer's). */
	protected GetQuestionsTask(String url, String idName, String groupId, Context context, String lastDate,
			int beforeModified) {
		this.url = url;
		this.idName = idName;
		this.context = context;
		this.groupId = groupId;
		this.lastDate = lastDate;
		this.beforeModified = beforeModified;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if (lastDate != null) {
				nameValuePairs.add(new BasicNameValuePair("lastDate", lastDate));
				nameValuePairs.add(new BasicNameValuePair("before", beforeModified + ""));
			}
			nameValuePairs.add(new BasicNameValuePair(idName, groupId));
			nameValuePairs.add(new BasicNameValuePair("appGroupId", LoginLibUtils.getGroupId(context) + ""));
			String json = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, -1, true, 5);
			if (json == null || json.length() == 0) {
				return null;
			}
			if (JsonParser.parseFailedUser(json, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return null;
			}
			JSONArray jsonArray = new JSONArray(json);
			ArrayList<DiscussQuestionTO> questions = new ArrayList<DiscussQuestionTO>();
			for (int i = 0; i < jsonArray.length(); i++) {
				questions.add(JSONParseUtil.parseSingleQuestionData(jsonArray.getJSONObject(i)));
			}
			tempList = questions;
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (tempList != null)
			postSuccessful();
		else
			postFailed();
	}

	public abstract void postSuccessful();

	public abstract void postFailed();
}
