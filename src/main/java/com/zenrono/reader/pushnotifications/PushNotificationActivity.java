/*
 * Handles a tap on a pushed notification. It cancels that notification by the id in the
 * "iUniqueId" extra and checks a per-id flag in the "pushNotificationStatus" preferences. It then
 * routes on the notification's action type to the splash screen, a registration page, a view
 * intent for a URL, or a stored payload. Subscribe and register taps also send an analytics event
 * before the activity closes itself.
 */
package com.zenrono.reader.pushnotifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.loginlibrary.util.MixpanelUtil;
import com.zenrono.bookstore.BookSplashActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.OpenIabHelper;

public class PushNotificationActivity extends CommonPushNotificationActivity {

	private OpenIabHelper mHelper;

	/**
	 * An id that has never been written reads as true, so a fresh id takes the direct-launch path
	 * in onCreate.
	 */
	private boolean getStatusOfNotificationIntent(int intentId) {
		Context tempContext = getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences("pushNotificationStatus",
				Context.MODE_PRIVATE);
		boolean isNotificationOpenedFirstTime = sp.getBoolean("" + intentId, true);
		return isNotificationOpenedFirstTime;
	}

	public static void setStatusOfNotificationIntent(Context context,
			int intentId, boolean isNotificationOpenedFirstTime) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences("pushNotificationStatus",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("" + intentId, isNotificationOpenedFirstTime);
		ed.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getInt returns 0 when the extra is absent, so such an intent cancels and looks up id 0.
		int intentId = bundle.getInt("iUniqueId");
		

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(intentId);
		PushNotificationInfo pushNotificationInfo;
		// A true flag skips the payload and just opens the app. The else branch writes true back
		// for this id before reading the payload, so this id takes the routing path at most once
		// until something stores false again.
		if (getStatusOfNotificationIntent(intentId)) {
			LoginLibUtils.log("used", "used");
			startApplication();
			finish();
		} else {

			setStatusOfNotificationIntent(this, intentId, true);
			pushNotificationInfo = (PushNotificationInfo) bundle
					.getSerializable("pushNotificationInfo");

			// Action types are compared case-insensitively, so "Register" and "register" both
			// match.
			if (pushNotificationInfo.getActionType().equalsIgnoreCase(
					"subscribe")) {
				putSubscribeNotification(this, true);
				startApplication();
				JSONObject jsonObject = new JSONObject();
				
				try {
					jsonObject.put("type", "subscribe");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MixpanelUtil.trackMixpanelEvent(this, "Notification Clicked", jsonObject, false);
				
			}
			else if (pushNotificationInfo.getActionType().equalsIgnoreCase(
					"register")) {	
				LoginLibUtils.log("in register", "yoyo");
				putRegisterNotification(this, true);
				startApplicationForRegistraion();
				JSONObject jsonObject = new JSONObject();
				
				try {
					jsonObject.put("type", "register");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MixpanelUtil.trackMixpanelEvent(this, "Notification Clicked", jsonObject, false);
			}else if (pushNotificationInfo.getActionType().equalsIgnoreCase(
					"openApp")) {
				//check for secondary Action
				String secondaryAction = pushNotificationInfo.getSecondaryAction();
				// An empty or absent secondary action opens the app plainly; otherwise the payload
				// is stored first through onQuestionPost.
				if(secondaryAction == null || secondaryAction.length() < 1)
					startApplication();
				else
				{
					onQuestionPost(pushNotificationInfo);
				}
			}else if (pushNotificationInfo.getActionType().equalsIgnoreCase("install")) {
	            // The URL opens in whatever app handles ACTION_VIEW for it, in a new task.
	            startActivity(new Intent(Intent.ACTION_VIEW, 
	                    Uri.parse(pushNotificationInfo.getUrl())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	        }else if (pushNotificationInfo.getActionType().equalsIgnoreCase(
					"showNotification")) {
				putshowNotification(this, true);
				startApplication();
			}
			else {
				// Any unrecognised action type is handled like openApp with a secondary action:
				// the payload is saved, then the app starts.
				onQuestionPost(pushNotificationInfo);
			}
			closeActivity();
		}
	}

	/**
	 * The payload is stored through PushNotificationUtil before the splash screen is started, so
	 * it is already saved when the app comes up.
	 */
	private void onQuestionPost(PushNotificationInfo pushNotificationInfoTemp)
	{
		PushNotificationUtil.putPushNotificationInfo(this,
				pushNotificationInfoTemp);

		 startApplication();
	}

	/**
	 * Results go to the billing helper first and reach the superclass only when the helper is
	 * absent or reports them unhandled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initiatePurchase(String productId, String groupId,
			String projectId) {
	}

	@Override
	protected void startApplication() {
		Intent i = new Intent(this, BookSplashActivity.class);
		startActivity(i);
	}
	
	/**
	 * Same launch as startApplication plus a "turnToPage" extra of 3, which register taps use to
	 * land on a particular page of the splash flow.
	 */
	protected void startApplicationForRegistraion() {
		Intent i = new Intent(this, BookSplashActivity.class);
		i.putExtra("turnToPage", 3);
		startActivity(i);
	}

	@Override
	protected void closeActivity() {
		finish();
	}

	/**
	 * Refreshes the inherited intent field on each resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		intent = getIntent();
	}

}
