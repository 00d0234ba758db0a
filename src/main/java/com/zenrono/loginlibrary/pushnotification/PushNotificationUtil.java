package com.zenrono.loginlibrary.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the tapped notification's target (actionClass and json) until the started app opens it,
 * and tells a showing screen that a notification arrived.
 */
public class PushNotificationUtil {

	private static final String DISPLAY_MESSAGE_ACTION = "com.zenrono.loginlibrary.pushnotification.DISPLAY_MESSAGE";

	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}

	public static void putPushNotificationInfo(Context context, PushNotificationInfo pushNotificationInfo) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString("actionType", pushNotificationInfo.getActionType());
		editor.putString("actionClass", pushNotificationInfo.getActionClass());
		editor.putString("json", pushNotificationInfo.getJson());
		editor.commit();
	}

	/**
	 * Returns the stored info, or null when there is none, and forgets it so it is opened once.
	 */
	public static PushNotificationInfo getPushNotificationInfo(Context context) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences.getString("actionClass", null) == null)
			return null;
		PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();
		pushNotificationInfo.setActionType(sharedPreferences.getString("actionType", null));
		pushNotificationInfo.setActionClass(sharedPreferences.getString("actionClass", null));
		pushNotificationInfo.setJson(sharedPreferences.getString("json", null));
		sharedPreferences.edit().clear().commit();
		return pushNotificationInfo;
	}

	/**
	 * Opens the stored target with the extra "pushNotificationJson", once; the app's first screen
	 * calls it.
	 */
	public static void openPushNotificationInfo(Activity activity) {
		PushNotificationInfo pushNotificationInfo = getPushNotificationInfo(activity);
		if (pushNotificationInfo != null) {
			Intent intent = new Intent();
			intent.setClassName(activity, pushNotificationInfo.getActionClass());
			intent.putExtra("pushNotificationJson", pushNotificationInfo.getJson());
			activity.startActivity(intent);
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences("pushNotificationInfo", Context.MODE_PRIVATE);
	}
}
