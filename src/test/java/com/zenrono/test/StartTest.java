package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zenrono.bookstore.BookSplashActivity;
import com.zenrono.bookstore.registration.GSStoreGetStartedActivity;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.login.RegisterLoginTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher opens the store intro on a fresh install, the course home for a stored user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallShowsStoreIntroOnce() throws Exception {
		Screens.server();
		Activity splash = Robolectric.buildActivity(BookSplashActivity.class).setup().get();
		Activity intro = Screens.next(splash);
		assertTrue(intro instanceof GSStoreGetStartedActivity);
		assertTrue(Screens.texts(intro).containsAll(java.util.Arrays.asList("Sign in", "Sign up", "Facebook")));
		Thread.sleep(2500);
		Screens.waitFor(() -> true);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void storedUserOpensCourseHome() {
		Screens.server();
		Activity splash = Robolectric.buildActivity(BookSplashActivity.class).get();
		boolean[] registered = new boolean[1];
		new RegisterLoginTask("3719", splash) {
			@Override
			protected void authenticationCompleted() {
				registered[0] = true;
			}
		}.execute();
		Screens.waitFor(() -> registered[0]);
		splash = Robolectric.buildActivity(BookSplashActivity.class).setup().get();
		Activity home = Screens.next(splash);
		assertTrue(home instanceof PostLoginActivity);
		assertEquals("GK Hindi Quiz", home.getTitle().toString());
	}
}
