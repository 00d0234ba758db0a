/*
 * Shows a portrait splash screen and picks the next screen from stored login data. onCreate
 * schedules a one-shot 2000 ms timer task and then calls checkForLogin. The two sides meet through
 * startActivityFlag and startPostSplashActivityFlag: whichever reaches a routing method first only
 * sets a flag, and the second starts the next screen and finishes this one. With a stored account
 * and a network connection the timer stands aside, and the CustomLoginTask callbacks alone choose
 * the library screen or the get-started screen.
 */
package com.zenrono.bookstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.registration.GSStoreGetStartedActivity;
import com.zenrono.bookstore.util.LibraryCourseParserUtil;
import com.zenrono.bookstore.util.SubscribeUserToCourseUtil;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.loginlibrary.util.MixpanelUtil;
import com.zenrono.reader.pushnotifications.CourseSubscriptionNotificationAlarm;
import com.zenrono.reader.pushnotifications.GetStartedNotificationAlarm;
import com.zenrono.reader.pushnotifications.RegistrationNotificationAlarm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSplashActivity extends Activity 
{
	/**
	 * Cancelled by its own task and by startIntroSignupActivity, so a pending task cannot route
	 * again once that method has launched a screen.
	 */
	private Timer startTimer;
	/**
	 * Handshake for the intro and library routes: the first of the timer task,
	 * startIntroSignupActivity and startUserLibraryActivity to run sets it, and any later one
	 * launches. checkForLogin sets it up front on its first and last branches, so those launches
	 * happen without waiting for the timer.
	 */
	private boolean startActivityFlag = false;
	/**
	 * Same handshake for the returning-user route: the call from checkForLogin only sets it, and
	 * the timer task's call 2000 ms later starts PostLoginActivity.
	 */
	private boolean startPostSplashActivityFlag = false;
	Intent postSplashIntent;
	private boolean isAccountAlreadyPresent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setUpUi();
		startTimer = new Timer();
		startTimer.schedule(new TimerTask() {	
			@Override
			public void run(){
				// the task runs once, so its thread is ended here
				startTimer.cancel();
				if(!isAccountAlreadyPresent){
					if(startPostSplashActivityFlag){
						startPostLoginActivity();
					}else if(startActivityFlag){
						if(postSplashIntent == null){
							startIntroSignupActivity();
						}else {
							startActivity(postSplashIntent);
							finish();
						}
					}else startActivityFlag = true;
				}
			}
		}, 2000);
		// Must follow the timer setup, because the last branch of checkForLogin reaches
		// startIntroSignupActivity, which cancels startTimer and would fail while it is still
		// null.
		checkForLogin();
		// Each of the three alarm classes is reset only while its stored status reads unset, and
		// the status is then written as true so later launches skip it.
		if(!CourseSubscriptionNotificationAlarm.isRegistrationAlarmSet(this)){
			CourseSubscriptionNotificationAlarm.resetAlarmForSecondRegistration(this);
			CourseSubscriptionNotificationAlarm.putRegistrationAlarmStatus(this, true);
		}
		if(!GetStartedNotificationAlarm.isRegistrationAlarmSet(this)){
			GetStartedNotificationAlarm.resetAlarmForSecondRegistration(this);
			GetStartedNotificationAlarm.putRegistrationAlarmStatus(this, true);
		}
		if(!RegistrationNotificationAlarm.isRegistrationAlarmSet(this)){
			RegistrationNotificationAlarm.resetAlarmForSecondRegistration(this);
			RegistrationNotificationAlarm.putRegistrationAlarmStatus(this, true);
		}
		LoginLibUtils.trackFlurryEvent("Splash_Screen_Displayed", null);
	}
	
	
	private void checkForLogin() {
		UserLoginData uld = LoginTask.getBookStoreUserLoginData(this);
		// Stores the default group 3719 when none is stored (-1), before any branch reads the
		// group id.
		if(LoginLibUtils.getGroupId(this) == -1) LoginLibUtils.setGroupId(3719, this);
		
		if(uld.isFromAccount() && LoginLibUtils.isConnected(this))
		{
			isAccountAlreadyPresent = true;
			startActivityFlag = true;
			CustomLoginTask loginTask = new CustomLoginTask(uld.getUserName(), uld.getPassword(), "", this, 0,"","");
			// From Honeycomb on, execute() runs AsyncTasks one at a time, so the thread pool lets
			// the re-login run alongside other tasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				loginTask.execute();
			}
		
		}else if(uld.getUserName() != null && uld.getUserName().length() > 0){
			new GetUserProfile().execute();						//Logged in Previously - Get Profile
			LoginLibUtils.log("is book",""+LoginLibUtils.getGroupId(this));
			startPostLoginActivity();
		}
		else{
			startActivityFlag = true;
			startIntroSignupActivity();
		
		}
	}
	private void startPostLoginActivity(){
		if(startPostSplashActivityFlag){
			// Default group, replaced by any stored value other than -1; the chosen id is written
			// back before PostLoginActivity starts.
			int groupId = Integer.parseInt("3719");	
			if(LoginLibUtils.getGroupId(this) != -1){
				groupId = LoginLibUtils.getGroupId(this);
			}
			LoginLibUtils.setGroupId(groupId, this);
			Intent i = new Intent(this, PostLoginActivity.class);
			i.putExtra("title", "GK Hindi Quiz");
			startActivity(i);
			finish();
		}
		startPostSplashActivityFlag = true;
	}
	private void parseUserLibraryLocally(Intent intent) 
	{
		try 
		{
			LibraryCourseParserUtil libraryCourseParserUtil = new LibraryCourseParserUtil();
			// Parses project metadata for argument 1 and attaches the books as "libraryBooks". If
			// any of the three caught exceptions is thrown, it is only logged and the intent goes
			// on without that extra.
			ArrayList<LibraryBook> libraryBooks = (ArrayList<LibraryBook>) libraryCourseParserUtil.parseProjectMetaDataOffline(this, 1);
			intent.putExtra("libraryBooks", libraryBooks);
			
		}
		catch (ClientProtocolException e) 
		{
			LoginLibUtils.logException(e);
		}
		catch (IOException e) 
		{
			LoginLibUtils.logException(e);
		} 
		catch (JSONException e) 
		{
			LoginLibUtils.logException(e);
		}
		
	}

	private void startForceUserLibraryActivity() {
		Intent i = new Intent(this, DrawerContainerActivity.class);
		i.putExtra("openDiscover", true);
		startActivity(i);
		finish();
	}
	
	private void startUserLibraryActivity() {
		postSplashIntent = new Intent(this, DrawerContainerActivity.class);
		parseUserLibraryLocally(postSplashIntent);
	
		if(startActivityFlag){
			startActivity(postSplashIntent);
			finish();
		}else startActivityFlag = true;
	}

	private void startIntroSignupActivity() 
	{
		
		// A true flag means this is the second party, so any pending timer task is cancelled and
		// the screen starts now; otherwise only the flag is set and a later caller launches.
		if(startActivityFlag){
			startTimer.cancel();
			postSplashIntent = new Intent(this, GSStoreGetStartedActivity.class);
			// A tapped register notification opens the sign-up page, which reads its flag.
			if(CommonPushNotificationActivity.getRegisterNotification(this)) postSplashIntent = new Intent(this, GSSignupActivity.class);
			startActivity(postSplashIntent);
			finish();
		}else startActivityFlag = true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with stopEasyTracker in onStop, so tracking spans the time the activity is
		// visible.
		LoginLibUtils.startEasyTracker(this);
	};
	@Override
	public void onStop() {
		
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	
	};
    
	private void setUpUi(){
		// Must precede setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_splash_powered);
		
    	View progressBar = findViewById(R.id.splashloadingBar);
    	if(LoginLibConstants.SHOW_PROGRESS_BAR_ONSPLASH){
    		progressBar.setVisibility(View.VISIBLE);
    	}else
    	{
    		progressBar.setVisibility(View.GONE);
    	}
    	
    	View poweredLogoView= findViewById(R.id.splashPoweredLogo);
    	poweredLogoView.setVisibility(View.GONE);	//Remove PoweredByLogo
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	protected void doUseridentification() {
	}
	private class GetUserProfile extends AsyncTask<Void, Integer, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			getUserProfile();
			return null;
		}
		/**
		 * Returns false for a null or empty response or for any thrown exception, which is logged;
		 * only a non-empty body reaches LoginTask.parseCompleteLoginData.
		 */
		private boolean getUserProfile(){
			boolean success = true;
			try {
				LoginLibUtils utils = new LoginLibUtils();
				String url = "http://bookstore.example/mobile/user/getUserCompleteMeta";
				String httpResponse;
				httpResponse = utils.getDataFromWeb(BookSplashActivity.this,url, null, 3000L, false, 1);
				if(httpResponse==null){
					success = false;
				}else if (httpResponse.length()==0) {
					success = false;
				} else {
					LoginTask.parseCompleteLoginData(httpResponse, BookSplashActivity.this);
				}
			} catch (Exception e) {
				LoginLibUtils.logException(e);
				success = false;
			}
			return success;
		}
	}
	
	private void subscribeUser()
	{
		// Offline devices get a centred short toast and no subscription attempt. Otherwise the
		// stored credentials and the group id, as a string, go to SubscribeUserToCourseUtil.
		if(!LoginLibUtils.isConnected(BookSplashActivity.this)){
			Toast toast = Toast.makeText(this,"Please connect to network!",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			UserLoginData uld = LoginTask.getBookStoreUserLoginData(this);
			SubscribeUserToCourseUtil courseUtil = 
					new SubscribeUserToCourseUtil(uld.getUserName(), uld.getPassword(),""+LoginLibUtils.getGroupId(this), true,this);
			courseUtil.execute();
		}
	}
	
	protected class CustomLoginTask extends LoginTask
	{
		public CustomLoginTask(String username, String password,
				String phoneNumber, Context context, 
				int isLogin,String accessToken, String name){
			super(username, password, phoneNumber, context, isLogin, accessToken, name);
		}
		
		
		/**
		 * A failed re-login falls back to the get-started screen at once, since checkForLogin
		 * already set startActivityFlag on this path.
		 */
		public void authenticationFailed() 
		{
			LoginLibUtils.trackEvent(BookSplashActivity.this, "Login", "Failed", "", 1L);
			LoginLibUtils.trackPageView(BookSplashActivity.this,"Login Failed",true);
			LoginLibUtils.trackFlurryEvent("Login_Failed", null);
			startIntroSignupActivity();
		}

		@Override
		public void authenticationCompleted()
		{
			JSONObject props = new JSONObject();
			// checkForLogin passes 0, so re-logins take this branch. "Register Success" below is
			// sent on every completion, but its props carry Type "Login" only here and stay empty
			// otherwise.
			if(isLogin == 0){
				LoginLibUtils.trackEvent(BookSplashActivity.this, "Login", "Successful", "", 1L);
				try {
					props.put("Type", "Login");
				} catch (JSONException e) {
				}
			}
			MixpanelUtil.trackMixpanelEvent(BookSplashActivity.this, "Register Success", props, false);
			subscribeUser();
			startUserLibraryActivity();
		}
	}
}
