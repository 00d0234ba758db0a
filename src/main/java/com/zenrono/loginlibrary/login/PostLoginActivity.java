package com.zenrono.loginlibrary.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.gradestack.android.gkhindi.R;
import com.zenrono.bookstore.util.LeaderBoardDrawerMenu;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;

/**
 * One course's home: the course of the stored group id, with its title and the side menu of its
 * categories, Discussion, Starter Kit and the weekly leaders. Opens a stored push notification once.
 */
public class PostLoginActivity extends Activity {

	private LeaderBoardDrawerMenu leaderBoardDrawerMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_login_layout);
		if (getIntent().getStringExtra("title") != null)
			setTitle(getIntent().getStringExtra("title"));
		new ProjectMetaDataTask(false, this, findViewById(R.id.postLoginProgressBar),
				"" + LoginLibUtils.getGroupId(this), true) {
			@Override
			protected void startPostLoginActivity(CourseCategory course) {
				showCourse(course);
			}
		}.execute();
		PushNotificationInfo pushNotificationInfo = PushNotificationUtil.getPushNotificationInfo(this);
		if (pushNotificationInfo != null) {
			Intent intent = new Intent();
			intent.setClassName(this, pushNotificationInfo.getActionClass());
			intent.putExtra("pushNotificationJson", pushNotificationInfo.getJson());
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (leaderBoardDrawerMenu != null)
			leaderBoardDrawerMenu.executeProcessesOnResume();
	}

	private void showCourse(CourseCategory course) {
		setTitle(course.getName());
		leaderBoardDrawerMenu = new LeaderBoardDrawerMenu(this, course.getCategories(),
				course.getCategories().size() - 1, "PostLoginActivity", true);
		((ViewGroup) findViewById(R.id.courseHomeLayout)).addView(leaderBoardDrawerMenu.getView());
		leaderBoardDrawerMenu.executeProcessesOnResume();
	}
}
