/*
 * Checks first launch against the stub server. The get-started splash leads to
 * GSGetStartedActivity, whose button registers this device's user into group 3719 and opens
 * PostLoginActivity. ReaderSplashActivity reaches the course home without the button.
 * assertCourseHome waits for the side list and checks the title and the category order, and the
 * offline test expects just a toast.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.gradestack.android.gkhindi.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.registration.GSGetStartedActivity;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.reader.pdf.ReaderGetStartedSplashActivity;
import com.zenrono.reader.pdf.ReaderSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Get started registers this device's user and opens the course home. */
@RunWith(RobolectricTestRunner.class)
public class GetStartedTest {

	@Test
	public void getStartedRegistersAndOpensCourseHome() {
		Screens.server();
		Activity splash = Robolectric.buildActivity(ReaderGetStartedSplashActivity.class).setup().get();
		Activity getStarted = Screens.next(splash);
		assertTrue(getStarted instanceof GSGetStartedActivity);
		getStarted.findViewById(R.id.openGradestackBtn).performClick();
		Activity home = Screens.next(getStarted);
		assertTrue(home instanceof PostLoginActivity);
		String userName = LoginTask.getBookStoreUserLoginData(home).getUserName();
		// The registered user must be subscribed on the server to group 3719, the course this app
		// opens.
		assertTrue(Screens.server().users.get(userName).groups.contains(3719));
		assertCourseHome(home);
	}

	@Test
	public void splashRegistersWithoutTheButton() {
		Screens.server();
		Activity splash = Robolectric.buildActivity(ReaderSplashActivity.class).setup().get();
		// Here the splash registers by itself, and the next screen is already the course home.
		assertCourseHome(Screens.next(splash));
	}

	@Test
	public void offlineGetStartedShowsToast() {
		Screens.server();
		Activity getStarted = Robolectric.buildActivity(GSGetStartedActivity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info is how the test makes the device look offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		getStarted.findViewById(R.id.openGradestackBtn).performClick();
		assertEquals("Please connect to internet for getting started.", ShadowToast.getTextOfLatestToast());
	}

	private static void assertCourseHome(Activity home) {
		// The side list may not exist at once, so the helper waits for it before reading.
		Screens.waitFor(() -> home.findViewById(R.id.leaderboarSideListView) != null);
		ListView categories = (ListView) home.findViewById(R.id.leaderboarSideListView);
		assertEquals("GK Hindi Quiz", home.getTitle().toString());
		// Category rows follow the course order: History comes first and Current Affairs fourth.
		assertEquals("Current Affairs", ((CourseCategory) categories.getAdapter().getItem(3)).getName());
		assertEquals("History", ((CourseCategory) categories.getAdapter().getItem(0)).getName());
	}
}
