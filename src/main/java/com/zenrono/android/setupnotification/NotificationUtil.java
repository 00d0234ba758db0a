/*
 * Keeps two static notification lists, the group's and the mini store's, each with a flag saying
 * whether it holds more entries than were last seen. The first constructor starts a load and, only
 * on success, replaces the matching list, recomputes its flag and sends its broadcast, so
 * receivers read the static fields after the broadcast. The second stores one list's current size
 * as its seen count.
 */
package com.zenrono.android.setupnotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Holds the loaded notification lists. new NotificationUtil(context, isMiniStore) reloads one list,
 * flags it as new when it holds more than were seen, and broadcasts "NOTIFICATION_RECEIVED" or
 * "NOTIFICATION_RECEIVED_MINISTORE"; new NotificationUtil(isMiniStore, context) marks it seen.
 */
public class NotificationUtil {

	public static ArrayList<BankPowerNotification> notificationList = new ArrayList<BankPowerNotification>();
	public static ArrayList<BankPowerNotification> miniStoreNotificationList = new ArrayList<BankPowerNotification>();
	public static boolean newNotificationAvailable;
	public static boolean newMiniStoreNotificationAvailable;

	public NotificationUtil(final Context context, final boolean isMiniStore) {
		new GetNotificationsTask(context, isMiniStore) {
			@Override
			public void postSuccessful() {
				// Compares counts only: with 5 seen and 6 loaded the list is new, but if one
				// notification was swapped for another the count stays 5 and nothing is flagged.
				boolean isNew = notifications.size() > getSeenCount(context, isMiniStore);
				if (isMiniStore) {
					// The list is replaced by the task's own list, not copied.
					miniStoreNotificationList = notifications;
					newMiniStoreNotificationAvailable = isNew;
					context.sendBroadcast(new Intent("NOTIFICATION_RECEIVED_MINISTORE"));
				} else {
					notificationList = notifications;
					newNotificationAvailable = isNew;
					context.sendBroadcast(new Intent("NOTIFICATION_RECEIVED"));
				}
			}

			@Override
			public void postFailed() {
			}
		}.execute();
	}

	/**
	 * "seen" + isMiniStore gives the keys "seentrue" and "seenfalse", so each list keeps its own
	 * count; commit writes synchronously.
	 */
	public NotificationUtil(boolean isMiniStore, Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt("seen" + isMiniStore, isMiniStore ? miniStoreNotificationList.size() : notificationList.size());
		editor.commit();
	}

	private static int getSeenCount(Context context, boolean isMiniStore) {
		return getPreferences(context).getInt("seen" + isMiniStore, 0);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences("notifications", Context.MODE_PRIVATE);
	}
}
