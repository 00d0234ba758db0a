/*
 * Shows a title-less, portrait splash and then picks the next screen. A stored bookstore login
 * with a non-empty user name, together with a login through the new API, leads to the post-login
 * screen after a one-second timer. Otherwise a connected device goes straight to the get-started
 * screen, and an offline one only gets a centered toast and stays on the splash. The timer field
 * is the only state that onCreate and onDestroy share.
 */
package com.zenrono.reader.pdf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.registration.GSGetStartedActivity;
import com.zenrono.flashlib.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen for displaying the application name
 */
public class ReaderGetStartedSplashActivity extends Activity {

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setUpUi has to run first because it requests a window feature, and that only works
		// before any content is set.
		setUpUi();
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(this);
		// All four checks must pass. The null check on the user name comes before length() so a
		// missing name fails the test instead of throwing, and an empty name counts as not logged
		// in.
		if (userLoginData != null && userLoginData.getUserName() != null &&
				userLoginData.getUserName().length() > 0 && LoginLibUtils.isLoggedInWithNewApi(this)) {
			
			// Automatically do the login
			setTimer();

		} else {
			LoginLibUtils.log("in on ", "create");
			
			if (LoginLibUtils.isConnected(this)) {
				
				startGetStartedActivity();
				
			} else {
				// Offline on first use: no screen is started and the splash is not finished, so
				// the user stays here until relaunching.
				Toast toastView = Toast.makeText(ReaderGetStartedSplashActivity.this,
						"Please connect to network for first usage!", Toast.LENGTH_LONG);
				toastView.setGravity(Gravity.CENTER, 0, 0);
				toastView.show();
			}
		}
		// Reached on every branch, including after startGetStartedActivity has called finish,
		// because finish does not end this method.
		LoginLibUtils.trackFlurryEvent("Splash_Screen_Displayed", null);
		LoginLibUtils.setScales(this);
	}
	
	private Timer autoUpdate;

	/**
	 * Sets the timer task which is to be executed
	 */
	private void setTimer() {
		// The task runs once, on the timer's own background thread, 1000 ms after scheduling,
		// unless the splash is destroyed first.
		autoUpdate = new Timer();
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {

				startPostLoginActivity();

			}
		}, 1000L);
	}
	
	private void startGetStartedActivity() {
		
		Intent getStartedActivityIntent = new Intent(this, GSGetStartedActivity.class);
		startActivity(getStartedActivityIntent);
		// Finishing removes the splash from the back stack, so Back on the get-started screen does
		// not return here.
		finish();
		
	}
	
	/**
	 * Resets UI elements.
	 */
	private void setUpUi() {
		// Must come before setContentView below, since Android rejects a window feature requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.new_splash_powered);

		View loadingBar = findViewById(R.id.splashloadingBar);

		// A compile-time flag picks the state. GONE hides the bar and also frees its layout space.
		if (LoginLibConstants.SHOW_PROGRESS_BAR_ONSPLASH) {
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.GONE);
		}

		View view = findViewById(R.id.splashPoweredLogo);
		
		//For hiding
		view.setVisibility(View.GONE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// autoUpdate is only created on the auto-login path, so it is null otherwise and needs
		// this guard.
		if (autoUpdate != null)
			autoUpdate.cancel();
		System.gc();
	}

	private void startPostLoginActivity() {
		LoginLibUtils.setGroupId(Integer.parseInt("3719"), this);
		Intent loginActivityIntent = new Intent(this, PostLoginActivity.class);
		loginActivityIntent.putExtra("title", "GK Hindi Quiz");
		startActivity(loginActivityIntent);
		// Finishing the splash keeps Back on the post-login screen from landing here again.
		finish();
	}
	
	@Override
    public void onStart(){
		super.onStart();
		// Paired with stopEasyTracker in onStop, so tracking covers only the time the splash is
		// visible.
		LoginLibUtils.startEasyTracker(this);
    }
	 	
	@Override
    public void onStop() {
    	super.onStop();
    	LoginLibUtils.stopEasyTracker(this);
    }
}
