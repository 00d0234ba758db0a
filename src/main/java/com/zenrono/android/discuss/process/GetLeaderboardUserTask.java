/*
 * Downloads the weekly or monthly leaderboard for a group and turns each entry into a WriterTO.
 * onPreExecute sets the static taskRunning flag, which every instance shares, and onPostExecute
 * clears it. The weekly list is also static and outlives the task, while the monthly list belongs
 * to the instance. onPostExecute calls postSuccessful when the chosen list is non-empty and
 * postFailed otherwise.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetLeaderboardUserTask extends AsyncTask<Void, Integer, Void> {
	private Context context;
	public static boolean taskRunning = false;
	private String groupId;
	public static List<WriterTO> weeklyuserList = new ArrayList<WriterTO>();
	public List<WriterTO> monthlyUserList = new ArrayList<WriterTO>();
	protected boolean isWeekly;
	public GetLeaderboardUserTask(String groupId, Context context, boolean isWeekly) {
		this.context = context;
		this.groupId = groupId;
		this.isWeekly = isWeekly;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		taskRunning = true;
	}

	private boolean getLeaderboard() {
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("groupId", groupId));

			LoginLibUtils loginLibUtils = new LoginLibUtils();
			String json = null;
			String url = "http://api.example/mobile/questions/getMonthlyLeaderBoard";
			if(isWeekly)
			url = "http://api.example/mobile/questions/getLeaderBoard";
			json = loginLibUtils.getDataFromWeb(context, url, nameValuePairs, 3000,
					false, 1);

			if (json == null) {
				return false;
			}
			if (json.length() == 0) {
				return false;
			}
			LoginLibUtils.log("wekly response"+isWeekly, json);
			// The context must be an Activity; otherwise the cast throws and the fetch ends as a
			// failure.
			if (JsonParser.parseFailedUser(json, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				return false;
			}

			parseLeaderBoardData(json);

		} catch (Exception e) {
			LoginLibUtils.logException(e);
			return false;
		}
		return true;
	}

	private void parseLeaderBoardData(String json) {
		// Only the chosen period's list is replaced; if parsing stops partway, the entries read
		// before the error remain.
		if(isWeekly)
			weeklyuserList = new ArrayList<WriterTO>();
		else
			monthlyUserList = new ArrayList<WriterTO>();
		try {
			// The response must be a top-level JSON array. Every field of an entry is optional and
			// is left unset when absent.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				WriterTO writerTO = new WriterTO();
				if (jsonObject.has("name"))
					writerTO.setName(jsonObject.getString("name"));
				if (jsonObject.has("userId"))
					writerTO.setUserId(jsonObject.getString("userId"));
				if(isWeekly)
				{
				if (jsonObject.has("weekPoints"))
					writerTO.setWeekPoints(jsonObject.getInt("weekPoints"));
				}
				else
				{
				// Monthly points are stored with setWeekPoints too, so weekPoints holds the points
				// of whichever period was requested.
				if (jsonObject.has("monthPoints"))
					writerTO.setWeekPoints(jsonObject.getInt("monthPoints"));
				}
				if (jsonObject.has("points"))
					writerTO.setPoints(jsonObject.getInt("points"));
				if (jsonObject.has("profileImg"))
					writerTO.setProfileImg(jsonObject.getString("profileImg"));

				// The level object supplies a title and the red, green and blue parts of its
				// colour, each read only if present.
				if (jsonObject.has("level")) {
					JSONObject levelObject = jsonObject.getJSONObject("level");
					if (levelObject.has("title"))
						writerTO.setLevel(levelObject.getString("title"));
					if (levelObject.has("r"))
						writerTO.setLevelColorR(levelObject.getInt("r"));
					if (levelObject.has("g"))
						writerTO.setLevelColorG(levelObject.getInt("g"));
					if (levelObject.has("b"))
						writerTO.setLevelColorB(levelObject.getInt("b"));
				}
				if(isWeekly)
					weeklyuserList.add(writerTO);
				else
					monthlyUserList.add(writerTO);
			}

		} catch (JSONException e) {
			LoginLibUtils.logException(e);

		}

	}

	@Override
	protected void onPostExecute(Void result) {
		taskRunning = false;
		// Success is judged by the list's content, not by the fetch result. The static weekly list
		// is replaced only when a response is parsed, so a failed weekly fetch keeps entries from
		// an earlier run and still calls postSuccessful.
		if(isWeekly)
		{
		if (weeklyuserList != null && weeklyuserList.size() > 0)
			postSuccessful();
		else
			postFailed();
		}
		else
		{
			if (monthlyUserList != null && monthlyUserList.size() > 0)
				postSuccessful();
			else
				postFailed();
		}		
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The boolean result is discarded; onPostExecute decides from the lists alone.
		getLeaderboard();
		return null;
	}

	public abstract void postSuccessful();

	public abstract void postFailed();

}
