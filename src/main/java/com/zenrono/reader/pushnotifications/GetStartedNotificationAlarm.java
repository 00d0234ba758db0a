/*
 * Posts up to two reminder notifications urging a user to register. A reminder is sent when no
 * non-empty user name is stored, or when the new-API login check fails. Each time the alarm
 * broadcast arrives, onReceive asks getRegisterNotification for the next reminder. That method
 * reads a counter in the "getStarted" preferences and picks the first or second set of texts,
 * using saved overrides or built-in defaults. It then advances the counter and, for the first
 * reminder only, schedules this same receiver to fire again a day later. Once the counter reaches
 * 2, nothing more is built.
 */
package com.zenrono.reader.pushnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.gradestack.android.gkhindi.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.loginlibrary.util.MixpanelUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStartedNotificationAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The user data is read first so the check below can short-circuit. A null object, a null
		// name or an empty name all count as not signed up, and so does a failed new-API login
		// check even when a name exists.
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		final Context tempContext = context.getApplicationContext();
		LoginLibUtils.log("event", "receivedss" + (userLoginData != null ? userLoginData.getUserName() : null));
		if (userLoginData == null || userLoginData.getUserName() == null || userLoginData.getUserName().length() <= 0 ||  !LoginLibUtils.isLoggedInWithNewApi(context))
		{
			LoginLibUtils.log("event", "received in if");
			PushNotificationInfo pushNotificationInfo = getRegisterNotification(tempContext);
			// Null means both reminders have already been used, so nothing is shown or tracked.
			if (pushNotificationInfo != null)
			{
				LoginLibUtils.log("event", "received in second if");
				new SendPushNotificationUtil().generateNotification(tempContext, pushNotificationInfo, false);
				PushNotificationUtil.displayMessage(context, pushNotificationInfo.getMessage());
				
				// The analytics payload carries only the type "getStarted", which keeps these
				// shown events apart from the "register" ones sent by
				// RegistrationNotificationAlarm.
				JSONObject jsonObject = new JSONObject();
				
				try {
					jsonObject.put("type", "getStarted");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MixpanelUtil.trackMixpanelEvent(context, "Notification Shown", jsonObject, false);
			}
		}
	}
	
	/**
	 * Counts the reminders already built: 0 before any, 1 after the first and 2 after the second.
	 * A missing key reads as 0.
	 */
	public static int getRegisterNotificationShownCount(Context context) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"getStarted", Context.MODE_PRIVATE);
		return sp.getInt("count", 0);
	}

	public static void putRegisterNotificationShownCount(Context context,
			int count) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"getStarted", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("count", count);
		ed.commit();
	}

	/**
	 * Schedules a one-shot broadcast back to this receiver one day (86,400,000 ms) from now in
	 * wall-clock time, waking the device if it is asleep. With set(), newer platform versions may
	 * deliver it somewhat late.
	 */
	@SuppressWarnings("deprecation")
	public static void resetAlarmForSecondRegistration(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, GetStartedNotificationAlarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_ONE_SHOT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS,
				pi);
	}

	/**
	 * Trace: count 0 gives the "message1", "title1" and "longMessage1" texts, writes 1 and
	 * schedules the next-day alarm. Count 1 gives the "...2" texts and writes 2 without
	 * scheduling. Any other count returns null. The counter advances before the caller shows
	 * anything.
	 */
	private static PushNotificationInfo getRegisterNotification(Context context) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"getStarted", Context.MODE_PRIVATE);
		int notificationCount = getRegisterNotificationShownCount(context);
		String message;
		String title;
		String longMessage;
		String action;
		if (notificationCount == 0) {
			message = sp.getString("message1",
					LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_MESSAGE);
			title = sp.getString("title1",
					LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_TITLE);
			longMessage = sp.getString("longMessage1",
					LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_LONG_MESSAGE);
			putRegisterNotificationShownCount(context, 1);
			resetAlarmForSecondRegistration(context);
		} else if (notificationCount == 1) {
			message = sp.getString("message2",
					LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_MESSAGE);
			title = sp.getString("title2",
					LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_TITLE);
			longMessage = sp.getString("longMessage2",
					LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_LONG_MESSAGE);
			putRegisterNotificationShownCount(context, 2);
		} else {
			return null;
		}
		// Both reminders carry action type "register", which PushNotificationActivity routes to
		// the registration page of the splash screen.
		action = "register";

		PushNotificationInfo notification = new PushNotificationInfo();
		notification.setActionType(action);
		notification.setLongMessage(longMessage);
		notification.setMessage(message);
		notification.setTitle(title);
		ArrayList<PushNotificationAction> pushNotificationActions = notification
				.getActions();

		PushNotificationAction registerNotificationAction = new PushNotificationAction();
		registerNotificationAction.setActionClass("");
		registerNotificationAction.setActionText("Start Learning!");
		registerNotificationAction.setImageResId(R.drawable.get_started_notification_btn_icon);

		PushNotificationAction notInterestedNotificationAction = new PushNotificationAction();
		notInterestedNotificationAction.setActionClass("");
		notInterestedNotificationAction.setImageResId(com.zenrono.flashlib.R.drawable.later);
		notInterestedNotificationAction.setActionText("Later");
		notInterestedNotificationAction.setDismissAction(true);
		
		// "Later" is added before "Start Learning!", so it sits first in the action list, and it
		// is the only action marked with the dismiss flag.
		pushNotificationActions.add(notInterestedNotificationAction);
		pushNotificationActions.add(registerNotificationAction);
		return notification;
	}

	/**
	 * Stores replacement texts under keys suffixed with i. Only i equal to 1 or 2 is read back by
	 * getRegisterNotification; for example, i = 2 sets "title2", "message2" and "longMessage2" for
	 * the second reminder.
	 */
	public static void putRegisterNotification(Context context,
			PushNotificationInfo pushNotificationInfo, int i) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"getStarted", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("title" + i, pushNotificationInfo.getTitle());
		ed.putString("message" + i, pushNotificationInfo.getMessage());
		ed.putString("longMessage" + i, pushNotificationInfo.getLongMessage());
		ed.commit();
	}

	/**
	 * Reads the "value" flag in the "loadNotificationRun" file, which is false when never written.
	 * RegistrationNotificationAlarm uses the same file and key, so both classes share this one
	 * flag.
	 */
	public static boolean isLoadNotificationRun(Context context) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"loadNotificationRun", Context.MODE_PRIVATE);
		return sp.getBoolean("value", false);
	}

	public static void putLoadNotificationRun(Context context, boolean value) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"loadNotificationRun", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("value", value);
		ed.commit();
	}
	
	/**
	 * Kept in its own "getStartedAlarm" file and false by default, separate from the "alarm" file
	 * RegistrationNotificationAlarm uses.
	 */
	public static boolean isRegistrationAlarmSet(Context context) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"getStartedAlarm", Context.MODE_PRIVATE);
		return sp.getBoolean("value", false);
	}

	public static void putRegistrationAlarmStatus(Context context, boolean value) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"getStartedAlarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("value", value);
		ed.commit();
	}
}
