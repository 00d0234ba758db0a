/*
 * Adds plays to a per-group, per-day counter in shared preferences, and counts the correctly
 * answered questions in a list.
 */
package com.zenrono.android.starterkit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrono.android.starterkit.to.StarterKitQuestionTO;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Starter-kit helpers. Plays are counted per group and day in the "starterKitStats_" preferences
 * that LimitExceedPopup also keeps its flags in.
 */
public class StarterKitUtils {

	public static void updateCounter(Context context, String groupId, int count) {
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(
				"starterKitStats_" + groupId, Context.MODE_PRIVATE);
		// The key holds only the day of the year (1 to 366) from a calendar in the device's
		// default time zone, so each day, e.g. playCount_45, gets its own counter.
		String key = "playCount_" + new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The stored total is read with a default of 0 and count is added to it, so a negative
		// count lowers the total.
		editor.putInt(key, sharedPreferences.getInt(key, 0) + count);
		editor.commit();
	}

	public static int getScore(List<? extends StarterKitQuestionTO> questionList) {
		int score = 0;
		// Counts questions whose userAnswer equals answer, so an unanswered question (userAnswer
		// -1) does not count; an empty list gives 0.
		for (StarterKitQuestionTO questionTO : questionList) {
			if (questionTO.isAnsweredCorrectly())
				score++;
		}
		return score;
	}
}
