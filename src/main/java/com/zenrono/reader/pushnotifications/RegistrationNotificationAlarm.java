/*
 * Runs the same two-step reminder scheme as GetStartedNotificationAlarm, but keeps its counter and
 * texts in the "register" preference file. A reminder is shown only when no non-empty user name is
 * stored; there is no login-API check. onReceive checks that the counter is below 2 before asking
 * getRegisterNotification, which picks the first or second set of texts and advances the counter.
 * On the first reminder it also schedules this receiver again a day later. The other static
 * helpers keep a load flag shared with GetStartedNotificationAlarm and an alarm flag in a file of
 * its own.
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

public class RegistrationNotificationAlarm extends BroadcastReceiver{

	
	@Override
	public void onReceive(Context context, Intent intent) {

		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		final Context tempContext = context.getApplicationContext();
		LoginLibUtils.log("signup later", "event received");
		// Only the user name decides here: null data, a null name or an empty name lets a reminder
		// through.
		if (userLoginData == null || userLoginData.getUserName() == null
				|| userLoginData.getUserName().length() == 0)
		{
			// This guard and the null return in getRegisterNotification both stop at a count of 2,
			// so a third alarm produces nothing.
			if(getRegisterNotificationShownCount(tempContext) < 2)
			{
				PushNotificationInfo pushNotificationInfo = getRegisterNotification(tempContext);
				if (pushNotificationInfo != null)
				{
					new SendPushNotificationUtil().generateNotification(tempContext, pushNotificationInfo, false);
					PushNotificationUtil.displayMessage(context, pushNotificationInfo.getMessage());
					JSONObject jsonObject = new JSONObject();
					
					try {
						// Tagged "register" so these shown events differ from the "getStarted"
						// ones.
						jsonObject.put("type", "register");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MixpanelUtil.trackMixpanelEvent(context, "Notification Shown", jsonObject, false);
				}
			}
			
		}
	}

	/**
	 * The counter lives in the "register" file, separate from the "getStarted" counter, so the two
	 * reminder series advance independently. An absent key reads as 0.
	 */
	public static int getRegisterNotificationShownCount(Context context) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"register", Context.MODE_PRIVATE);
		return sp.getInt("count", 0);
	}

	public static void putRegisterNotificationShownCount(Context context,
			int count) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"register", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("count", count);
		ed.commit();
	}

	/**
	 * Targets this receiver rather than GetStartedNotificationAlarm, so the two classes' pending
	 * intents differ by component even though both use request code 0. It fires once, one day
	 * (86,400,000 ms) later, waking the device.
	 */
	@SuppressWarnings("deprecation")
	public static void resetAlarmForSecondRegistration(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, RegistrationNotificationAlarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_ONE_SHOT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS,
				pi);
	}

	/**
	 * Trace: count 0 returns the "...1" texts, stores 1 and sets the next-day alarm. Count 1
	 * returns the "...2" texts and stores 2. Anything else returns null. Saved texts replace the
	 * REGISTER_* defaults only when putRegisterNotification has stored them under the same index.
	 */
	private static PushNotificationInfo getRegisterNotification(Context context) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"register", Context.MODE_PRIVATE);
		int notificationCount = getRegisterNotificationShownCount(context);
		String message;
		String title;
		String longMessage;
		String action;
		if (notificationCount == 0) {
			message = sp.getString("message1",
					LoginLibConstants.REGISTER_FIRST_NOTIFICATION_MESSAGE);
			title = sp.getString("title1",
					LoginLibConstants.REGISTER_FIRST_NOTIFICATION_TITLE);
			longMessage = sp.getString("longMessage1",
					LoginLibConstants.REGISTER_FIRST_NOTIFICATION_LONG_MESSAGE);
			putRegisterNotificationShownCount(context, 1);
			resetAlarmForSecondRegistration(context);
		} else if (notificationCount == 1) {
			message = sp.getString("message2",
					LoginLibConstants.REGISTER_SECOND_NOTIFICATION_MESSAGE);
			title = sp.getString("title2",
					LoginLibConstants.REGISTER_SECOND_NOTIFICATION_TITLE);
			longMessage = sp.getString("longMessage2",
					LoginLibConstants.REGISTER_SECOND_NOTIFICATION_LONG_MESSAGE);
			putRegisterNotificationShownCount(context, 2);
		} else {
			return null;
		}
		// Action type "register" sends a tap to PushNotificationActivity's registration route.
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
		registerNotificationAction.setActionText("Register");
		// Icons come from the flashlib resources imported here, whereas
		// GetStartedNotificationAlarm takes its start icon from the app's own R.
		registerNotificationAction.setImageResId(R.drawable.register);

		PushNotificationAction notInterestedNotificationAction = new PushNotificationAction();
		notInterestedNotificationAction.setActionClass("");
		notInterestedNotificationAction.setImageResId(R.drawable.later);
		notInterestedNotificationAction.setActionText("Later");
		notInterestedNotificationAction.setDismissAction(true);
		
		// "Later" goes first in the list, then "Register"; only "Later" is marked as a dismiss
		// action.
		pushNotificationActions.add(notInterestedNotificationAction);
		pushNotificationActions.add(registerNotificationAction);
		return notification;
	}

	/**
	 * Writes texts under keys ending in i. i = 1 overrides the first reminder and i = 2 the
	 * second; other values are never read.
	 */
	public static void putRegisterNotification(Context context,
			PushNotificationInfo pushNotificationInfo, int i) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"register", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("title" + i, pushNotificationInfo.getTitle());
		ed.putString("message" + i, pushNotificationInfo.getMessage());
		ed.putString("longMessage" + i, pushNotificationInfo.getLongMessage());
		ed.commit();
	}

	/**
	 * Uses the same "loadNotificationRun" file and "value" key as GetStartedNotificationAlarm, so
	 * a value set through either class is seen by both. It defaults to false.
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
	 * Flag in the "alarm" file, false by default and separate from GetStartedNotificationAlarm's
	 * "getStartedAlarm" flag.
	 */
	public static boolean isRegistrationAlarmSet(Context context) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"alarm", Context.MODE_PRIVATE);
		return sp.getBoolean("value", false);
	}

	public static void putRegistrationAlarmStatus(Context context, boolean value) {
		Context tempContext = context.getApplicationContext();
		SharedPreferences sp = tempContext.getSharedPreferences(
				"alarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("value", value);
		ed.commit();
	}
	
}
