/*
 * Raises a fixed daily practice-quiz notification from an alarm broadcast. setAlarm schedules a
 * one-shot wake-up a day ahead, carrying a group id. When it fires, onReceive builds the record
 * through getSubscriptionNotification and hands it to SendPushNotificationUtil without vibration.
 */
package com.zenrono.reader.pushnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;

public class StarterKitNotificationAlarm extends BroadcastReceiver
{

	/**
	 * Uses the application context because the receiver's context is only valid during this call.
	 * The group id is read from the extras that setAlarm attached.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LoginLibUtils.log("alarm", "on");
		Context tempContext = context.getApplicationContext();
		int groupId = intent.getExtras().getInt("groupId");
		PushNotificationInfo info = getSubscriptionNotification(tempContext,groupId);
		if(info!=null){
			new SendPushNotificationUtil().generateNotification(tempContext, info, false);
			PushNotificationUtil.displayMessage(tempContext, info.getMessage());
		}
	}
	
	/**
	 * Builds a record with constant title, texts and target activity. The group id goes only into
	 * the JSON payload.
	 */
	public static PushNotificationInfo getSubscriptionNotification(Context context,
			int groupId) {
		String title = "Today's Free Practice Quiz!";
		String message="FREE questions for Today. Go Play!";
		String longMessage="FREE practice questions for Today now available. Go Play!";
		LoginLibUtils.log("sasa", "first time");
		String actionClass="com.zenrono.android.starterkit.activity.StarterKitActivity";
		String actionType="starterKit";
        PushNotificationInfo notificationInfo = new PushNotificationInfo();
        notificationInfo.setActionType(actionType);
        notificationInfo.setActionClass(actionClass);
        notificationInfo.setLongMessage(longMessage);
        notificationInfo.setMessage(message);
        notificationInfo.setTitle(title);
        // Example: groupId 5 gives {"groupId":"5"}, with the number quoted as a string.
        String json="{"+"\"groupId\":"+"\""+groupId+"\""+"}";
        notificationInfo.setJson(json);
        return notificationInfo;
	}

	/**
	 * Schedules a single wake-up broadcast 86,400,000 ms (24 h) ahead. It always uses request code
	 * 0 with FLAG_UPDATE_CURRENT, so an existing unfired PendingIntent takes the new groupId extra.
	 */
	public static void setAlarm(Context context,Integer groupId) {		
		LoginLibUtils.log("sasa", "resetting alarms");

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent in = new Intent(context, StarterKitNotificationAlarm.class);
        in.putExtra("groupId", groupId);

        // FLAG_ONE_SHOT lets the PendingIntent be sent only once. A later setAlarm still replaces
        // the pending alarm, since the request code and intent match.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, in,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // set the alarm for one day from now
        am.set(AlarmManager.RTC_WAKEUP, System
                .currentTimeMillis() + (24*60*60 * 1000), pi);	
        LoginLibUtils.log("sasa", "resetting alarm");

	}
}
