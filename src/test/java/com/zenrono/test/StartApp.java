/*
 * Launches the app from its launcher intent and, for up to ten screens, prints each screen's
 * class, title and visible texts. Views whose text matches entries of the taps property are tapped
 * in order, and then the next activity the screen starts is followed. The run stops when no new
 * screen appears within five seconds.
 */
package com.zenrono.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user would: the manifest's launcher activity against the course server
 * stand-in, then each screen it opens, printing each screen's visible texts. -Dtaps="A,B" taps
 * the views showing those texts, in turn, on the screens that show them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Screens.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Screens.start(launch);
		// With no property set, split returns one empty entry, which the length check below treats
		// as no tap.
		String[] taps = System.getProperty("taps", "").split(",");
		int tap = 0;
		for (int step = 0; step < 10 && screen != null; step++) {
			System.out.println("== " + screen.getClass().getSimpleName() + " " + screen.getTitle());
			// A condition that is already true makes waitFor idle the main looper once before the
			// texts are read.
			Screens.waitFor(() -> true);
			for (String text : Screens.texts(screen))
				System.out.println("   " + text);
			// The tap index carries across screens, so a text not found here is tried again on
			// later screens.
			while (tap < taps.length && taps[tap].length() > 0 && tapText(screen.getWindow().getDecorView(), taps[tap])) {
				System.out.println("-> tap " + taps[tap++]);
				Screens.waitFor(() -> true);
			}
			screen = following(screen);
		}
	}

	/**
	 * Polls for up to five seconds for an activity started by the screen; null ends the walk.
	 */
	private static Activity following(Activity screen) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			Screens.waitFor(() -> true);
			Intent intent = shadowOf(screen).getNextStartedActivity();
			if (intent != null)
				return Screens.start(intent);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	private static boolean tapText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return false;
		// Matching ignores case and taps the first visible match in depth-first order; hidden
		// subtrees are skipped entirely.
		if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
			view.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapText(((ViewGroup) view).getChildAt(i), text))
					return true;
			}
		}
		return false;
	}
}
