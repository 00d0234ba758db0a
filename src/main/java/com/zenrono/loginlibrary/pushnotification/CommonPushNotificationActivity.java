/*
 * Subclasses implement the three abstract steps, while the static getters and setters read and
 * write three booleans in the pushNotificationFlags preferences file. Other screens read these
 * flags, as PostLoginActivity does for subscribe and showNotification. A flag that was never set
 * reads as false.
 */
package com.zenrono.loginlibrary.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Base of the notification tap target. The flags say what the next screen of the app should open
 * for a tapped notification; they are kept in SharedPreferences so they outlive this Activity.
 */
public abstract class CommonPushNotificationActivity extends Activity {

	protected Intent intent;

	protected abstract void initiatePurchase(String productId, String groupId, String projectId);

	protected abstract void startApplication();

	protected abstract void closeActivity();

	public static boolean getSubscribeNotification(Context context) {
		return getFlag(context, "subscribe");
	}

	public static void putSubscribeNotification(Context context, boolean value) {
		putFlag(context, "subscribe", value);
	}

	public static boolean getRegisterNotification(Context context) {
		return getFlag(context, "register");
	}

	public static void putRegisterNotification(Context context, boolean value) {
		putFlag(context, "register", value);
	}

	public static boolean getshowNotification(Context context) {
		return getFlag(context, "showNotification");
	}

	public static void putshowNotification(Context context, boolean value) {
		putFlag(context, "showNotification", value);
	}

	/**
	 * Uses the application context, so every caller reaches the same file whatever Context it
	 * passes; a missing key gives false.
	 */
	private static boolean getFlag(Context context, String key) {
		return context.getApplicationContext().getSharedPreferences("pushNotificationFlags", Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}

	private static void putFlag(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = context.getApplicationContext()
				.getSharedPreferences("pushNotificationFlags", Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		// commit writes synchronously, so a screen started right after sees the new value.
		editor.commit();
	}
}
