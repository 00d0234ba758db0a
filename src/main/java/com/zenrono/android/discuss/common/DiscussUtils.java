/*
 * Keeps a per-course, per-hour count of asked questions in SharedPreferences, and starts frame
 * animations on views. setQuestionAskedCount increments and returns the count for the current
 * hour. getQuestionAskedCount reads that count and wipes the course's stored counts whenever the
 * current hour has none.
 */
package com.zenrono.android.discuss.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DiscussUtils {
	/**
	 * The view's background must be an AnimationDrawable or the cast throws; start is posted to
	 * the view's message queue, and a null background is skipped.
	 */
	public static void setProgressAnimation(View view) {
		final AnimationDrawable mailAnimation = (AnimationDrawable) view.getBackground();
		view.post(new Runnable() {
			public void run() {
				if (mailAnimation != null) {
					mailAnimation.start();
				}
			}
		});
	}
	
	public static int getQuestionAskedCount(Context context, String courseId) {
		Context CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences("questionCount_" + courseId,
				Context.MODE_PRIVATE);
		GregorianCalendar calendar = new GregorianCalendar();

		// counts are keyed by "hourOfDay_dayOfYear", so they reset every hour
		int questionCount = prefs.getInt(calendar.get(Calendar.HOUR_OF_DAY) + "_"
				+ calendar.get(Calendar.DAY_OF_YEAR), 0);

		// A zero means this hour has no entry yet, so every key in the course's file from earlier
		// hours is cleared, which stops the file from growing.
		if (questionCount == 0) {
			SharedPreferences.Editor ed = prefs.edit();
			ed.clear();
			ed.commit();
		}

		LoginLibUtils.log("questionCountinget", questionCount + "q");
		return questionCount;
	}

	public static int setQuestionAskedCount(Context context, String courseId) {
		Context CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences("questionCount_" + courseId,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		GregorianCalendar calendar = new GregorianCalendar();

		// Example: at 14:xx on day 45 the key is "14_45", so a stored 2 becomes 3, is written with
		// commit and is returned.
		int questionCount = prefs.getInt(calendar.get(Calendar.HOUR_OF_DAY) + "_"
				+ calendar.get(Calendar.DAY_OF_YEAR), 0);
		edit.putInt(calendar.get(Calendar.HOUR_OF_DAY) + "_" + calendar.get(Calendar.DAY_OF_YEAR),
				++questionCount);
		edit.commit();
		LoginLibUtils.log("questionCount", questionCount + "q");
		return questionCount;
	}
}
