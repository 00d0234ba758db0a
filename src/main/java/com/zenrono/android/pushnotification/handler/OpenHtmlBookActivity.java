package com.zenrono.android.pushnotification.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrono.flashlib.parse.LoadFlashDataTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.login.ProjectMetaDataTask;
import com.zenrono.reader.pdf.WebPageLoadActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the downloaded book that "pushNotificationJson" names ("bookId" in the course
 * "parentGroupId") at its page, as the course home opens a category, then closes. A flash-card
 * book ("action" "flashCard") has its flash cards downloaded and opened instead.
 */
public class OpenHtmlBookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			JSONObject book = new JSONObject(getIntent().getStringExtra("pushNotificationJson"));
			if ("flashCard".equals(book.optString("action"))) {
				new LoadFlashDataTask(getApplicationContext(), LoginLibUtils.isConnected(this), false, null).execute();
				finish();
				return;
			}
			final int bookId = book.getInt("bookId");
			new ProjectMetaDataTask(false, this, null, book.getString("parentGroupId"), true) {
				@Override
				protected void startPostLoginActivity(CourseCategory course) {
					for (CourseCategory category : course.getCategories()) {
						if (category.getId() == bookId)
							startActivity(new Intent(OpenHtmlBookActivity.this, WebPageLoadActivity.class).putExtra("link",
									category.getLink()));
					}
					finish();
				}
			}.execute();
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
			finish();
		}
	}
}
