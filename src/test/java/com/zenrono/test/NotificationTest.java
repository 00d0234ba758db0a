/*
 * Robolectric tests that drive the app's notification paths: the library's bell popup, push
 * messages built by SendPushNotificationUtil, reminders posted when scheduled alarms fire, and the
 * broadcast for a finished book download. Each test triggers a notification, finds it in the
 * shadow NotificationManager by its title, taps its body or one of its action buttons through tap
 * and firstScreen, and then checks the screen that opens and the matching flag in
 * CommonPushNotificationActivity. The helpers keep no fields of their own. Everything they read
 * lives in Robolectric's shadows of the application, the alarm manager and the notification
 * manager.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity;
import com.zenrono.bookstore.BookSplashActivity;
import com.zenrono.bookstore.GSSignupActivity;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.commonlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.reader.pdf.WebPageLoadActivity;
import com.zenrono.reader.pushnotifications.SendPushNotificationUtil;
import com.zenrono.reader.receiver.DownloadCompleteActivity;
import com.zenrono.reader.receiver.DownloadCompleteReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The bell popup, push taps, reminders and the download-complete notice. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Test
	public void bellPopupListsNotificationsAndOpensThem() {
		Screens.register("notify-bell");
		Activity library = Robolectric.buildActivity(DrawerContainerActivity.class).setup().get();
		library.findViewById(R.id.menu_notification).performClick();
		// Clicking the bell menu item must show a popup on the application, so the latest popup
		// window is the bell list.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.notificationList);
		// The list fills with three rows through its adapter. The test reads them only after the
		// count reaches three.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Builds the third row directly from the adapter so its title can be read without laying
		// out the list.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("New: Current Affairs", ((TextView) row.findViewById(R.id.notificationRowTitleTxtView)).getText().toString());
		// The "New:" row at position 2 opens a screen that in turn starts a page whose "link"
		// extra points at asset 31. That is why the started intent is read from the screen after
		// the library.
		list.performItemClick(row, 2, 2);
		Intent page = shadowOf(Screens.next(library)).getNextStartedActivity();
		assertEquals("http://api.example/mobile/notification/getAsset?assetId=31", page.getStringExtra("link"));
		// Row 0 opens its web address as the intent's data and is started straight from the
		// library. A null view is enough for the click listener here.
		list.performItemClick(null, 0, 0);
		assertEquals("http://www.learning-site.example/blog/exam-calendar.html",
				shadowOf(library).getNextStartedActivity().getDataString());
	}

	@Test
	public void subscribePushOpensTheStoreOfAnAccountUsersLibrary() {
		// Signs up an account user. The library behind the splash then lists the two courses with
		// the full-store layout hidden.
		Screens.signUp("Kiran", false);
		Activity library = Screens.next(Robolectric.buildActivity(BookSplashActivity.class).setup().get());
		ListView courses = (ListView) library.findViewById(com.zenrono.bookstore.R.id.bookLayout);
		Screens.waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2);
		assertEquals(View.GONE, library.findViewById(com.zenrono.bookstore.R.id.allBookLayout).getVisibility());
		PushNotificationInfo subscribe = new PushNotificationInfo();
		subscribe.setActionType("subscribe");
		subscribe.setTitle("New courses");
		subscribe.setMessage("Pick a new course in the store.");
		new SendPushNotificationUtil().generateNotification(library, subscribe, false);
		// The subscribe notification's body leads through the splash back to the library. This
		// time the store layout is visible and the subscribe flag is cleared.
		Activity again = firstScreen(notification("New courses").contentIntent);
		assertTrue(again instanceof DrawerContainerActivity);
		assertEquals(View.VISIBLE, again.findViewById(com.zenrono.bookstore.R.id.allBookLayout).getVisibility());
		assertFalse(CommonPushNotificationActivity.getSubscribeNotification(again));
	}

	@Test
	public void subscribeAndBellTapsTakeADeviceUserFromTheCourseHomeToTheLibrary() throws Exception {
		// A registered device user starts at the course home. Firing the alarms posts the
		// subscribe reminder with two buttons.
		Screens.register("notify-subscribe");
		startHome();
		fireAlarms();
		Notification subscribe = notification("Pick your first course");
		assertEquals(List.of("Later", "Open Store!"), buttons(subscribe));
		// Action index 1 is "Open Store!". It opens the course home, which then moves on to the
		// library with the store layout shown.
		Activity home = firstScreen(subscribe.actions[1].actionIntent);
		assertTrue(home instanceof PostLoginActivity);
		Activity library = Screens.next(home);
		assertEquals(View.VISIBLE, library.findViewById(com.zenrono.bookstore.R.id.allBookLayout).getVisibility());
		assertFalse(CommonPushNotificationActivity.getSubscribeNotification(library));
		// Once the flag has been cleared, tapping the same notification's body stops at the first
		// screen and starts nothing further.
		assertNull(shadowOf(firstScreen(subscribe.contentIntent)).getNextStartedActivity());

		PushNotificationInfo bell = new PushNotificationInfo();
		bell.setActionType("showNotification");
		bell.setTitle("New notifications");
		bell.setMessage("See what is new in your courses.");
		new SendPushNotificationUtil().generateNotification(library, bell, false);
		// The bell push leads through the first screen to one that shows the bell popup. Its flag
		// is then cleared.
		Screens.next(firstScreen(notification("New notifications").contentIntent));
		Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(CommonPushNotificationActivity.getshowNotification(library));
	}

	@Test
	public void remindersPostTheirNotificationsRegisterOpensSignUpAndLaterClearsOne() throws Exception {
		// Only the stub server is started, with no sign-up. The splash therefore schedules the
		// reminders for a user without an account.
		Screens.server();
		Robolectric.buildActivity(BookSplashActivity.class).setup();
		fireAlarms();
		assertEquals(List.of("Later", "Start Learning!"), buttons(notification("Get started")));
		Notification signUp = notification("Sign up");
		assertEquals(List.of("Later", "Register"), buttons(signUp));
		// Exactly two reminders are posted, "Get started" and "Sign up".
		assertEquals(2, notifications().size());
		Activity signUpPage = firstScreen(signUp.actions[1].actionIntent);
		assertTrue(signUpPage instanceof GSSignupActivity);
		// "Register" opens sign-up on its intro page at index 3 and clears the register flag.
		assertEquals(3, ((ViewPager) signUpPage.findViewById(com.zenrono.bookstore.R.id.gsIntroPager)).getCurrentItem());
		assertFalse(CommonPushNotificationActivity.getRegisterNotification(signUpPage));
		// "Later" is action index 0. It removes "Get started", and after both taps no notification
		// is left.
		tap(notification("Get started").actions[0].actionIntent);
		assertNull(notification("Get started"));
		assertEquals(0, notifications().size());
	}

	@Test
	public void downloadedBookOpensItsPageInFrontOrFromTheNotification() throws Exception {
		Screens.register("notify-download");
		Context app = RuntimeEnvironment.getApplication();
		// Pause then resume leaves the course home in front, so the first broadcast opens the
		// download notice over it.
		ActivityController<PostLoginActivity> home = startHome().pause().resume();
		Intent downloaded = downloaded("History", StoreBook.OpenAction.OPEN_HTML);
		app.sendBroadcast(downloaded);
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda store the first intent the home starts, for use
		// after the wait.
		Screens.waitFor(() -> (started[0] = shadowOf(home.get()).getNextStartedActivity()) != null);
		assertEquals(DownloadCompleteActivity.class.getName(), started[0].getComponent().getClassName());
		ActivityController<DownloadCompleteActivity> notice = Robolectric.buildActivity(DownloadCompleteActivity.class, started[0]).setup();
		// The notice's open button leads through two more screens to the history page.
		notice.get().findViewById(com.zenrono.flashlib.R.id.downloadCompleteOpenBtn).performClick();
		notice.pause();
		assertHistoryPage(Screens.next(Screens.next(notice.get())));

		// With the home paused, the same broadcast posts a "GK Hindi Quiz" notification instead of
		// opening the notice.
		home.pause();
		app.sendBroadcast(downloaded);
		Screens.waitFor(() -> notification("GK Hindi Quiz") != null);
		Notification notification = notification("GK Hindi Quiz");
		assertEquals(List.of("Later", "Open Chapter!"), buttons(notification));
		// "Open Chapter!" goes through the splash to OpenHtmlBookActivity, which then opens the
		// history page.
		Activity opener = Screens.next(firstScreen(notification.actions[1].actionIntent));
		assertTrue(opener instanceof OpenHtmlBookActivity);
		assertHistoryPage(Screens.next(opener));
	}

	/** Starts the app from the launcher, as a device user, and gives its course home. */
	static ActivityController<PostLoginActivity> startHome() {
		// The splash's first started intent is captured and used to build the home, so the home
		// gets the same extras the splash gave it.
		Activity splash = Robolectric.buildActivity(BookSplashActivity.class).setup().get();
		Intent[] home = new Intent[1];
		Screens.waitFor(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(PostLoginActivity.class, home[0]).setup();
	}

	/** The download manager's broadcast for a finished book of the course, studied with the action. */
	static Intent downloaded(String name, StoreBook.OpenAction action) {
		StoreBook book = new StoreBook();
		book.setBookID("1");
		// Parent group 3719 is the course whose history page assertHistoryPage expects, at
		// /course/3719/history.html.
		book.setParentGroupId("3719");
		book.setName(name);
		book.setStudyAction(action);
		return new Intent(RuntimeEnvironment.getApplication(), DownloadCompleteReceiver.class).putExtra("bookName", name)
				.putExtra("storeBook", book).putExtra("selection", LoginLibUtils.UserSelection.STUDY.getCode());
	}

	/** Taps the notification's intent and follows the launcher to the first screen that it opens. */
	static Activity firstScreen(PendingIntent pendingIntent) {
		// The saved intent must open the splash first. The screen the splash starts is returned.
		Activity splash = Screens.next(tap(pendingIntent));
		assertTrue(splash instanceof BookSplashActivity);
		return Screens.next(splash);
	}

	private static void assertHistoryPage(Activity page) {
		assertTrue(page instanceof WebPageLoadActivity);
		assertEquals("http://content.example/course/3719/history.html", page.getIntent().getStringExtra("link"));
	}

	static void fireAlarms() throws InterruptedException {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// Fires a copy of the scheduled list, so alarms added or removed while one fires do not
		// disturb the loop. Alarms added during the loop are not fired.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
			alarms.fireAlarm(alarm);
			// An always-true wait and a short sleep separate one fired alarm from the next.
			Screens.waitFor(() -> true);
			Thread.sleep(2);
		}
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/**
	 * Returns the first posted notification whose title equals the text exactly, or null. Every
	 * posted notification is expected to carry a title extra.
	 */
	static Notification notification(String title) {
		for (Notification notification : notifications()) {
			if (notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals(title))
				return notification;
		}
		return null;
	}

	/**
	 * Action titles in the order the notification holds them. Index 0 is "Later" in every
	 * notification these tests check.
	 */
	private static List<String> buttons(Notification notification) {
		List<String> buttons = new ArrayList<String>();
		for (Notification.Action action : notification.actions)
			buttons.add(action.title.toString());
		return buttons;
	}

	/**
	 * Starts the intent saved inside the pending intent rather than sending it, and returns the
	 * screen that intent opens.
	 */
	static Activity tap(PendingIntent pendingIntent) {
		return Screens.start(shadowOf(pendingIntent).getSavedIntent());
	}
}
