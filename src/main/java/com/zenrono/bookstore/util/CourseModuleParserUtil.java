package com.zenrono.bookstore.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenrono.commonlibrary.objects.CourseModuleTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CourseModuleParserUtil extends
		AsyncTask<Void, Integer, Void> {

	private Context context;
	private String groupId;
	protected List<CourseModuleTO> courseModules;

	public CourseModuleParserUtil(Context context, String groupId) {
		/**
		 * Constructor to initialize course of getting course modules
		 *
		 * @param context
		 *            Context of the activity which created this object of type
		 *            CourseModuleParserUtil
		 * @param groupId
		 *            Id of the course whose modules are to be fetched
		 */
		this.context = context;
		this.groupId = groupId;
	}

	public void parseModulesJSON() throws Exception {
		String url = "http://backend.coursehub.example/mobile/groupData/getModulesInfo//"
				+ groupId;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
		String result = new LoginLibUtils().getDataFromWebWithoutCookie(
				context, url, nameValuePairs, 3000l, true, 5);
		if (result != null && result.length() != 0) {
			parseResult(result);
		}
	}

	private void parseResult(String result) {
		/**
		 * This function is used to parse the data fetched in the form of string
		 * 
		 * @param result
		 *            Data fetched from server in the form of a string
		 */
		courseModules = new ArrayList<CourseModuleTO>();
		try {
			JSONArray jsonArr = new JSONArray(result);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObject = jsonArr.getJSONObject(i);

				// creating the object we want to populate
				CourseModuleTO courseModuleTO = new CourseModuleTO();
				if (jsonObject.has("name")) {
					String name = jsonObject.getString("name");
					courseModuleTO.setName(name);
				}

				JSONArray projectsArr = jsonObject.getJSONArray("projectsArr");
				List<String> chaptersName = new ArrayList<String>();

				for (int j = 0; j < projectsArr.length(); j++) {
					String nameObject = projectsArr.getString(j);
					chaptersName.add(nameObject);
				}
				courseModuleTO.setChaptersName(chaptersName);

				// adding the object to the list
				courseModules.add(courseModuleTO);

			}
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (courseModules != null && courseModules.size() > 0) {
			postSuccessful();
		} else {
			postFailure();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if (LoginLibUtils.isConnected(context)) {
				parseModulesJSON();
			} else {
				// a toast is shown from the main thread
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(context, "Please connect to internet.",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return null;
	}

	public abstract void postSuccessful();

	public abstract void postFailure();

}
