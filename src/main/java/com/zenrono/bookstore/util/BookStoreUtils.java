/*
 * Static helpers that gate course access behind sign-in and subscription dialogs. The subscription
 * dialog's Yes button calls subscribeCourse, which checks the stored login data and either starts
 * a background subscribe request or falls back to the registration dialog. That dialog's Yes
 * button opens the signup screen and finishes the current activity. Each dialog shown and each Yes
 * click is reported through LoginLibUtils tracking. Because startIntroSignupActivity casts the
 * context to Activity, the popups that can reach it need an Activity as context, or the cast
 * throws.
 */
package com.zenrono.bookstore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zenrono.bookstore.GSSignupActivity;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.payment.LimitExceedPopup;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.LoginTo;

/**
 * Contains the static methods which are widely used
 * 
 *
 */

public class BookStoreUtils {
	/**
	 * Used to show login required pop-up
	 * 
	 * @param context
	 */
	public static void showRegistrationPopup(final Context context) {
		LoginLibUtils.trackPageView(context, "Registration Popup Shown", true);
		// The dialog is built with create() and its buttons are attached before show(); No only
		// dismisses, while Yes leads on to signup.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Register First.");
		alertDialog.setMessage("To access the course, please Register First.");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Signup finishes the calling activity, and the click is tracked after the
						// new screen has been requested.
						startIntroSignupActivity(context);
						LoginLibUtils.trackPageView(context, "Registration Popup Shown_Ok Clicked", true);
					}
				});
		alertDialog.show();
	}

	/**
	 * Used to show subscription required pop-up
	 * 
	 * @param context
	 */
	public static void showSubscriptionPopup(final Context context,
			final LibraryBook item, final Boolean subscribe) {
		LoginLibUtils.trackPageView(context, "Subscribe Popup Shown", true);
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Subscribe First.");
		alertDialog.setMessage("To access the course, please subscribe First.");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LoginLibUtils.trackPageView(context, "Subscribe Popup Shown_Ok Clicked", true);
						// The item is marked subscribed right after the request is started,
						// without waiting for a server reply.
						subscribeCourse(context, item);
						// a user who is not signed in only gets the registration popup
						if (LoginTask.getBookStoreUserLoginData(context).getUserName().length() > 0)
							item.setUserSubscribed(true);
					}
				});
		alertDialog.show();
	}

	/**
	 * Used to subscribe course
	 * 
	 * @param context
	 */
	public static void subscribeCourse(final Context context, LibraryBook item) {
		UserLoginData bookStoreUser = LoginTask
				.getBookStoreUserLoginData(context);
		// An empty user name counts as signed out, the same as missing login data.
		if (bookStoreUser != null && bookStoreUser.getUserName().length() > 0) {

			LoginLibUtils.trackEvent(context, "CourseDetailActivity",
					"Course Subscibed", "", 1l);
			Toast.makeText(context, "Course added to library!",
					Toast.LENGTH_SHORT).show();
			// The toast above is shown before this request is even sent, so it does not confirm a
			// server result; credentials come from the login library's stored data, not from
			// bookStoreUser.
			LoginTo mUserData = LoginLibUtils.getUserData(context);
			new SubscribeUserToCourseUtil(mUserData.getUsername(),
					mUserData.getPassword(), "" + item.getGroupId(), true,
					context).execute();
		} else {
			showRegistrationPopup(context);
		}
	}

	private static void startIntroSignupActivity(Context context) {
		// The signup screen gets the extra turnToPage set to 3, and the caller is finished so Back
		// does not return to it.
		Intent postSplashIntent = new Intent(context, GSSignupActivity.class);
		postSplashIntent.putExtra("turnToPage", 3);
		context.startActivity(postSplashIntent);
		((Activity) context).finish();
	}

	/**
	 * Unlike the other popups, no tracking event is sent here.
	 */
	public static void showPaymentPopup(Context context) {
		LimitExceedPopup limitExceedPopup = new LimitExceedPopup(context);
		limitExceedPopup.show();
	}
}
