/*
 * Shows the intro pages in a ViewPager filled by GSIntroAppAdapter, with three dot indicators and
 * a swipe hint that follow the selected page, and tracks each page as it is viewed. The screen can
 * open on a page given by the "turnToPage" extra, and onResume jumps to page 3 when a register
 * notification is pending. Social login runs from stateOpened through CustomLoginTask; on success
 * the user is subscribed to a course for the stored group id and sent to category selection. A
 * "CLOSE_SIGNUP" broadcast, registered in onCreate and unregistered in onDestroy, finishes the
 * screen.
 */
package com.zenrono.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zenrono.bookstore.adapter.GSIntroAppAdapter;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.util.FacebookLoginUtilActivity;
import com.zenrono.bookstore.util.SubscribeUserToCourseUtil;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.loginlibrary.util.MixpanelUtil;

import java.util.HashMap;
import java.util.Map;

public class GSSignupActivity extends FacebookLoginUtilActivity {

	private GSIntroAppAdapter adapter;
	private ViewPager gsIntroPager;
	private View dummySwipeText;
	private BroadcastReceiver broadcastReceiver;
	
	private View facebookLoadingBar;
	
	private int turnToPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gs_intro_layout);
		try {
			// getExtras() returns null without extras; the RuntimeException that follows is caught
			// and turnToPage stays 0.
			turnToPage = getIntent().getExtras().getInt("turnToPage", 0);
		} catch (RuntimeException e) {
		}
		// Set before setPager builds the adapter and views.
		LoginLibUtils.setScales(this);

		setPager();
		registerReceivers();
		MixpanelUtil.trackMixpanelEvent(this, "Screen 1", null, false);

	}

	/**
	 * Holds dotView1 to dotView3, found by resource name in setPager; only pages 0 to 2 show dots.
	 */
	private View[] dotViewArray = new View[3];

	private void setPager() {

		gsIntroPager = (ViewPager) findViewById(R.id.gsIntroPager);
		adapter = new GSIntroAppAdapter(this,gsIntroPager);
		gsIntroPager.setAdapter(adapter);
		
		for (int i = 0; i < dotViewArray.length; i++) {
			// Builds the names "id/dotView1" to "id/dotView3" from the loop index and resolves
			// them at runtime.
			int id = getResources().getIdentifier("id/dotView" + (i + 1), null, getPackageName());
			dotViewArray[i] = findViewById(id);
		}

		dummySwipeText = findViewById(R.id.dummySwipeText);
		
		gsIntroPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Page numbers are reported 1-based, so position 0 is tracked as "Intro 1 Screen".
				LoginLibUtils.trackPageView(GSSignupActivity.this, "Intro " + (position + 1) + " Screen", true);
				MixpanelUtil.trackMixpanelEvent(GSSignupActivity.this, "Intro Screen " + (position + 1), null, false);
				// Pages past index 2 hide every dot; on pages 0 to 2 the dot with the same index
				// gets the current-page drawable, so position 1 marks dotView2.
				if (position > 2) {
					for (int i = 0; i < dotViewArray.length; i++) {
						dotViewArray[i].setVisibility(View.GONE);
					}
				} else {
					for (int i = 0; i < dotViewArray.length; i++) {
						dotViewArray[i].setVisibility(View.VISIBLE);
						if (position == i) {
							dotViewArray[i].setBackgroundResource(R.drawable.current_page_dot);
						} else {
							dotViewArray[i].setBackgroundResource(R.drawable.not_current_page_dot);
						}
					}
				}
				// The swipe hint is visible on pages 0 and 1, invisible but still taking space on
				// page 2, and gone from page 3 on.
				if (position == 2) {
					dummySwipeText.setVisibility(View.INVISIBLE);
				} else if (position < 2) {
					dummySwipeText.setVisibility(View.VISIBLE);
				}
				if (position > 2) {
					dummySwipeText.setVisibility(View.GONE);
					
				}
				
			}
		});

		// Only a positive index moves the pager, since page 0 is already shown.
		if(turnToPage>0)
		{
			gsIntroPager.setCurrentItem(turnToPage);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CommonPushNotificationActivity.getRegisterNotification(this)) {
			CommonPushNotificationActivity.putRegisterNotification(this, false);
			turnToPage = 3;
			// The pager needs no null check because setPager assigns it in onCreate, which runs
			// before onResume.
			gsIntroPager.setCurrentItem(turnToPage);
		}
	}

	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_SIGNUP");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void stateOpened(String accessToken) {
		LoginLibUtils.trackPageView(this, "FB Request Completed", true);
		facebookLoadingBar = findViewById(R.id.facebookLoadingBar);
		LoginLibUtils.showToastInCenter(this, "Signing in.. Please Wait.");
		facebookLoadingBar.setVisibility(View.VISIBLE);
		// 2 is the isLogin value that authenticationFailed tests before it sends the failure
		// events.
		new CustomLoginTask(accessToken, this, 2).execute();

	}

	@Override
	public void stateClosed() {

	}

	/**
	 * Both callbacks hide the loading bar. Failure shows the server's message, or a generic toast
	 * when userLoginData is null; success subscribes the user and opens the next screen.
	 */
	protected class CustomLoginTask extends LoginTask {

		public CustomLoginTask(String accessToken, Context context, int isLogin) {
			super(accessToken, context, isLogin);

		}

		@Override
		public void authenticationFailed() {
			if (facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			LoginLibUtils.trackPageView(GSSignupActivity.this, "FB Signup Failed", true);
			if (userLoginData != null) {
				Toast toast = Toast.makeText(GSSignupActivity.this, userLoginData.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (isLogin == 2) {
					LoginLibUtils.trackEvent(GSSignupActivity.this, "FB_Login", "Failed", "", 1L);
					Map<String, String> trackMap = new HashMap<String, String>();
					trackMap.put("Value", "From_Server");
					LoginLibUtils.trackFlurryEvent("FB_Login_Failed", trackMap);

				}
			} else {
				Toast.makeText(GSSignupActivity.this, "Some error occured. Unable to login", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void authenticationCompleted() {
			if (facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			LoginLibUtils.trackPageView(GSSignupActivity.this, "FB Signup Completed", true);
			LoginLibUtils.trackFlurryEvent("Login_FB_Completed", null);
			
			subscribeUser();
			startUserLibraryActivity();
		}

	}

	private void startUserLibraryActivity() {

		Intent postSplashIntent = new Intent(this, DrawerContainerActivity.class);
		// Always true: the category selection screen is shown first
		if("-10".equalsIgnoreCase("-10"))
		{
			postSplashIntent =  new Intent(this, FirstTimeCategorySelectionActivity.class);
		}
		postSplashIntent.putExtra("openDiscover", true);
		
		startActivity(postSplashIntent);
		// Finishing removes the intro, so Back does not return to it.
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When offline, only a toast is shown and no subscription is sent; when online, the stored
	 * credentials and group id go to SubscribeUserToCourseUtil.
	 */
	private void subscribeUser() {

		if (!LoginLibUtils.isConnected(GSSignupActivity.this)) {
			Toast toast = Toast.makeText(GSSignupActivity.this, "Please connect to network!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(GSSignupActivity.this);
			new SubscribeUserToCourseUtil(userLoginData.getUserName(), userLoginData.getPassword(),
					"" + LoginLibUtils.getGroupId(GSSignupActivity.this), true, GSSignupActivity.this).execute();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate so the destroyed activity is not leaked.
		unregisterReceiver(broadcastReceiver);
		// Flush mix-panel to server when destroy
		MixpanelUtil.flushMixpanelEvents(this);
	}

}
