package com.zenrono.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.login.RegisterLoginTask;
import com.zenrono.stub.CourseServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Drives screens as a user would under Robolectric, against the course server stand-in.
 */
public class Screens {

	public static CourseServer server() {
		try {
			return CourseServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers this device's user (a fresh device per test) through the app's own task; returns its user name. */
	public static String register(String deviceId) {
		server();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		boolean[] done = new boolean[1];
		new RegisterLoginTask("3719", RuntimeEnvironment.getApplication()) {
			@Override
			protected void authenticationCompleted() {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
		return "device-" + deviceId;
	}

	/** Makes an account on the server with the app's own sign-up task; signOut forgets it on this device. */
	public static String signUp(String name, boolean signOut) {
		server();
		String email = UUID.randomUUID() + "@mail.example";
		boolean[] done = new boolean[1];
		new LoginTask(email, "secret", "", RuntimeEnvironment.getApplication(), 1, "", name) {
			@Override
			public void authenticationCompleted() {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
		if (signOut)
			LoginTask.clearUser(RuntimeEnvironment.getApplication());
		return email;
	}

	/** Runs the main looper until the condition holds, while background tasks talk to the server. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one, and starts it. */
	public static Activity next(Activity from) {
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(intent[0]);
	}

	/** Starts the intent's screen with a copy of the intent, as a device hands it over. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the activity's visible views, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}
}
