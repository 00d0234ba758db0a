package com.facebook;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Facebook SDK's session: a local session that talks to no server. Opening it gives an
 * access token made on this device (random once, then kept in the app's preferences) and tells the
 * callbacks of the resumed screens.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return accessToken;
	}

	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Opens the session with this device's token and reports the state to the callbacks. */
	public void open(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("facebookSession", Context.MODE_PRIVATE);
		accessToken = prefs.getString("accessToken", null);
		if (accessToken == null) {
			accessToken = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("accessToken", accessToken).commit();
		}
		state = SessionState.OPENED;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, null);
		}
	}
}
