package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenrono.bookstore.BookSplashActivity;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.registration.GSStoreGetStartedActivity;
import com.zenrono.loginlibrary.login.PostLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher opens the store intro on a fresh install, the course home for a stored user, the
 * library after an account user's new login (the intro when it fails).
 */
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
		Screens.register("start");
		Activity splash = Robolectric.buildActivity(BookSplashActivity.class).setup().get();
		Activity home = Screens.next(splash);
		assertTrue(home instanceof PostLoginActivity);
		assertEquals("GK Hindi Quiz", home.getTitle().toString());
	}

	@Test
	public void accountUserLogsInAgainAndOpensLibrary() {
		String email = Screens.signUp("Kiran", false);
		Activity splash = Robolectric.buildActivity(BookSplashActivity.class).setup().get();
		Intent[] library = new Intent[1];
		Screens.waitFor(() -> (library[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(DrawerContainerActivity.class.getName(), library[0].getComponent().getClassName());
		Screens.waitFor(() -> Screens.server().users.get(email).groups.contains(3719));
		Screens.server().users.get(email).password = "changed";
		assertTrue(Screens.next(Robolectric.buildActivity(BookSplashActivity.class).setup().get())
				instanceof GSStoreGetStartedActivity);
	}
}
