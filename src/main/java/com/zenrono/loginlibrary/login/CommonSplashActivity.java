/*
 * Base splash screen: onCreate shows the splash layout, and a subclass calls doUseridentification
 * to register the device, then receives authenticationCompleted or authenticationFailed.
 */
package com.zenrono.loginlibrary.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrono.flashlib.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;

/**
 * Splash that registers this device's user for the app's group.
 */
public abstract class CommonSplashActivity extends Activity {

	protected BroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_splash_powered);
		// Progress bar visibility follows a library-wide constant.
		findViewById(R.id.splashloadingBar).setVisibility(
				LoginLibConstants.SHOW_PROGRESS_BAR_ONSPLASH ? View.VISIBLE : View.GONE);
		findViewById(R.id.splashPoweredLogo).setVisibility(View.GONE);
	}

	/**
	 * Runs RegisterLoginTask for a fixed group; its hooks run on the UI thread after the task ends
	 * and forward to this activity's abstract methods.
	 */
	protected void doUseridentification() {
		new RegisterLoginTask("3719", this) {
			@Override
			protected void authenticationCompleted() {
				CommonSplashActivity.this.authenticationCompleted();
			}

			@Override
			protected void authenticationFailed() {
				CommonSplashActivity.this.authenticationFailed();
			}
		}.execute();
	}

	protected abstract void authenticationCompleted();

	protected abstract void authenticationFailed();
}
