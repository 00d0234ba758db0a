/*
 * Shows the first screen a new user sees, with sign-in, sign-up and Facebook sign-in entry points,
 * and sizes its views from screen scale factors. Sign-in and sign-up open
 * GSBookStoreSignupActivity with a login type. A Facebook token arriving in stateOpened runs
 * CustomLoginTask, whose callbacks hide the loading bar, then either show the server message or
 * subscribe the user and open the next screen. A separate registration path runs
 * CustomRegisterLoginTask and routes its result to the activity's own authenticationCompleted or
 * authenticationFailed. A receiver registered in onCreate and removed in onDestroy closes this
 * screen when a CLOSE_SIGNUP broadcast arrives.
 */
package com.zenrono.bookstore.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrono.bookstore.FirstTimeCategorySelectionActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.util.FacebookLoginUtilActivity;
import com.zenrono.bookstore.util.SubscribeUserToCourseUtil;
import com.zenrono.bookstore.util.ViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.login.RegisterLoginTask;
import com.zenrono.loginlibrary.util.MixpanelUtil;

import java.util.HashMap;
import java.util.Map;

public class GSStoreGetStartedActivity extends FacebookLoginUtilActivity {
	private Button signupWithFacebookBtn;
	private float textSize;
	private float smalltextSize;
	private View facebookLoadingBar;
	/**
	 * Listens for CLOSE_SIGNUP from the moment onCreate registers it until onDestroy unregisters
	 * it.
	 */
	private BroadcastReceiver br;
	private TextView signUpBtn;
	private TextView signInBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_intro_get_started_screen);
		// Scale factors are set before setViews, which reads LoginLibConstants.scaleX and scaleY
		// to size text and margins.
		LoginLibUtils.setScales(this);
		setViews();
		setSignInBtn();
		setSignUpBtn();
		registerReceivers();
		MixpanelUtil.trackMixpanelEvent(this, "Intro Screen",
				null, false);

	}

	private void setSignInBtn() {
		signInBtn = (TextView) findViewById(R.id.signInBtn);
		signInBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons open the same signup screen, and only the login type differs: 0
				// here and 1 for sign-up.
				startGSBookStoreSignupActivity("", 0);
			}
		});
	}

	private void setSignUpBtn() {
		signUpBtn = (TextView) findViewById(R.id.signupBtn);
		signUpBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startGSBookStoreSignupActivity("", 1);

			}
		});
	}



	private void setViews() {
		// Sizes are in pixels, passed with COMPLEX_UNIT_PX below, so a scaleX of 0.5 gives 25px
		// and 21px text.
		textSize = 50 * LoginLibConstants.scaleX;
		smalltextSize = 42 * LoginLibConstants.scaleX;

		View gsIntroLogo = findViewById(R.id.gsIntroLogo);
		ViewUtils.setGSLogo(gsIntroLogo);

		View gsIntroThirdImage = findViewById(R.id.gsIntroThirdImage);
		RelativeLayout.LayoutParams gsIntroThirdImageParams 
				   = (RelativeLayout.LayoutParams) gsIntroThirdImage.getLayoutParams();

		int imageWidth = 801;
		int imageHeight = 178;
		// With these dimensions the ratio is exactly 4.5, used below to keep the image's aspect
		// when its width changes.
		float imageScale = (float)imageWidth/imageHeight;
		int gsIntroFirstImageParamsWidth = (int) (800 * LoginLibConstants.scaleX);
		// Width scales with the screen but never exceeds the image's own width; with scaleX 0.9 it
		// is 720 and the height 160, while with scaleX 1.5 it is capped at 801 and the height is
		// 178.
		if(gsIntroFirstImageParamsWidth > imageWidth) {
			gsIntroFirstImageParamsWidth = imageWidth;
		}
		gsIntroThirdImageParams.width = gsIntroFirstImageParamsWidth;
		gsIntroThirdImageParams.height = (int)(gsIntroFirstImageParamsWidth/imageScale);
		gsIntroThirdImageParams.topMargin = (int) (120 * LoginLibConstants.scaleY);

		gsIntroThirdImage.setLayoutParams(gsIntroThirdImageParams);

		TextView dummyWatchTxt = (TextView) findViewById(R.id.dummyWatchTxt);
		dummyWatchTxt.setText("Welcome to Course");

		TextView dummyFlashTxt = (TextView) findViewById(R.id.dummyFlashTxt);
		dummyFlashTxt.setText("GK Updates, Practice Tests & Notes");

		TextView dummyFlashSubTxt = (TextView) findViewById(R.id.dummyFlashSubTxt);
		dummyFlashSubTxt.setText("for jobs.");

		signupWithFacebookBtn = (Button) findViewById(R.id.signupWithFacebook);

		View openGradestackBtnLayout = findViewById(R.id.openGradestackBtnLayout);

		dummyWatchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyFlashTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		dummyFlashSubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);

		RelativeLayout.LayoutParams dummyWatchTxtParams = (RelativeLayout.LayoutParams) 
				dummyWatchTxt.getLayoutParams();
		RelativeLayout.LayoutParams dummyFlashTxtParams = (RelativeLayout.LayoutParams)
				dummyFlashTxt.getLayoutParams();

		dummyWatchTxtParams.topMargin = (int) (110 * LoginLibConstants.scaleY);
		dummyFlashTxtParams.topMargin = (int) (40 * LoginLibConstants.scaleY);

		// Reuses the Facebook button field assigned above, so this must follow the findViewById
		// for signupWithFacebook.
		ViewUtils.getRealButton(signupWithFacebookBtn, this);

		RelativeLayout.LayoutParams openGradestackBtnParams = (RelativeLayout.LayoutParams) openGradestackBtnLayout.getLayoutParams();
		openGradestackBtnParams.topMargin = (int) (130 * LoginLibConstants.scaleY);
		openGradestackBtnLayout.setLayoutParams(openGradestackBtnParams);

		facebookLoadingBar = findViewById(R.id.facebookLoadingBar);
	}
	protected void doUseridentification() {
		// Registers under group id 3719; the task's callbacks forward to this activity's
		// authenticationCompleted and authenticationFailed.
		new CustomRegisterLoginTask("3719", GSStoreGetStartedActivity.this).execute();

	}

	private void startPostLoginActivity() {
		// Stores the same group id used for registration before the next screen opens.
		LoginLibUtils.setGroupId(Integer.parseInt("3719"), this);
		Intent loginActivityIntent = new Intent(this, PostLoginActivity.class);
		loginActivityIntent.putExtra("title", "GK Hindi Quiz");
		startActivity(loginActivityIntent);
		// Finishing removes this screen, so pressing back from PostLoginActivity does not return
		// here.
		finish();
	}

	private class CustomRegisterLoginTask extends RegisterLoginTask {


		public CustomRegisterLoginTask(String groupId, Context c) {
			super(groupId, c);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			super.doInBackground(arg0);
			

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}

		@Override
		protected void authenticationCompleted() {
			GSStoreGetStartedActivity.this.authenticationCompleted();
		}

		@Override
		protected void authenticationFailed() {

			GSStoreGetStartedActivity.this.authenticationFailed();
		}
	}


	protected void authenticationCompleted() {
		//Fresh User Id Registration - Completed.
		startPostLoginActivity();
		// The event is still tracked after startPostLoginActivity calls finish, since finish only
		// schedules the activity to close.
		LoginLibUtils.trackFlurryEvent("Signup_Successful", null);
		
	}

	protected void authenticationFailed() {
		//Fresh User Id Registration - Failed.
		signupWithFacebookBtn.setVisibility(View.VISIBLE);
        LoginLibUtils.showToastInCenter(GSStoreGetStartedActivity.this, "Some error occurred.");
	}


	@Override
	public void stateOpened(String fbAccessToken) {
		LoginLibUtils.trackPageView(this, "FB Request Completed",true);
		// Looks the loading bar up again rather than relying on the field set in setViews.
		facebookLoadingBar = findViewById(R.id.facebookLoadingBar);
		LoginLibUtils.showToastInCenter(this, "Signing in.. Please Wait.");
		facebookLoadingBar.setVisibility(View.VISIBLE);
		// The value 2 passed as isLogin is what makes CustomLoginTask.authenticationFailed record
		// the FB_Login failure events.
		CustomLoginTask loginTask = new CustomLoginTask(
				fbAccessToken,this,2);
		loginTask.execute();
		
	}

	protected class CustomLoginTask extends LoginTask {

		public CustomLoginTask(String fbAccessToken, Context context,
				int isLogin) {
			super(fbAccessToken, context, isLogin);
		}

		@Override
		public void authenticationFailed() {
			// The bar may be unset if this task's callbacks run without stateOpened having found
			// it.
			if (facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			LoginLibUtils.trackPageView(GSStoreGetStartedActivity.this, "FB Signup Failed", true);
			// When the task has response data, its message is shown to the user; otherwise a fixed
			// error text is shown.
			if (userLoginData != null) {
				Toast toast = Toast.makeText(GSStoreGetStartedActivity.this, userLoginData.getMessage(),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (isLogin == 2) {
					LoginLibUtils.trackEvent(GSStoreGetStartedActivity.this, "FB_Login",
							"Failed", "", 1L);
					Map<String, String> trackMap = new HashMap<String, String>();
					trackMap.put("Value", "From_Server");
					LoginLibUtils.trackFlurryEvent("FB_Login_Failed", trackMap);
				}

			} else {
                Toast.makeText(GSStoreGetStartedActivity.this,
                        "Some error occured. Unable to login",
                        Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void authenticationCompleted() {
			if (facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			LoginLibUtils.trackPageView(GSStoreGetStartedActivity.this, "FB Signup Completed", true);
			
			LoginLibUtils.trackFlurryEvent("Login_FB_Completed", null);
			// Subscription is started as its own task before the next screen opens, and this
			// activity is not finished here.
			subscribeUser();
			startUserLibraryActivity();

		}

	}

	@Override
	public void stateClosed() {

	}

	private void startUserLibraryActivity() {
		Intent postSplashIntent = new Intent(this, DrawerContainerActivity.class);
		if("-10".equalsIgnoreCase("-10")) {
			postSplashIntent = new Intent(this, FirstTimeCategorySelectionActivity.class);
		}
		startActivity(postSplashIntent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results unchanged to FacebookLoginUtilActivity.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void subscribeUser() {
        // Without a connection no subscription is attempted and only a centered toast is shown.
        if (LoginLibUtils.isConnected(this)) {
            // Credentials come from the stored login data rather than from the task that just
            // finished.
            UserLoginData userData = LoginTask.getBookStoreUserLoginData(this);
            SubscribeUserToCourseUtil subUtil = new SubscribeUserToCourseUtil(userData.getUserName(),
                    userData.getPassword(), "" + LoginLibUtils.getGroupId(this), true,GSStoreGetStartedActivity.this);
            subUtil.execute();

        } else {
                Toast toast = Toast.makeText(GSStoreGetStartedActivity.this, "Please connect to network!",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
        }
    }

	private void startGSBookStoreSignupActivity(String email,int loginType) {
	    Intent intent = new Intent(this,GSBookStoreSignupActivity.class);
	    String emailId = UserEmailFetcher.getEmailOnly(this);
        // A null or empty email from the fetcher is sent as an empty string, so the signup screen
        // always receives a non-null extra.
        intent.putExtra("email",(emailId==null || emailId.length()==0)?"":emailId);
	    intent.putExtra("loginType",loginType);
	    intent.putExtra("emailEditable", true);
	    startActivity(intent);
	}
	
	private void registerReceivers(){
	    IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_SIGNUP");
        
        br = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any CLOSE_SIGNUP broadcast closes this screen, whichever activity sends it.
                finish();
            }
        };
        registerReceiver(br, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here balances the registration in onCreate and stops the receiver from
		// outliving the activity.
		unregisterReceiver(br);
	}
}
