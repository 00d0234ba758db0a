/*
 * Tests the library side of DrawerContainerActivity against the stub server. It covers the My
 * Courses rows, swipe to unsubscribe with undo, long-press re-sync, and the drawer's profile,
 * settings and feedback rows. signIn and open are the shared setup, and HomeTest uses them too.
 * Each step waits on the server's user record or the list adapter, since the app works through
 * background tasks.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.bookstore.SettingsActivity;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.util.SubscribeUserToCourseUtil;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.stub.StoreRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** The library side of DrawerContainerActivity. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/** Signs this device's user in (subscribed to 3719) and subscribes it to the other groups with the app's own task. */
	static String signIn(String device, int... groups) {
		String userName = Screens.register(device);
		String password = LoginTask.getBookStoreUserLoginData(RuntimeEnvironment.getApplication()).getPassword();
		for (int group : groups)
			new SubscribeUserToCourseUtil(userName, password, "" + group, true, RuntimeEnvironment.getApplication()).execute();
		// Done when the server lists the new groups plus 3719, so signIn("x", 4120) waits for two
		// groups.
		Screens.waitFor(() -> Screens.server().users.get(userName).groups.size() == groups.length + 1);
		return userName;
	}

	/** Opens the library and waits for its course rows (plus the trailing "add course" row). */
	static ActivityController<DrawerContainerActivity> open(int courses) {
		ActivityController<DrawerContainerActivity> controller = Robolectric.buildActivity(DrawerContainerActivity.class)
				.setup();
		ListView books = (ListView) controller.get().findViewById(R.id.bookLayout);
		// The count includes the trailing add-course row, so open(2) waits for three rows.
		Screens.waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == courses + 1);
		return controller;
	}

	@Test
	public void myCoursesListsTheUsersCoursesAndOpensThem() {
		String userId = Screens.server().users.get(signIn("library-courses", 4120)).userId;
		DrawerContainerActivity library = open(2).get();
		assertTrue(Screens.texts(library).containsAll(java.util.Arrays.asList("GK Hindi Quiz", "English Grammar", "+ Add Course")));
		// The course list is also cached per user on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + library.getPackageName()
				+ "/userLibrary" + userId + ".txt").exists());
		ListView books = (ListView) library.findViewById(R.id.bookLayout);
		// Row 1 opens PostLoginActivity titled English Grammar. Row 2 is the add-course row, which
		// swaps the list for the all-books layout.
		books.performItemClick(null, 1, 0);
		Intent home = shadowOf(library).getNextStartedActivity();
		assertEquals(PostLoginActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("English Grammar", home.getStringExtra("title"));
		books.performItemClick(null, 2, 0);
		assertEquals(View.VISIBLE, library.findViewById(R.id.allBookLayout).getVisibility());
		assertEquals(View.GONE, books.getVisibility());
	}

	@Test
	public void swipeUnsubscribesUnlessUndone() {
		String userName = signIn("library-swipe", 4120);
		DrawerContainerActivity library = open(2).get();
		// Lets the background loads finish and then gives main-thread work a turn, so the swipe
		// hits a settled list.
		Screens.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		Screens.waitFor(() -> true);
		ListView books = (ListView) library.findViewById(R.id.bookLayout);
		swipe(books, 1);
		// The row leaves the list at once, while the undo bar shows.
		assertEquals(2, books.getAdapter().getCount());
		PopupWindow undoBar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(undoBar.isShowing());
		assertEquals("Course 'English Grammar' unsubscribed", ((TextView) ((ViewGroup) undoBar.getContentView()).getChildAt(0)).getText());
		DiscussionTest.find(undoBar.getContentView(), "Undo").performClick();
		// Undo restores the row, and the server subscription was never dropped.
		assertEquals(3, books.getAdapter().getCount());
		assertTrue(Screens.server().users.get(userName).groups.contains(4120));
		swipe(books, 1);
		// Letting six seconds pass on the main looper uses up the undo bar's wait, so the
		// unsubscribe reaches the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Screens.waitFor(() -> !Screens.server().users.get(userName).groups.contains(4120));
		assertEquals(2, books.getAdapter().getCount());
	}

	private static void swipe(ListView list, int position) {
		// Child indexes count from the first visible row.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down, a move half the list width to the right, then an up, all within 100 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + list.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + list.getWidth() / 2f, y, 0));
	}

	@Test
	public void longPressResyncsTheCourseAndFailsOffline() {
		signIn("library-resync", 4120);
		DrawerContainerActivity library = open(2).get();
		ListView books = (ListView) library.findViewById(R.id.bookLayout);
		resync(books);
		Screens.waitFor(() -> "Course English Grammar Synced".equals(ShadowToast.getTextOfLatestToast()));

		// With no network the re-sync fails with a toast, yet the course stays marked as synced
		// and still opens.
		shadowOf((ConnectivityManager) library.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		resync(books);
		Screens.waitFor(() -> "Could not load the course. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(LoginLibUtils.isSync(library, "4120"));
		books.performItemClick(null, 1, 0);
		Activity home = Screens.start(shadowOf(library).getNextStartedActivity());
		Screens.waitFor(() -> home.findViewById(R.id.leaderboarSideListView) != null);
		assertEquals("English Grammar", home.getTitle().toString());
	}

	private static void resync(ListView books) {
		// Calls the long-click listener directly for row 1, then confirms the dialog.
		books.getOnItemLongClickListener().onItemLongClick(books, books.getChildAt(1), 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Re-sync the course?", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myProfileAsksSignedOutUsersToRegister() {
		// There is no signIn here, so the drawer runs for a signed-out user.
		Screens.server();
		DrawerContainerActivity library = Robolectric.buildActivity(DrawerContainerActivity.class).setup().get();
		// The profile layout stays hidden behind the Register First dialog.
		library.mDrawerList.performItemClick(null, DrawerContainerActivity.MY_PROFILE_KEY, 0);
		assertEquals("Register First.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(View.GONE, library.findViewById(R.id.userProfileCompleteLayout).getVisibility());
	}

	@Test
	public void drawerRowsOpenProfileSettingsAndFeedback() {
		signIn("library-drawer", 4120);
		DrawerContainerActivity library = open(2).get();
		library.mDrawerList.performItemClick(null, DrawerContainerActivity.MY_PROFILE_KEY, 0);
		assertEquals(View.VISIBLE, library.findViewById(R.id.userProfileCompleteLayout).getVisibility());

		// Settings is reached by clicking the drawer's child view, and its course list must show
		// both courses.
		library.mDrawerList.getChildAt(DrawerContainerActivity.SETTINGS_KEY).performClick();
		Intent settingsIntent = shadowOf(library).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
		SettingsActivity settings = (SettingsActivity) Screens.start(settingsIntent);
		ListView courses = (ListView) settings.findViewById(R.id.myCoursesListView);
		Screens.waitFor(() -> courses.getAdapter() != null);
		assertTrue(Screens.texts(settings).containsAll(java.util.Arrays.asList("GK Hindi Quiz", "English Grammar")));

		library.findViewById(R.id.sendFeedBackLayout).performClick();
		Dialog feedback = ShadowDialog.getLatestDialog();
		View send = DiscussionTest.find(feedback.getWindow().getDecorView(), "Send");
		send.performClick();
		// Sending with an empty box gives a toast.
		assertEquals("Please enter your feedback.", ShadowToast.getTextOfLatestToast());
		String text = "More Hindi quizzes, please " + System.nanoTime();
		// The feedback box is the first child of the Send button's parent.
		EditText feedbackText = (EditText) ((ViewGroup) send.getParent()).getChildAt(0);
		feedbackText.setText(text);
		send.performClick();
		Screens.waitFor(() -> "Thanks for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
		// The sent text must reach the stub's feedback store, and the dialog must close.
		assertTrue(StoreRoutes.feedback.toString().contains(text));
		assertFalse(feedback.isShowing());
	}
}
