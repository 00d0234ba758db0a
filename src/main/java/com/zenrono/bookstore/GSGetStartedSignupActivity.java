/*
 * Runs the last signup screen, which has a social-login button, an email field prefilled from the
 * device and a Continue button. Continue needs a connection and a non-empty email, then starts
 * CheckUserExists off the UI thread; the task asks the server about the email and records the
 * answer in the shared loginType field. Its onPostExecute opens GSBookStoreSignupActivity with the
 * email and loginType, or shows an error. Social login goes from stateOpened to CustomLoginTask,
 * and on success the user is subscribed to a course and sent to category selection. A
 * "CLOSE_SIGNUP" broadcast, registered in onCreate and unregistered in onDestroy, finishes the
 * screen.
 */
package com.zenrono.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.bookstore.adapter.GSIntroAppAdapter;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.registration.GSBookStoreSignupActivity;
import com.zenrono.bookstore.util.FacebookLoginUtilActivity;
import com.zenrono.bookstore.util.SubscribeUserToCourseUtil;
import com.zenrono.bookstore.util.ViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.loginlibrary.util.MixpanelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * stateOpened and stateClosed override the base class callbacks, and stateOpened starts the server
 * login with the access token it receives.
 */
public class GSGetStartedSignupActivity extends FacebookLoginUtilActivity {

	private ViewPager gsIntroPager;
	
	private GSIntroAppAdapter adapter;

	private View facebookLoadingBar;
	
	private EditText emailEdtTxt;
	
	private View loginBtnProgressBar; 
	
	/**
	 * -1 means unknown or failed; CheckUserExists sets 0 when the server answers "1" and 1 when it
	 * answers "0", and the value is sent on as the "loginType" extra.
	 */
	private int loginType = -1;
	
	private View continueButton;
	
	/**
	 * Taken from the "turnToPage" extra and 0 when that is absent; onResume sets it to 3 when a
	 * register notification is pending.
	 */
	private int turnToPage;
	private BroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro_signup_new_last_slide);
		// getExtras() returns null when the intent carries no extras, and the RuntimeException
		// that follows is caught, so turnToPage keeps 0.
		try {
			turnToPage = getIntent().getExtras().getInt("turnToPage", 0);
		} catch (RuntimeException e) {
		}
		// Stores a default group id only while none is set (-1), so an id that is already stored
		// is kept; subscribeUser later sends this id.
		if(LoginLibUtils.getGroupId(this) == -1) LoginLibUtils.setGroupId(3719, this);
		// Runs before setView, which multiplies its text sizes and margins by
		// LoginLibConstants.scaleX and scaleY.
		LoginLibUtils.setScales(this);
		setView();
		// Paired with unregisterReceiver in onDestroy.
		registerReceivers();

	}
	
	private void setView() {
		View gsIntroLogo = findViewById(R.id.gsIntroLogo);
		ViewUtils.setGSLogo(gsIntroLogo);
		setSignupFacebook();
		setorBackgroundTempView();
		setEmailEdtTxt();
		setContinueBtn();
		setSkipRegBtn();
		
		// Starts hidden and takes the Continue button's place while a check runs.
		loginBtnProgressBar = findViewById(R.id.loginBtnProgressBar);
		DiscussUtils.setProgressAnimation(loginBtnProgressBar);
		loginBtnProgressBar.setVisibility(View.INVISIBLE);
	}
	
	
	
	private void setSkipRegBtn() {
		TextView skipRegBtn = (TextView) findViewById(R.id.skipRegBtn);
		skipRegBtn.setVisibility(View.INVISIBLE);
	}

	private void setorBackgroundTempView() {
		View orBackgroundTempView = findViewById(R.id.orBackgroundTempView);
		
		TextView orText = (TextView) findViewById(R.id.orText);
		// Size is in pixels, 45 scaled by scaleX; at a scaleX of 1.5 the text is 67.5 px.
		float smalltextSize = 45f * LoginLibConstants.scaleX;
		orText.setTextSize(TypedValue.COMPLEX_UNIT_PX,smalltextSize);

		ViewUtils.getResizedView(orBackgroundTempView, this);

		LayoutParams viewParams = (LayoutParams) orBackgroundTempView.getLayoutParams();
		// The margin is 40 times scaleY, truncated to an int; at a scaleY of 0.75 it is 30 px.
		viewParams.topMargin = (int) (40f * LoginLibConstants.scaleY) ;
		orBackgroundTempView.setLayoutParams(viewParams);
		
	}

	private void setEmailEdtTxt() {

		emailEdtTxt = (EditText) findViewById(R.id.emailEdtTxt);
		emailEdtTxt.setImeActionLabel("Continue", KeyEvent.KEYCODE_ENTER);

		float smalltextSize = 45f * LoginLibConstants.scaleX;
		emailEdtTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,smalltextSize);

		ViewUtils.getResizedView(emailEdtTxt, this);

		LayoutParams viewParams = (LayoutParams) emailEdtTxt.getLayoutParams();
		viewParams.topMargin = (int) (40f * LoginLibConstants.scaleY) ;
		emailEdtTxt.setLayoutParams(viewParams);
		
		emailEdtTxt.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// While a check runs the Continue button is hidden, and Enter waits as well
					if (continueButton.getVisibility() == View.VISIBLE)
						onContinueClick();
					// Every Enter key-down is consumed, even when no check starts, so the field
					// never receives it; other keys and key-ups return false and are handled
					// normally.
					return true;
				}
				return false;
			}
		});
		
		// Prefills the field with the device's email so the user can press Continue at once.
		String emailOnly = UserEmailFetcher.getEmailOnly(this);
		emailEdtTxt.setText(emailOnly);

	}

	private void setSignupFacebook() {
		
		View view = findViewById(R.id.signupWithFacebook);
		ViewUtils.getRealButton((Button) view, this);

		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		viewParams.topMargin = (int) (90 * LoginLibConstants.scaleY);
		view.setLayoutParams(viewParams);
	}
	
	private void setContinueBtn() {

		continueButton = findViewById(R.id.contineButton);
		
		View continueButtonLayout = findViewById(R.id.contineButtonLayout);
		
		RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams) continueButtonLayout.getLayoutParams();
		temp.topMargin = (int) (80 * LoginLibConstants.scaleY);
		continueButtonLayout.setLayoutParams(temp);
		
	
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) continueButton.getLayoutParams();
		continueButton.setLayoutParams(viewParams);
		
		ViewUtils.getButton((TextView) continueButton, this);


		continueButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onContinueClick();
			}
		});

	}
	
	/**
	 * Tracks the click, then needs both a connection and a non-empty email before it starts
	 * CheckUserExists and swaps the Continue button for the progress bar; onPostExecute swaps them
	 * back.
	 */
	public void onContinueClick()
	{
		LoginLibUtils.trackPageView(GSGetStartedSignupActivity.this, "Signup Continue Clicked", true);

		if(!LoginLibUtils.isConnected(GSGetStartedSignupActivity.this))
		{
			LoginLibUtils.showToastInCenter(GSGetStartedSignupActivity.this, "Network not found. Please connect to internet.");
			return;
		}
		Editable text = emailEdtTxt.getText();
		
		// Only emptiness is checked, so any non-empty text, spaces included, is sent as the
		// username.
		if(text != null && text.toString()!=null && text.toString().length()>0)
		{
				CheckUserExists checkUserExistsTask = new CheckUserExists(text.toString());
				// From Honeycomb on, execute() runs tasks one at a time on a serial executor, so
				// the thread pool is requested so the check does not wait behind other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					checkUserExistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					checkUserExistsTask.execute();
				}
				loginBtnProgressBar.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			LoginLibUtils.showToastInCenter(GSGetStartedSignupActivity.this, "Please enter your email-id.");

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared as soon as it is read, so each pending notification causes only one
		// jump to page 3.
		if (CommonPushNotificationActivity.getRegisterNotification(this)) {
			CommonPushNotificationActivity.putRegisterNotification(this, false);
			turnToPage = 3;
			// Only turnToPage is updated when the pager is null.
			if (gsIntroPager != null) {
				gsIntroPager.setCurrentItem(turnToPage);
			}
		}
	}

	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		// Any broadcast with this action finishes the screen.
		intentFilter.addAction("CLOSE_SIGNUP");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void stateOpened(String accessToken) {
		LoginLibUtils.trackPageView(this, "FB Request Completed", true);
		// Looked up only here; the task callbacks check it for null before hiding it.
		facebookLoadingBar = findViewById(R.id.facebookLoadingBar);
		LoginLibUtils.showToastInCenter(this, "Signing in.. Please Wait.");
		facebookLoadingBar.setVisibility(View.VISIBLE);
		// 2 is the isLogin value that authenticationFailed tests before it sends the failure
		// events.
		new CustomLoginTask(accessToken, this, 2).execute();

	}

	@Override
	public void stateClosed() {

	}

	/**
	 * Both callbacks hide the loading bar. Failure shows the server's message when userLoginData
	 * is set and a generic toast when it is not; success subscribes the user and moves on.
	 */
	protected class CustomLoginTask extends LoginTask {

		public CustomLoginTask(String accessToken, Context context, int isLogin) {
			super(accessToken, context, isLogin);

		}

		@Override
		public void authenticationFailed() {
			if (facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			LoginLibUtils.trackPageView(GSGetStartedSignupActivity.this, "FB Signup Failed", true);
			if (userLoginData != null) {
				Toast toast = Toast.makeText(GSGetStartedSignupActivity.this, userLoginData.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (isLogin == 2) {
					LoginLibUtils.trackEvent(GSGetStartedSignupActivity.this, "FB_Login", "Failed", "", 1L);
					Map<String, String> trackMap = new HashMap<String, String>();
					trackMap.put("Value", "From_Server");
					LoginLibUtils.trackFlurryEvent("FB_Login_Failed", trackMap);

				}
			} else {
				Toast.makeText(GSGetStartedSignupActivity.this, "Some error occured. Unable to login", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void authenticationCompleted() {
			if (facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			LoginLibUtils.trackPageView(GSGetStartedSignupActivity.this, "FB Signup Completed", true);
			LoginLibUtils.trackFlurryEvent("Login_FB_Completed", null);
			
			// subscribeUser reads the stored login data first, then startUserLibraryActivity opens
			// the next screen and finishes this one.
			subscribeUser();
			startUserLibraryActivity();
		}

	}

	private void startUserLibraryActivity() {

		Intent postSplashIntent = new Intent(this, DrawerContainerActivity.class);
		// Always true: the category selection screen is shown first
		if("-10".equalsIgnoreCase("-10"))
		{
			postSplashIntent =  new Intent(this, FirstTimeCategorySelectionActivity.class);
		}
		// Tells the next screen to open its discover view.
		postSplashIntent.putExtra("openDiscover", true);
		
		startActivity(postSplashIntent);
		// Finishing removes this screen, so Back does not return to signup.
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When offline, the user is only told to connect and no subscription is sent; when online, the
	 * stored username, password and group id (as a string) go to SubscribeUserToCourseUtil.
	 */
	private void subscribeUser() {

		if (!LoginLibUtils.isConnected(GSGetStartedSignupActivity.this)) {
			Toast toast = Toast.makeText(GSGetStartedSignupActivity.this, "Please connect to network!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(GSGetStartedSignupActivity.this);
			new SubscribeUserToCourseUtil(userLoginData.getUserName(), userLoginData.getPassword(),
					"" + LoginLibUtils.getGroupId(GSGetStartedSignupActivity.this), true, GSGetStartedSignupActivity.this).execute();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate must be removed here, or the destroyed activity
		// leaks it.
		unregisterReceiver(broadcastReceiver);
		// Flush mix-panel to server when destroy
		MixpanelUtil.flushMixpanelEvents(this);
	}
	
	/**
	 * This screen is not finished, so Back returns here from the signup form.
	 */
	private void startGSBookStoreSignupActivity(String email) {
		Intent intent = new Intent(this, GSBookStoreSignupActivity.class);
		intent.putExtra("email", email);
		intent.putExtra("loginType", loginType);
		startActivity(intent);

	}
	
	/**
	 * Runs the server check on a worker thread and hands the result to the UI thread through the
	 * outer loginType field.
	 */
	private class CheckUserExists extends AsyncTask<Void, Integer, Void> {

		private String username;

		public CheckUserExists(String username) {
			this.username = username;
			// Resetting loginType before the request keeps a value left by an earlier check from
			// opening the signup screen after a failed one.
			loginType = -1;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String url = "https://api.example/mobile/user/checkUserNameExist";

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", username));

				String result = new LoginLibUtils()
						.getDataFromWebWithoutCookie(GSGetStartedSignupActivity.this,
								url, nameValuePairs, 3000l, true, 5);
				LoginLibUtils.log("result", "rs" + result);
				if (result != null) {
					
					// Any reply other than "1" or "0", a null reply or an exception leaves
					// loginType at -1.
					if(result.equalsIgnoreCase("1"))
					{
						loginType = 0;
					}
					else if(result.equalsIgnoreCase("0"))
					{
						loginType = 1;
					}
				} 
			} catch (Exception e) {
				LoginLibUtils.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(loginType!=-1)
			{
				startGSBookStoreSignupActivity(username);
			}
			else
			{
				LoginLibUtils.showToastInCenter(GSGetStartedSignupActivity.this, "Some error occurred. Please try again");
			}
			// Restores the Continue button in every outcome, which also lets the Enter key start
			// checks again.
			loginBtnProgressBar.setVisibility(View.INVISIBLE);
			continueButton.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}

	}

}
