/*
 * Ties a Facebook SDK session to the activity lifecycle through a UiLifecycleHelper. Each
 * lifecycle callback calls the superclass first and then forwards to a matching helper method that
 * subclasses may override. Session changes arrive through callback and onSessionStateChange, which
 * passes an opened session's access token to stateOpened or reports a closed one through
 * stateClosed. uiHelper is created in onCreate, so every other helper method relies on onCreate
 * having run first.
 */
package com.zenrono.bookstore.util;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

public abstract class FacebookLoginUtilActivity extends SherlockActivity {

	protected UiLifecycleHelper uiHelper;

	/**
	 * Set as a field initializer so it already exists when setUiHelper hands it to the helper
	 * during onCreate.
	 */
	protected Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUiHelper(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseUiHelper();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyUiHelper();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		onSaveInstanceStateUiHelper(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper needs the activity result to update the session after a login screen returns.
		onActivityResultUiHelper(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeUiHelper();
	}

	protected void setUiHelper(Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	protected void resumeUiHelper() {
		Session session = Session.getActiveSession();
		if (session != null && !session.isOpened() && session.isClosed()) {
		}
		uiHelper.onResume();
	}

	protected void pauseUiHelper() {
		uiHelper.onPause();
	}

	protected void destroyUiHelper() {
		uiHelper.onDestroy();
	}

	protected void onSaveInstanceStateUiHelper(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
	}

	protected void onActivityResultUiHelper(int requestCode, int resultCode,
			Intent data) {
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	protected void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Opened is checked first; a state that is neither opened nor closed, such as opening,
		// triggers no subclass callback.
		if (state.isOpened()) {
			String accessToken = session.getAccessToken();
			stateOpened(accessToken);
		} else if (state.isClosed()) {
			stateClosed();
		}
	}

	public abstract void stateOpened(String accessToken);

	public abstract void stateClosed();
}
