/*
 * Runs as an AsyncTask: onPreExecute shows the progress bar, doInBackground chooses between the
 * network and the file courseStructure plus group id plus .txt in the app's files directory and
 * parses the JSON, and onPostExecute opens the course or shows an error toast. The course field
 * carries the result from the background step to the UI step. Subclasses override
 * startPostLoginActivity to use the course in place, as PostLoginActivity does.
 */
package com.zenrono.loginlibrary.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a course's structure (its categories) from the server, keeps it for offline use and
 * opens the course with it. Without a download, or when one that is not forced fails, the kept copy
 * is used.
 */
public class ProjectMetaDataTask extends AsyncTask<Void, Void, Void> {

	protected String groupId;
	private boolean forceDownload;
	private Context context;
	private View progressBar;
	private boolean showToast;
	private CourseCategory course;

	public ProjectMetaDataTask(boolean forceDownload, Context context, View progressBar, String groupId,
			boolean showToast) {
		this.forceDownload = forceDownload;
		this.context = context;
		this.progressBar = progressBar;
		this.groupId = groupId;
		this.showToast = showToast;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... params) {
		File file = new File(context.getFilesDir(), "courseStructure" + groupId + ".txt");
		String json = null;
		// Downloads when forced, when no copy is kept, or when the group's sync flag is set; e.g.
		// not forced, file present and flag clear skips the network.
		if (forceDownload || !file.exists() || LoginLibUtils.isSync(context, groupId)) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
			json = new LoginLibUtils().getDataFromWeb(context,
					"http://api.example/mobile/groupData/getCourseStructure", nameValuePairs, 10000L, showToast, 5);
		}
		try {
			// The reply is parsed before it is written, so one that fails to parse throws first
			// and never replaces the kept copy; the sync flag is cleared only after both steps.
			if (json != null && json.length() > 0) {
				course = parseCourse(json);
				FileOutputStream out = new FileOutputStream(file);
				out.write(json.getBytes("UTF-8"));
				out.close();
				LoginLibUtils.setSync(false, context, groupId);
			} else if (!forceDownload && file.exists()) {
				course = parseCourse(LoginLibUtils.slurp(new FileInputStream(file), 1024));
			}
		} catch (IOException e) {
			LoginLibUtils.logException(e);
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
		return null;
	}

	/**
	 * Expects an object with a categories array, and a missing array throws JSONException so
	 * course stays null; groupId must be a decimal number, as it becomes the course id.
	 */
	private CourseCategory parseCourse(String json) throws JSONException {
		JSONObject courseObject = new JSONObject(json);
		CourseCategory course = new CourseCategory();
		course.setId(Integer.parseInt(groupId));
		course.setName(courseObject.optString("name"));
		JSONArray categories = courseObject.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject categoryObject = categories.getJSONObject(i);
			CourseCategory category = new CourseCategory();
			category.setId(categoryObject.optInt("id"));
			category.setName(categoryObject.optString("name"));
			category.setLink(categoryObject.optString("link"));
			course.getCategories().add(category);
		}
		return course;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		// A null course means neither the download nor the kept copy gave a parsable structure.
		if (course != null)
			startPostLoginActivity(course);
		else
			LoginLibUtils.showToastInCenter(context, "Could not load the course. Please try again.");
	}

	/**
	 * Default opens PostLoginActivity titled with the course name; runs on the UI thread.
	 */
	protected void startPostLoginActivity(CourseCategory courseCategory) {
		Intent intent = new Intent(context, PostLoginActivity.class);
		intent.putExtra("title", courseCategory.getName());
		context.startActivity(intent);
	}
}
