/*
 * Turns a push-notification record into a shown system notification, picking between two paths by
 * platform level. generateNotification is the entry point: it does nothing unless the user is
 * registered for notifications, then either builds an expanded notification with a large icon and
 * action buttons, or fills a custom RemoteViews layout with an image or initial badge, title,
 * message and clock time. Both paths key the notification and its PendingIntents on one id taken
 * from the clock. Action buttons marked as dismiss open the clearing activity, and all others open
 * the main notification activity.
 */
package com.zenrono.reader.pushnotifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import com.zenrono.flashlib.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class SendPushNotificationUtil
{

	/**
	 * Four color resources for the initial badge, picked by the first letter's char code modulo 4
	 * in setProfileImage.
	 */
	private int[] initialColor =
	{
			R.color.color_1, R.color.color_2, R.color.color_3, R.color.color_4
	};

	/**
	 * Builds the expanded notification: content intent first, then text, large icon, action
	 * buttons and finally the posted notification. It needs a non-null action list on the record,
	 * and it fills an empty long message from the short one.
	 */
	@SuppressLint("InlinedApi")
	public void generateBiggerNotifications(PushNotificationInfo notificationInfo, Context context, boolean vibrate)
	{
		// Masking the clock to its low 28 bits keeps the id non-negative. The same id serves as
		// the notification id and as the request code of both PendingIntents.
		int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
		PendingIntent pIntent = setNotificationIntent(notificationInfo, context, iUniqueId);
		// Falls back to the short message so the big-text style is never empty. This changes the
		// passed record itself.
		if (notificationInfo.getLongMessage() == null || notificationInfo.getLongMessage().length() == 0)
			notificationInfo.setLongMessage(notificationInfo.getMessage());

		// Title, message and long message are parsed as HTML, so markup in them is rendered rather
		// than shown as raw tags.
		Notification.Builder builder
				= new Notification.Builder(context).setContentTitle(Html.fromHtml(notificationInfo.getTitle()))
						.setContentText(Html.fromHtml(notificationInfo.getMessage()))
						.setSmallIcon(R.drawable.notification_bar_icon).setContentIntent(pIntent).setAutoCancel(true)
						.setStyle(new Notification.BigTextStyle().bigText(Html.fromHtml(notificationInfo.getLongMessage())));

		try
		{
			// A non-empty image path is appended to a fixed host prefix and downloaded. The
			// decoded bitmap is scaled to the system large-icon size, and the stream closes
			// through try-with-resources.
			if (notificationInfo.getImagePath() != null && notificationInfo.getImagePath().length() > 0)
			{
				Resources res = context.getResources();
				int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
				int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
				try (InputStream image = new URL("http://images.example" + notificationInfo.getImagePath()).openStream())
				{
					Bitmap largeIcon = BitmapFactory.decodeStream(image);
					// a reply that is no image leaves the notification without a large icon
					if (largeIcon != null)
						builder.setLargeIcon(Bitmap.createScaledBitmap(largeIcon, width, height, false));
				}
			}
			else
			{
				// With no image path, the launcher icon is scaled to the same large-icon
				// dimensions.
				Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				Resources res = context.getResources();
				int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
				int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
				largeIcon = Bitmap.createScaledBitmap(largeIcon, width, height, false);
				builder.setLargeIcon(largeIcon);
			}
		}
		catch (MalformedURLException e)
		{
			// A bad URL or a failed download is only printed, so the notification is still posted,
			// just without a large icon.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		PendingIntent clearNotificationIntent = setClearNotificationIntent(notificationInfo, context, iUniqueId);

		// Buttons are added in list order. A dismiss action gets the clearing intent, and any
		// other action reuses the content intent, so it opens the same screen as tapping the
		// notification.
		if (notificationInfo.getActions().size() > 0)
		{
			for (int i = 0; i < notificationInfo.getActions().size(); i++)
			{
				if (notificationInfo.getActions().get(i).isDismissAction())
				{
					builder.addAction(notificationInfo.getActions().get(i).getImageResId(), notificationInfo
							.getActions().get(i).getActionText(), clearNotificationIntent);
					LoginLibUtils.log("clear", "intent");
				}
				else
					builder.addAction(notificationInfo.getActions().get(i).getImageResId(), notificationInfo
							.getActions().get(i).getActionText(), pIntent);
			}
		}
		Notification notification = builder.build();

		// Sound and vibration come from the system defaults and are added only when the caller
		// asks.
		if (vibrate)
		{
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager
				= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with the clock-derived id means two calls in the same millisecond would replace
		// each other; otherwise each call adds a new notification.
		notificationManager.notify(iUniqueId, notification);

	}

	/**
	 * Builds the intent that opens ClearNotificationActivity with the record and id as extras. Its
	 * target differs from the content intent, so the two PendingIntents stay distinct despite
	 * sharing a request code.
	 */
	private PendingIntent setClearNotificationIntent(PushNotificationInfo notificationInfo, Context context,
			int iUniqueId)
	{
		Intent notificationIntent = new Intent(context, ClearNotificationActivity.class);
		notificationIntent.putExtra("pushNotificationInfo", notificationInfo);
		notificationIntent.putExtra("iUniqueId", iUniqueId);
		PushNotificationActivity.setStatusOfNotificationIntent(context, iUniqueId, false);
		// SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target and removes
		// activities above it, instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent with this request code, so
		// the extras always come from this record.
		return PendingIntent.getActivity(context, iUniqueId, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Same construction as the clearing intent, but it targets PushNotificationActivity and serves
	 * as the tap action.
	 */
	private PendingIntent setNotificationIntent(PushNotificationInfo notificationInfo, Context context, int iUniqueId)
	{

		Intent notificationIntent = new Intent(context, PushNotificationActivity.class);
		notificationIntent.putExtra("pushNotificationInfo", notificationInfo);
		notificationIntent.putExtra("iUniqueId", iUniqueId);
		PushNotificationActivity.setStatusOfNotificationIntent(context, iUniqueId, false);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return PendingIntent.getActivity(context, iUniqueId, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	public void generateNotification(Context context, PushNotificationInfo notificationInfo, boolean vibrate)
	{
		LoginLibUtils.log("generate", "notification called");
		if (LoginLibUtils.isUserRegisteredForNotification(context))
		{
			// At API 16 and later the builder path is used. Older devices get the custom layout
			// below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				generateBiggerNotifications(notificationInfo, context, vibrate);
			}
			else
			{
				int icon = R.drawable.notification_bar_icon;// icon from resources
				long when = System.currentTimeMillis();// notification time
				NotificationManager notificationManager
						= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The legacy path fills a bare Notification by hand: custom view, icon, time,
				// auto-cancel, content intent and, if asked, sound and vibration.
				Notification notification = new Notification();

				// Adding RemoteView
				setRemoteView(context, notificationInfo, notification);

				if (notificationInfo != null)
				{
					notification.icon = icon;
					notification.when = when;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

					notification.contentIntent
							= setNotificationIntent(notificationInfo, context, iUniqueId);
					if (vibrate)
					{
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
					// A RuntimeException from posting is logged and swallowed, so the caller is
					// not interrupted.
					try
					{
						// now show the notification
						notificationManager.notify(iUniqueId, notification);
					}
					catch (RuntimeException e)
					{
						LoginLibUtils.logException(e);
					}

				}

			}
		}
	}

	/**
	 * Puts the title in the ticker, attaches the inflated layout as the content view, then fills
	 * the image slot and the three text fields.
	 */
	private void setRemoteView(Context context, PushNotificationInfo notificationInfo, Notification notification)
	{

		RemoteViews remoteView
				= new RemoteViews(context.getPackageName(), com.zenrono.bookstore.R.layout.notification_layout);
		notification.tickerText = notificationInfo.getTitle();
		notification.contentView = remoteView;
		// Adding Profile Image
		setProfileImage(remoteView, notificationInfo, context);

		// Adding Title, Text, Time
		String title = notificationInfo.getTitle();
		String message = notificationInfo.getMessage();
		setTitleText(remoteView, title, message, context);
	}

	private void setAppImage(RemoteViews remoteViews)
	{
		remoteViews.setImageViewResource(com.zenrono.bookstore.R.id.notificationImageView, R.drawable.ic_launcher);
	}

	/**
	 * Chooses in order: a downloaded image, then an uppercase initial on a colored background,
	 * then the launcher icon. Any failure is logged and leaves the image slot as it was.
	 */
	private void setProfileImage(RemoteViews remoteViews, PushNotificationInfo pushNotificationInfo, Context context)
	{
		try
		{
			if (pushNotificationInfo.getImagePath() != null && pushNotificationInfo.getImagePath().length() > 0)
			{
				try (InputStream image = new URL("http://images.example" + pushNotificationInfo.getImagePath()).openStream())
				{
					remoteViews.setBitmap(com.zenrono.bookstore.R.id.notificationImageView, "setImageBitmap",
							BitmapFactory.decodeStream(image));
				}
			}
			else if (pushNotificationInfo.getFirstLetter() != null
					&& pushNotificationInfo.getFirstLetter().length() > 0)
			{
				remoteViews.setTextViewText(com.zenrono.bookstore.R.id.notificationNameTextView, ""
						+ pushNotificationInfo.getFirstLetter().toUpperCase().charAt(0));

				char firstLetter = pushNotificationInfo.getFirstLetter().charAt(0);
				// Example: first letter 'A' has code 65, 65 % 4 = 1, so color_2 is used. Lowercase
				// codes differ by 32, which is a multiple of 4, so 'a' gets the same color.
				int tempColor = context.getResources().getColor(initialColor[firstLetter % 4]);

				remoteViews.setInt(com.zenrono.bookstore.R.id.notificationNameTextView, "setBackgroundColor",
						tempColor);
			}
			else
			{
				setAppImage(remoteViews);
			}
		}
		catch (MalformedURLException e)
		{
			LoginLibUtils.logException(e);
		}
		catch (IOException e)
		{
			LoginLibUtils.logException(e);
		}
		catch (RuntimeException e)
		{
			LoginLibUtils.logException(e);
		}
	}

	/**
	 * Time is the current moment in the device's 12- or 24-hour format. Title and message are
	 * rendered as HTML, as on the builder path.
	 */
	private void setTitleText(RemoteViews remoteViews, String title, String message, Context context)
	{
		remoteViews.setTextViewText(com.zenrono.bookstore.R.id.notificationTitleTxt, Html.fromHtml(title));
		remoteViews.setTextViewText(com.zenrono.bookstore.R.id.notificationMessageTxt, Html.fromHtml(message));
		Date date = new Date();

		DateFormat dateFormat
				= android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());

		remoteViews.setTextViewText(com.zenrono.bookstore.R.id.notificationTimeTxt, dateFormat.format(date) + "");

	}

}
