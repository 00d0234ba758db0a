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
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity;
import com.zenrono.bookstore.BookSplashActivity;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.commonlibrary.R;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.reader.pdf.WebPageLoadActivity;
import com.zenrono.reader.pushnotifications.AskQuestionNotificationAlarm;
import com.zenrono.reader.pushnotifications.StarterKitNotificationAlarm;
import com.zenrono.reader.receiver.DownloadCompleteActivity;
import com.zenrono.reader.receiver.DownloadCompleteReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** J30-J33: the bell popup, push taps, reminders and the download-complete notice. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Test
	public void bellPopupListsNotificationsAndOpensThem() {
		Screens.register("notify-bell");
		Activity library = Robolectric.buildActivity(DrawerContainerActivity.class).setup().get();
		library.findViewById(R.id.menu_notification).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.notificationList);
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("New: Current Affairs", ((TextView) row.findViewById(R.id.notificationRowTitleTxtView)).getText().toString());
		list.performItemClick(row, 2, 2);
		Intent page = shadowOf(Screens.next(library)).getNextStartedActivity();
		assertEquals("http://api.example/mobile/notification/getAsset?assetId=31", page.getStringExtra("link"));
		list.performItemClick(null, 0, 0);
		assertEquals("http://www.learning-site.example/blog/exam-calendar.html",
				shadowOf(library).getNextStartedActivity().getDataString());
	}

	@Test
	public void subscribeTapOpensTheStoreOnceThenOnlyTheApp() throws Exception {
		Screens.register("notify-subscribe");
		Robolectric.buildActivity(BookSplashActivity.class).setup();
		fireAlarms();
		Notification subscribe = notification("Pick your first course");
		assertEquals(List.of("Later", "Open Store!"), buttons(subscribe));
		Activity tapped = tap(subscribe.actions[1].actionIntent);
		assertTrue(Screens.next(tapped) instanceof BookSplashActivity);
		Activity library = Robolectric.buildActivity(DrawerContainerActivity.class).setup().get();
		assertEquals(View.VISIBLE, library.findViewById(com.zenrono.bookstore.R.id.allBookLayout).getVisibility());
		assertFalse(CommonPushNotificationActivity.getSubscribeNotification(library));
		tapped = tap(subscribe.contentIntent);
		assertTrue(Screens.next(tapped) instanceof BookSplashActivity);
		assertFalse(CommonPushNotificationActivity.getSubscribeNotification(library));
	}

	@Test
	public void remindersPostTheirNotificationsAndLaterClearsOne() throws Exception {
		Screens.server();
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(BookSplashActivity.class).setup();
		StarterKitNotificationAlarm.setAlarm(app, 3719);
		AskQuestionNotificationAlarm.setAlarm(app, 3719, "{\"headers\":[]}");
		fireAlarms();
		assertEquals(List.of("Later", "Start Learning!"), buttons(notification("Get started")));
		assertEquals(List.of("Later", "Register"), buttons(notification("Sign up")));
		assertTrue(notification("Today's Free Practice Quiz!") != null && notification("Ask Question!") != null);
		assertEquals(4, notifications().size());
		tap(notification("Sign up").actions[0].actionIntent);
		assertNull(notification("Sign up"));
		assertEquals(3, notifications().size());
	}

	@Test
	public void downloadedBookOpensItsPageInFrontOrFromTheNotification() throws Exception {
		Screens.register("notify-download");
		Context app = RuntimeEnvironment.getApplication();
		StoreBook book = new StoreBook();
		book.setBookID("1");
		book.setParentGroupId("3719");
		book.setName("History");
		book.setStudyAction(StoreBook.OpenAction.OPEN_HTML);
		Intent downloaded = new Intent(app, DownloadCompleteReceiver.class).putExtra("bookName", "History")
				.putExtra("storeBook", book).putExtra("selection", 2);
		CommonUtils.applicationRunningFlag = true;
		app.sendBroadcast(downloaded);
		Intent[] started = new Intent[1];
		Screens.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Activity notice = Screens.start(started[0]);
		assertTrue(notice instanceof DownloadCompleteActivity);
		notice.findViewById(com.zenrono.flashlib.R.id.downloadCompleteOpenBtn).performClick();
		assertHistoryPage(Screens.next(Screens.next(notice)));

		CommonUtils.applicationRunningFlag = false;
		app.sendBroadcast(downloaded);
		Screens.waitFor(() -> notification("GK Hindi Quiz") != null);
		Notification notification = notification("GK Hindi Quiz");
		assertEquals(List.of("Later", "Open Chapter!"), buttons(notification));
		Activity home = Screens.next(Screens.next(tap(notification.actions[1].actionIntent)));
		assertTrue(home instanceof PostLoginActivity);
		Activity opener = Screens.next(home);
		assertTrue(opener instanceof OpenHtmlBookActivity);
		assertHistoryPage(Screens.next(opener));
	}

	private static void assertHistoryPage(Activity page) {
		assertTrue(page instanceof WebPageLoadActivity);
		assertEquals("http://content.example/course/3719/history.html", page.getIntent().getStringExtra("link"));
	}

	static void fireAlarms() throws InterruptedException {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
			alarms.fireAlarm(alarm);
			Screens.waitFor(() -> true);
			Thread.sleep(2);
		}
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	static Notification notification(String title) {
		for (Notification notification : notifications()) {
			if (notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals(title))
				return notification;
		}
		return null;
	}

	private static List<String> buttons(Notification notification) {
		List<String> buttons = new ArrayList<String>();
		for (Notification.Action action : notification.actions)
			buttons.add(action.title.toString());
		return buttons;
	}

	static Activity tap(PendingIntent pendingIntent) {
		return Screens.start(shadowOf(pendingIntent).getSavedIntent());
	}
}
