/*
 * Posts the user id, gets back one JSON object and copies its fields into a new WriterTO. That
 * WriterTO is stored in writerTO only after every step has passed. doInBackground runs getProfile
 * on the worker thread and does not use its boolean. onPostExecute decides success only by whether
 * writerTO was set.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Loads a writer's profile into writerTO; without it the fetch counts as failed.
 */
public abstract class GetWriterProfileTask extends AsyncTask<Void, Integer, Void> {
	private Context context;
	private String userId;
	/**
	 * The subclass reads this in postSuccessful. It is assigned only after all fields are filled,
	 * so it is never seen half-built.
	 */
	protected WriterTO writerTO;

	public GetWriterProfileTask(String userId, Context context) {
		this.context = context;
		this.userId = userId;
	}

	private boolean getProfile() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userId", userId));

			LoginLibUtils loginLibUtils = new LoginLibUtils();
			String json = loginLibUtils.getDataFromWeb(context, "http://api.example/mobile/questions/getUserProfile",
					nameValuePairs, -1, false, 1);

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

			JSONObject jsonObject = new JSONObject(json);
			WriterTO writer = new WriterTO();
			// The id comes from the request, not from the reply.
			writer.setUserId(userId);
			// optString and optInt give empty strings and 0 for missing keys, so a reply that
			// lacks them still yields a writer.
			writer.setName(jsonObject.optString("name"));
			writer.setProfileImg(jsonObject.optString("profileImg"));
			writer.setAboutMe(jsonObject.optString("aboutMe"));
			writer.setGender(jsonObject.optString("gender"));
			writer.setAnswersCount(jsonObject.optInt("answersCount"));
			writer.setQuestionsCount(jsonObject.optInt("questionsCount"));
			writer.setPoints(jsonObject.optInt("points"));
			// The level title and colour parts are set only when a level object is present;
			// otherwise they keep WriterTO's defaults.
			JSONObject levelObject = jsonObject.optJSONObject("level");
			if (levelObject != null) {
				writer.setLevel(levelObject.optString("title"));
				writer.setLevelColorR(levelObject.optInt("r"));
				writer.setLevelColorG(levelObject.optInt("g"));
				writer.setLevelColorB(levelObject.optInt("b"));
			}
			writerTO = writer;
		} catch (Exception e) {
			LoginLibUtils.logException(e);
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (writerTO != null)
			postSuccessful();
		else
			postFailed();
	}

	@Override
	protected Void doInBackground(Void... params) {
		getProfile();
		return null;
	}

	public abstract void postSuccessful();

	public abstract void postFailed();

}
