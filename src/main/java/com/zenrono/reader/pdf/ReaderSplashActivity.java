/*
 * Splash built on CommonSplashActivity. A user who is already logged in goes straight to the
 * post-login screen. Otherwise an online device starts user identification, and an offline one
 * only gets a toast. The two overridden authentication hooks decide what follows: completion opens
 * the post-login screen and records a success event, while failure only records an event and
 * leaves the user on the splash. onDestroy unregisters the inherited broadcastReceiver when it is
 * set.
 */
package com.zenrono.reader.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.CommonSplashActivity;
import com.zenrono.loginlibrary.login.PostLoginActivity;

/**
 * Splash screen for displaying the application name
 */
public class ReaderSplashActivity extends CommonSplashActivity {

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(this);
		// Same logged-in test as the get-started splash, but here the post-login screen is
		// launched at once, with no timer.
		if (userLoginData != null && userLoginData.getUserName() != null &&
				userLoginData.getUserName().length() > 0 && LoginLibUtils.isLoggedInWithNewApi(this)) {
			
			startPostLoginActivity();

		} else {
			LoginLibUtils.log("in on ", "create");
			
			if (LoginLibUtils.isConnected(this)) {
				doUseridentification();
				// Logged right after identification is started, before any outcome is known.
				LoginLibUtils.trackFlurryEvent("Signup_Initiated", null);
			} else {
				Toast toastView = Toast.makeText(ReaderSplashActivity.this,
						"Please connect to network for first usage!", Toast.LENGTH_LONG);
				toastView.setGravity(Gravity.CENTER, 0, 0);
				toastView.show();
			}
		}
		LoginLibUtils.trackFlurryEvent("Splash_Screen_Displayed", null);
		LoginLibUtils.setScales(this);
	}
	
   

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so broadcastReceiver must be non-null only while it is registered.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		System.gc();
	}

	private void startPostLoginActivity() {
		LoginLibUtils.setGroupId(Integer.parseInt("3719"), this);
		Intent loginActivityIntent = new Intent(this, PostLoginActivity.class);
		loginActivityIntent.putExtra("title", "GK Hindi Quiz");
		startActivity(loginActivityIntent);
		finish();
	}
	
	@Override
	protected void authenticationCompleted() {
		
		// startPostLoginActivity also finishes the splash. The success event is logged after the
		// launch is requested.
		startPostLoginActivity();
		LoginLibUtils.trackFlurryEvent("Signup_Successful", null);
		
	}
	
	@Override
	protected void authenticationFailed() {
		
		// No retry and no message, so the splash simply stays open after a failure.
		LoginLibUtils.trackFlurryEvent("Signup_Failed", null);
	}
	
	@Override
    public void onStart(){
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
    }
	 	
	@Override
    public void onStop() {
    	super.onStop();
    	LoginLibUtils.stopEasyTracker(this);
    }
}
