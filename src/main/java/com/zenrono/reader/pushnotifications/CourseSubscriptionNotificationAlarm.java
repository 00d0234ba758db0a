/*
 * Reminds logged-in users who have no courses to subscribe, at most twice. Each broadcast checks
 * login and a course count of zero, then asks getSubscriptionNotification for content. That method
 * reads a shown-count from the "subscribe" preferences, picks the first or second set of texts,
 * advances the count, and on the first showing schedules this same receiver again one day later.
 * Texts come from keys written by putSubscribeNotification and fall back to library constants.
 * From the third call on it returns null and nothing is shown. A separate "subscribeAlarm"
 * preferences file holds a boolean flag with its own getter and setter.
 */
package com.zenrono.reader.pushnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.flashlib.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.loginlibrary.util.MixpanelUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to generate a push notification to subscribe to course.
 *
 */
public class CourseSubscriptionNotificationAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Context ctx = context.getApplicationContext();
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		// Logged in means non-null login data with a non-empty user name. Otherwise the broadcast
		// is ignored and the shown-count is left untouched.
		if (userLoginData == null || userLoginData.getUserName() == null
				|| userLoginData.getUserName().length() <= 0) {
			// Not showing the subscription notification if the user is not logged in.
			return;
		}
		int coursesCount = LoginLibUtils.getUserCoursesCount(ctx);
		// Any non-zero course count skips the notification before the count is read, so a skipped
		// broadcast does not use up one of the two showings.
		if (coursesCount != 0) {
			return;
		}
		
		// This call has side effects even before anything is displayed. It advances the stored
		// count and, the first time, schedules the next alarm.
		PushNotificationInfo pushNotificationInfo = getSubscriptionNotification(ctx);
		if (pushNotificationInfo != null) {
			new SendPushNotificationUtil().generateNotification(ctx, pushNotificationInfo, false);
			// update the screen if the user alread is on the screen.
			PushNotificationUtil.displayMessage(ctx, pushNotificationInfo.getMessage());
			JSONObject properties = new JSONObject();
			try {
				// put only throws for a null key or a non-finite number, neither possible here, so
				// the catch only satisfies the checked exception.
				properties.put("type", "subscribe");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Logged only when a notification was actually built, so the third and later
			// broadcasts record nothing.
			MixpanelUtil.trackMixpanelEvent(context, "Notification Shown", properties , false);
		}
	}
	
	public static int getSubscribeNotificationShownCount(Context context) {
		SharedPreferences subscribeNotificationSharedPreferences = context.getApplicationContext()
		.getSharedPreferences("subscribe",
				Context.MODE_PRIVATE);
		// Returns 0 when the key was never written, which getSubscriptionNotification treats as
		// the first showing.
		return subscribeNotificationSharedPreferences.getInt("count", 0);
	}

	public static void putSubscribeNotificationShownCount(Context context, int value) {
		SharedPreferences subscribeNotificationSharedPreferences = context.getApplicationContext()
		.getSharedPreferences("subscribe",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = subscribeNotificationSharedPreferences.edit();
		editor.putInt("count", value);
		// commit writes synchronously, so a read straight afterwards already sees the new count.
		editor.commit();
	}
	
	public static void resetAlarmForSecondRegistration(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, CourseSubscriptionNotificationAlarm.class);
		// The intent carries no extras. Request code 0 with this receiver class identifies the
		// pending intent, and FLAG_ONE_SHOT lets it be sent only once.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
		        PendingIntent.FLAG_ONE_SHOT);
		// After the first subscription ask show the second notification after 24 hrs.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS /* 24 Hours*/), pendingIntent);
		LoginLibUtils.log("sasa", "resetting alarm");
	}
	
	/**
	 * Gets the push notification info
	 */
	public static PushNotificationInfo getSubscriptionNotification(Context context) {
		PushNotificationInfo pushNotificationInfo = null;

		// The same "subscribe" file holds both the counter and the texts that override the
		// defaults.
		SharedPreferences subscribeNotificationSharedPreferences = context.getApplicationContext()
				.getSharedPreferences("subscribe",
						Context.MODE_PRIVATE);

		int count = getSubscribeNotificationShownCount(context);
				
		String message; 
		String title; 
		String longMessage;
		
		// Example: count 0 uses the "1" texts, stores 1 and schedules a broadcast one day later.
		// That broadcast, with count 1, uses the "2" texts and stores 2 without rescheduling. Any
		// count of 2 or more returns null.
		if (count == 0) {
			message = subscribeNotificationSharedPreferences.getString("message1",
							LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_MESSAGE);
			title = subscribeNotificationSharedPreferences.getString("title1",
							LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_TITLE);
			longMessage = subscribeNotificationSharedPreferences.getString("longMessage1",
							LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_LONG_MESSAGE);
			LoginLibUtils.log("sasa", "first time");
			putSubscribeNotificationShownCount(context, 1);
			// This is the only place that reschedules, so after the second notification the chain
			// of alarms ends.
			resetAlarmForSecondRegistration(context);
			
		} else if (count == 1) {
			message = subscribeNotificationSharedPreferences.getString("message2",
							LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_MESSAGE);
			title = subscribeNotificationSharedPreferences.getString("title2",
							LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_TITLE);
			longMessage = subscribeNotificationSharedPreferences.getString("longMessage2",
							LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_LONG_MESSAGE);
			LoginLibUtils.log("sasa", "second time");
			putSubscribeNotificationShownCount(context, 2);
			
		} else {// Just return
			LoginLibUtils.log("sasa", "third time");
			// Null tells onReceive to show nothing and skip the analytics event.
			return null;
		}
		
		String actionType = "subscribe";

		pushNotificationInfo = new PushNotificationInfo();
		
		pushNotificationInfo.setActionType(actionType);
		pushNotificationInfo.setLongMessage(longMessage);
		pushNotificationInfo.setMessage(message);
		pushNotificationInfo.setTitle(title);
		
		ArrayList<PushNotificationAction> pushNotificationActions = 
				pushNotificationInfo.getActions();
		// Both actions use an empty action class. Only the "Later" action is marked as a dismiss
		// action.
		PushNotificationAction pushNotificationAction1 = new PushNotificationAction();
		
		pushNotificationAction1.setActionClass("");
		pushNotificationAction1.setActionText("Open Store!");
		pushNotificationAction1.setImageResId(R.drawable.subscribe);
		
		PushNotificationAction pushNotificationAction2 = new PushNotificationAction();
		pushNotificationAction2.setActionClass("");
		pushNotificationAction2.setImageResId(R.drawable.later);
		pushNotificationAction2.setActionText("Later");
		pushNotificationAction2.setDismissAction(true);
		
		// Added in the order "Later", then "Open Store!".
		pushNotificationActions.add(pushNotificationAction2);
		pushNotificationActions.add(pushNotificationAction1);
			
		return pushNotificationInfo;
	}
	
	

	/**
	 * notificationCount chooses the key suffix. For example, 1 fills title1, message1 and
	 * longMessage1 for the first showing, and 2 fills the second. Other values write keys that
	 * getSubscriptionNotification never reads.
	 */
	public static void putSubscribeNotification(Context context, 
			PushNotificationInfo pushNotificationInfo, int notificationCount) {
		
		SharedPreferences subscribeNotificationSharedPreferences = context.getApplicationContext()
		.getSharedPreferences("subscribe",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = subscribeNotificationSharedPreferences.edit();
		// Passing null to putString removes the key, so a null field falls back to the library
		// constant on the next read.
		editor.putString("title" + notificationCount, pushNotificationInfo.getTitle());
		editor.putString("message" + notificationCount, pushNotificationInfo.getMessage());
		editor.putString("longMessage" + notificationCount, pushNotificationInfo.getLongMessage());
		
		editor.commit();
	}
	
	/**
	 * Kept in a separate "subscribeAlarm" file under "value". It reads false until
	 * putRegistrationAlarmStatus stores true.
	 */
	public static boolean isRegistrationAlarmSet(Context context) {
		SharedPreferences pushNotificationSharedPreferences = context.getApplicationContext()
		.getSharedPreferences("subscribeAlarm",
				Context.MODE_PRIVATE);
		
		return pushNotificationSharedPreferences.getBoolean("value", false);
	}
	
	public static void putRegistrationAlarmStatus(Context context, boolean value) {
		SharedPreferences alarmSharedPreferences = context.getApplicationContext()
		.getSharedPreferences("subscribeAlarm",
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = alarmSharedPreferences.edit();
		editor.putBoolean("value", value);
		editor.commit();
	}

}
