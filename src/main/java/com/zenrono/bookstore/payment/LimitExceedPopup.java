/*
 * Shows a popup offering more paid content and makes sure a reminder alarm is scheduled for the
 * user's current group at most once per calendar day. The constructor tries that scheduling
 * straight away, and createView inflates the layout and wires its two buttons. The "no" button
 * dismisses the popup and repeats the scheduling attempt. The "yes" button dismisses it and opens
 * a PaymentDialog for the same group. Whether today's alarm is already set is kept in a per-group
 * preferences file under a key tied to the day of the year.
 */
package com.zenrono.bookstore.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.zenrono.bookstore.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class LimitExceedPopup extends GeneralPopup {

	private int				popupWidth		= 700;
	private int				popupHeight		= 800;

	public LimitExceedPopup(Context context) {
		super(context);
		// Runs before the user taps anything, so the reminder is scheduled as soon as the popup is
		// built unless today's flag for this group is already set.
		registerForNotification();
		setPopupWidthAndHeight(popupWidth, popupHeight);
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}

	private void setButtonView(View view) {
		View noBtn = view.findViewById(R.id.noBtn);
		View yesBtn = view.findViewById(R.id.yesBtn);
		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				registerForNotification();
			}
		});
		yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The group id comes back as an int and is turned into a string, because
				// PaymentDialog takes the group id as text.
				PaymentDialog paymentDialog = new PaymentDialog(context, LoginLibUtils.getGroupId(context) + "");
				paymentDialog.show();
				LoginLibUtils.trackPageView(context, "Starter Kit Payment Yes Clicked", false);
			}
		});

	}

	private void registerForNotification() {
		// This guard makes repeated calls on the same day (constructor, then "no" button) schedule
		// the alarm only once.
		if (!isUserRegisteredForNotification(context, LoginLibUtils.getGroupId(context))) {
			LoginLibUtils.log("sasa", "limit exceed no");
			try {
				// The alarm class lives in the reader module, so it is reached by reflection
				Class<?> alarmReceiver = Class.forName("com.zenrono.reader.pushnotifications.StarterKitNotificationAlarm");
				Class[] parameterTypes = { Context.class, Integer.class };
				Method method = alarmReceiver.getMethod("setAlarm", parameterTypes);
				Object[] args = { context, LoginLibUtils.getGroupId(context) };
				// A null receiver is passed because setAlarm is looked up as a static method
				// taking (Context, Integer); the int group id is autoboxed into the Integer
				// argument.
				method.invoke(null, args);
				// Reached only when the reflective call returns normally, so any failure caught
				// below leaves the flag unset and the next call tries again.
				putUserRegisteredForNotification(context, true, LoginLibUtils.getGroupId(context) + "");
				LoginLibUtils.trackPageView(context, "Starter Kit Later Clicked", false);
			} catch (ClassNotFoundException e) {
				LoginLibUtils.logException(e);
			} catch (IllegalArgumentException e) {
				LoginLibUtils.logException(e);
			} catch (NoSuchMethodException e) {
				LoginLibUtils.logException(e);
			} catch (IllegalAccessException e) {
				LoginLibUtils.logException(e);
			} catch (InvocationTargetException e) {
				LoginLibUtils.logException(e);
			}
		}
	}

	public static boolean isUserRegisteredForNotification(Context context, int groupId) {
		Context appContext = context.getApplicationContext();
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("starterKitStats_" + groupId, Context.MODE_PRIVATE);
		// The key ends with the day of the year (1 to 366), so a flag stored yesterday is not read
		// today; on day 45 this reads "registeredForNotification_45" and defaults to false.
		boolean isDone = sharedPreferences.getBoolean("registeredForNotification_" + new GregorianCalendar().get(Calendar.DAY_OF_YEAR), false);
		return isDone;
	}

	/**
	 * Takes the group id as a string, but "starterKitStats_" plus 12 or plus "12" gives the same
	 * file name, so this writes the file that isUserRegisteredForNotification reads.
	 */
	public static void putUserRegisteredForNotification(Context context, boolean isRegistered, String groupId) {
		Context appContext = context.getApplicationContext();
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("starterKitStats_" + groupId, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean("registeredForNotification_" + new GregorianCalendar().get(Calendar.DAY_OF_YEAR), isRegistered);
		// commit() writes synchronously, so a check made right after this call already sees the
		// new value.
		edit.commit();
	}

	@Override
	protected ViewGroup createView() {
		View view = View.inflate(context, R.layout.starter_kit_pay_for_more, null);
		setButtonView(view);
		return (ViewGroup) view;
	}
}
