package com.zenrono.loginlibrary.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.gradestack.android.gkhindi.R;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.util.LeaderBoardDrawerMenu;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;

/**
 * One course's home: the course of the stored group id, with its title and the side menu of its
 * categories, Discussion, Starter Kit and the weekly leaders. Opens a stored push notification once,
 * and the library for a tapped subscribe or notification-list notification.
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
		PushNotificationUtil.openPushNotificationInfo(this);
		// The library opens the store, or its notification list, for a tapped notification.
		if (CommonPushNotificationActivity.getSubscribeNotification(this)
				|| CommonPushNotificationActivity.getshowNotification(this))
			startActivity(new Intent(this, DrawerContainerActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
		if (leaderBoardDrawerMenu != null)
			leaderBoardDrawerMenu.executeProcessesOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtils.applicationRunningFlag = false;
		if (leaderBoardDrawerMenu != null)
			leaderBoardDrawerMenu.executeProcessesOnPause();
	}

	private void showCourse(CourseCategory course) {
		setTitle(course.getName());
		leaderBoardDrawerMenu = new LeaderBoardDrawerMenu(this, course.getCategories(),
				course.getCategories().size() - 1, "PostLoginActivity", true);
		((ViewGroup) findViewById(R.id.courseHomeLayout)).addView(leaderBoardDrawerMenu.getView());
		leaderBoardDrawerMenu.executeProcessesOnResume();
	}
}
