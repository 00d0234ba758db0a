package com.zenrono.reader.pushnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;

/**
 * Class used to generate a push notification to ask a question.
 *
 */
public class AskQuestionNotificationAlarm extends BroadcastReceiver {

	/**
	 * Relies on the "groupId" and "json" extras written by setAlarm.
	 */
	@Override
	public void onReceive(Context receivedContext, Intent intent) {
		
		LoginLibUtils.log("alarm", "on");
		// The application context outlives this receiver call, unlike the context passed in.
		Context context = receivedContext.getApplicationContext();
		
		int groupId = intent.getExtras().getInt("groupId");
		
		String json = intent.getExtras().getString("json");
		PushNotificationInfo pushNotificationInfo =
				getSubscriptionNotification(context, groupId, json);
		if (pushNotificationInfo != null) {
			new SendPushNotificationUtil().
					generateNotification(context, pushNotificationInfo, false);
			// update the screen if the user alread is on the screen.
			PushNotificationUtil.displayMessage(context, pushNotificationInfo.getMessage());
		}

	}
	
	/**
	 * Gets the push notification info
	 */
	public static PushNotificationInfo getSubscriptionNotification(Context context, int groupId, String json) {
		// The texts and action class are fixed and the result is never null. Only json varies
		// between calls.
		PushNotificationInfo pushNotificationInfo = null;
				
		String message = "You can now ask questions.";
		String title = "Ask Question!";
		String longMessage = "You can now ask questions. Ask Now!";
		String actionClass = "com.zenrono.android.discuss.AskQuestionActivity";
		String actionType = "askQuestion";
		LoginLibUtils.log("sasa", "first time");
		pushNotificationInfo = new PushNotificationInfo();

		pushNotificationInfo.setActionType(actionType);
		pushNotificationInfo.setActionClass(actionClass);
		pushNotificationInfo.setLongMessage(longMessage);
		pushNotificationInfo.setMessage(message);
		pushNotificationInfo.setTitle(title);
		pushNotificationInfo.setJson(json);
			
		return pushNotificationInfo;
	}
	
	/**
	 * Schedules the ask question notification one minute from now.
	 */
	public static void setAlarm(Context context, Integer groupId, String json) {
		
		LoginLibUtils.log("sasa", "resetting alarms");
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, AskQuestionNotificationAlarm.class);
		
		alarmIntent.putExtra("groupId", groupId);
		alarmIntent.putExtra("json", json);
		// Request code 0 plus this receiver class identify the pending intent. FLAG_ONE_SHOT lets
		// it be sent only once, and FLAG_UPDATE_CURRENT gives a pending one the new extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
		        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		
		// RTC_WAKEUP wakes the device at wall-clock time now + 60,000 ms. set replaces any alarm
		// already holding a matching pending intent.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60 * 1000 /* One minute */), pendingIntent);
		LoginLibUtils.log("sasa", "resetting alarm");
		
	}

}
