/*
 * Abstract signup and login screen that reads an email and a loginType from the launching intent,
 * lays out the email and password fields scaled by LoginLibConstants factors, and checks input
 * before starting a CustomLoginTask. onCreate calls setView, which builds the email field, the
 * password field and the progress bar, then calls the subclass hook setDataViews.
 * onRegistrationClick, run by the Enter key or by a subclass, checks name, phone and password.
 * setOnClick then checks the email and the network, and runs the task while the progress bar
 * stands in for signInBtn. The task's callbacks either restore the button and show a message, or
 * subscribe the user, open category selection and log analytics.
 */
package com.zenrono.bookstore.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.bookstore.FirstTimeCategorySelectionActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.util.SubscribeUserToCourseUtil;
import com.zenrono.bookstore.util.ViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.MixpanelUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public abstract class GSBookStoreGenericSignupActivity extends Activity{

	protected EditText emailEdt;
	protected EditText nameEdt;
	protected EditText passwordEdt;
	/**
	 * phoneEdt, nameEdt and signInBtn are not assigned in this class, so setDataViews has to set
	 * them before onRegistrationClick or setOnClick run, because both read them directly.
	 */
	protected EditText phoneEdt;
	protected boolean emailEditable;
	protected View cancelIcon;
	private String emailId;
	protected View cancelPhoneIcon;
	protected View cancelNameIcon;
	protected TextView signInBtn;
	/**
	 * 0 means login and 1 means registration in the checks below; the same value goes to
	 * CustomLoginTask as isLogin, where 2 and 3 are also handled.
	 */
	protected int loginType;
	protected View showPasswordIcon;
	View progressBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gs_new_signup); 	 	  
		// The intent must carry extras, since getExtras() returns null without them and this line
		// would throw; a missing "loginType" key reads as 0, the login layout.
		loginType=getIntent().getExtras().getInt("loginType");
		setView();
	}

	public void setView() {
		View gsIntroLogo=findViewById(R.id.gsIntroLogo);
		ViewUtils.setGSLogo(gsIntroLogo);
		setEmailEdtTxt();
		setPasswordEdtTxt();
		setProgressBar();
		// Runs last, so the subclass builds its views after the shared email field, password field
		// and progress bar exist.
		setDataViews();
	}
	
	private void setProgressBar(){
		progressBar=findViewById(R.id.loginBtnProgressBar); 	
		DiscussUtils.setProgressAnimation(progressBar);
		// INVISIBLE rather than GONE keeps its layout space, so showing it later in place of
		// signInBtn does not move the other views.
		progressBar.setVisibility(View.INVISIBLE);
	}

	private void setEmailEdtTxt(){
		// A missing "email" extra gives null, which setText shows as an empty field.
		emailId=getIntent().getExtras().getString("email");
		emailEdt=(EditText)findViewById(R.id.usernameEdtTxt);
		emailEdt.setText(emailId);	
		float smalltextSize;		
		// Text size is in raw pixels scaled by the horizontal factor; with scaleX 2.0 the text is
		// 90 px.
		smalltextSize=45*LoginLibConstants.scaleX;
		emailEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);	
		ViewUtils.getResizedView(emailEdt, this);

		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) emailEdt	.getLayoutParams();
		// Login mode gets the largest gap, and registration uses a tighter one when a phone field
		// must also fit; with scaleY 1.5 the margins are 135, 45 or 60 px.
		if(loginType==0){
			viewParams.topMargin =(int) (90*LoginLibConstants.scaleY);	
		}else if(LoginLibConstants.APP_REQUIRES_PHONE){
			viewParams.topMargin =(int) (30*LoginLibConstants.scaleY);
		}else{
			viewParams.topMargin =(int) (40*LoginLibConstants.scaleY);
		}			
		emailEdt.setLayoutParams(viewParams);
	}

	private void setPasswordEdtTxt(){
		passwordEdt=(EditText)findViewById(R.id.passwordEditText);	
		View passwordLayout=findViewById(R.id.passwordLayout);		
		showPasswordIcon=findViewById(R.id.showPasswordIcon);		
		float smalltextSize;		
		smalltextSize=45*LoginLibConstants.scaleX;
		passwordEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		ViewUtils.getResizedView(passwordLayout,this);
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) passwordLayout
				.getLayoutParams();
		if(LoginLibConstants.APP_REQUIRES_PHONE==false){
			viewParams.topMargin =(int) (40*LoginLibConstants.scaleY);
		}else{
			viewParams.topMargin =(int) (30*LoginLibConstants.scaleY);
		}		
		passwordLayout.setLayoutParams(viewParams);
		setPasswordField();
		setShowPasswordIcon();
		// Enter submits only when the password is the last field: in login, or in registration
		// without a phone. With a phone required the label is Next and no key listener is set
		// here.
		if(loginType==0){
			passwordEdt.setImeActionLabel("Login", KeyEvent.KEYCODE_ENTER);
			setPasswordOnKeyListener(passwordEdt);
		}else{
			if(LoginLibConstants.APP_REQUIRES_PHONE){
				passwordEdt.setImeActionLabel("Next", KeyEvent.KEYCODE_ENTER);  
			}else{
				passwordEdt.setImeActionLabel("Register", KeyEvent.KEYCODE_ENTER);  
				setPasswordOnKeyListener(passwordEdt);
			}
		}
	}
	protected void setPasswordOnKeyListener(View view){
		view.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN submits, so one press does not fire again on its ACTION_UP;
				// returning true consumes the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					onRegistrationClick();
					return true;
				}
				return false;
			}
		});
	}	
	/**
	 * Returns true when every character equals the first: "99999999" gives true, and "99999998"
	 * returns false at the last digit. charAt(0) throws on an empty string, which is why the
	 * caller wraps this in a RuntimeException catch.
	 */
	private boolean checkIfAllDigitsAreSame(String mobileNo){
		char firstDigit =mobileNo.charAt(0);
		LoginLibUtils.log("digit", firstDigit+"d");
		for(int i=1;i<mobileNo.length();i++){
			if(mobileNo.charAt(i)==firstDigit){
				LoginLibUtils.log("digitsame", mobileNo.charAt(i)+"d");
			}
			else{
				LoginLibUtils.log("digitsub", mobileNo.charAt(i)+"d");
				return false;
			}				
		}
		return true;
	}
	/**
	 * Name and phone are checked only in registration mode (loginType 1), the password in every
	 * mode, and the first failure stops with a toast. When offline, only the click is tracked.
	 * When online, setOnClick runs the email checks and starts the task with an empty access
	 * token.
	 */
	protected void onRegistrationClick() {
		String phoneNo=phoneEdt.getText().toString();
		String nameStr=nameEdt.getText().toString();
		if(loginType==1){
			if(nameStr==null||nameStr.length()==0){
				LoginLibUtils.showToastInCenter(GSBookStoreGenericSignupActivity.this, "Please enter your name.");
				return;
			} 
			if(LoginLibConstants.APP_REQUIRES_PHONE){
				// At least 8 characters are required: "1234567" fails, while "12345678" goes on to
				// the repeated-digit check.
				if(phoneNo==null||phoneNo.length()<=7){
					LoginLibUtils.showToastInCenter(GSBookStoreGenericSignupActivity.this, "Please enter a valid mobile number");
					return;
				}
				try{
					if(checkIfAllDigitsAreSame(phoneNo)){
						LoginLibUtils.showToastInCenter(GSBookStoreGenericSignupActivity.this, "Please enter a valid mobile number");
						return;
					}
				}catch (RuntimeException e) {
					LoginLibUtils.showToastInCenter(GSBookStoreGenericSignupActivity.this, "Please enter a valid mobile number");
					return;
				}
			}
		}	
		String password=passwordEdt.getText().toString();  
		if(password==null||password.length()==0){
			LoginLibUtils.showToastInCenter(GSBookStoreGenericSignupActivity.this, "Please enter password.");				  
		}else{
			LoginLibUtils.trackEvent(this, "Signup", "Signup Button Clicked", "", 1L);
			if(LoginLibUtils.isConnected(this)){
				setOnClick(loginType,phoneNo,"",nameStr);
				LoginLibUtils.trackFlurryEvent("Sign_Up_Initiated", null);	
			}
		}
	}

	private void setPasswordField() {	
		passwordEdt.setOnFocusChangeListener(new OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		passwordEdt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
				// The reveal icon shows only while the field holds text and hides again once it is
				// cleared.
				if(s.toString().length()>0){		
					showPasswordIcon.setVisibility(View.VISIBLE);
				}else{
					showPasswordIcon.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) {      
			}
		});

	}
	int cursorPostion=0;

	private void setShowPasswordIcon() {		
		// Press-and-hold reveal: ACTION_DOWN removes the masking and ACTION_UP restores it. Each
		// swap puts the cursor back at the end so typing continues after the last character, and
		// returning true consumes the whole gesture.
		showPasswordIcon.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {    		    		   
					passwordEdt.setTransformationMethod(null);  
					passwordEdt.setSelection(passwordEdt.getText().toString().length());

				}          
				if (event.getAction() == MotionEvent.ACTION_UP) {    
					passwordEdt.setTransformationMethod(new PasswordTransformationMethod());
					passwordEdt.setSelection(passwordEdt.getText().toString().length());
				}
				return true;
			}
		});
	}

	/**
	 * Called after authentication. It reads the stored credentials back through
	 * LoginTask.getBookStoreUserLoginData and, for a non-empty user name, runs
	 * SubscribeUserToCourseUtil with the group id turned into a string; offline, it only shows a
	 * toast.
	 */
	private void subscribeUser(){
		if (!LoginLibUtils.isConnected(GSBookStoreGenericSignupActivity.this)) {
			Toast toast = Toast.makeText(GSBookStoreGenericSignupActivity.this, "Please connect to network!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();    	  
		}
		else{ 
			UserLoginData userLoginData=LoginTask.getBookStoreUserLoginData(GSBookStoreGenericSignupActivity.this); 		
			if(userLoginData!=null&&userLoginData.getUserName().length()>0){				
				SubscribeUserToCourseUtil subscribeUserToCourseUtil=new SubscribeUserToCourseUtil(userLoginData.getUserName(), userLoginData.getPassword(),""+LoginLibUtils.getGroupId(GSBookStoreGenericSignupActivity.this),true, GSBookStoreGenericSignupActivity.this);
				subscribeUserToCourseUtil.execute();
			} 
		}
	}
	private void startUserLibraryActivity(){
		Intent postSplashIntent=new Intent(this,DrawerContainerActivity.class);
		// Always true: category selection is opened after signup
		if("-10".equalsIgnoreCase("-10")){
			postSplashIntent=new Intent(this,FirstTimeCategorySelectionActivity.class);
		}
		postSplashIntent.putExtra("openDiscover", true);
		startActivity(postSplashIntent); 
		// finish() removes this screen, so Back from the next screen does not return to signup.
		finish();
	}
	/**
	 * The email must contain '@'. Above 4 characters, '@' may not be among the last two: "abcd@x"
	 * (length 6, '@' at 4, which is more than 3) fails, while "ab@xyz" passes. Under 4 characters
	 * fails, and exactly 4, such as "a@bc", passes both checks.
	 */
	public void setOnClick(int login,String phoneNo,String accessToken,String name) { 
		String email=emailEdt.getText().toString();  
		String password=passwordEdt.getText().toString();
		if(email==null||email.length()<=0||
				password==null || password.length()<=0){
			LoginLibUtils.showToastInCenter(GSBookStoreGenericSignupActivity.this, "Please enter your email-id.");
		}else{		
			if (!email.contains("@")) {
				LoginLibUtils.showToastInCenter(this, "Please enter valid email-id.");		
			} else {
				int i = email.indexOf("@");
				if (email.length() > 4 && i > email.length() - 3) {
					Toast toast = Toast
							.makeText(
									GSBookStoreGenericSignupActivity.this,
									"Please enter valid email-id.",
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else if (email.length() < 4) {
					Toast toast = Toast
							.makeText(
									GSBookStoreGenericSignupActivity.this,
									"Please enter valid email-id.",
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {

					if (!LoginLibUtils
							.isConnected(GSBookStoreGenericSignupActivity.this)) {
						Toast toast = Toast
								.makeText(
										GSBookStoreGenericSignupActivity.this,
										"Please connect to network.",
										Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {  
						if(loginType==0){
							LoginLibUtils.trackPageView(this, "Login Clicked", true);
						} else{
							LoginLibUtils.trackPageView(this, "Register Clicked", true);
						}
							CustomLoginTask customLoginTask=new CustomLoginTask(email, password, phoneNo,GSBookStoreGenericSignupActivity.this,login,accessToken,name);
							customLoginTask.execute();
							// The progress bar replaces the sign-in button until a callback
							// arrives: authenticationFailed swaps them back, and
							// authenticationCompleted leaves the screen.
							progressBar.setVisibility(View.VISIBLE);
						 		signInBtn.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
	/**
	 * Ties LoginTask's callbacks to this activity's views and tracking; isLogin holds the mode
	 * passed in, and userLoginData, inherited from LoginTask, supplies the failure message when it
	 * is non-null.
	 */
	protected class CustomLoginTask extends LoginTask{
		public CustomLoginTask(String username, String password, String phNO,
				Context context,int isLogin,String accessToken,String name) {
			super(username, password,phNO,context,isLogin,accessToken,name);
		}
		/**
		 * Logs the failure under the mode (0 Login, 1 Signup, 3 FBSignup), shows a message, and
		 * makes the sign-in button visible again so the user can retry.
		 */
		@Override
		public void authenticationFailed(){
			if(isLogin==0){
				LoginLibUtils.trackEvent(GSBookStoreGenericSignupActivity.this, "Login", "Failed", "", 1L);
				LoginLibUtils.trackPageView(GSBookStoreGenericSignupActivity.this, "Login Failed", true);
				LoginLibUtils.trackFlurryEvent("Login_Failed", null); 
			}else if(isLogin==1){
				LoginLibUtils.trackEvent(GSBookStoreGenericSignupActivity.this, "Signup", "Failed", "", 1L);
				LoginLibUtils.trackPageView(GSBookStoreGenericSignupActivity.this, "Register Failed", true);
				LoginLibUtils.trackFlurryEvent("Signup_Failed", null);
			}else if(isLogin==3){
				LoginLibUtils.trackEvent(GSBookStoreGenericSignupActivity.this, "FBSignup", "Failed", "", 1L);
				Map<String, String> trackMap = new HashMap<String, String>();
				trackMap.put("Value", "Server");
				LoginLibUtils.trackFlurryEvent("Signup_FB_Failed", null);
			}
			if (userLoginData != null) {
				LoginLibUtils.showToastInCenter(GSBookStoreGenericSignupActivity.this, userLoginData.getMessage());
			} else {
				LoginLibUtils.showToastInCenter(GSBookStoreGenericSignupActivity.this, "Some error occured. Unable to login");
			}
			progressBar.setVisibility(View.INVISIBLE);
				signInBtn.setVisibility(View.VISIBLE);

		}
		@Override
		public void authenticationCompleted(){  
 
			// Subscription starts before leaving. startUserLibraryActivity finishes this activity,
			// but the tracking below still runs in this same callback.
			subscribeUser();
			startUserLibraryActivity();
			JSONObject props = new JSONObject(); 
			// Modes 2 and 3 both log as FBSignup with Type FB; any other value sends the Mixpanel
			// event with empty props.
			if(isLogin==0){
				LoginLibUtils.trackEvent(GSBookStoreGenericSignupActivity.this, "Login", "Successful", "", 1L);
				try {
					props.put("Type", "Login");	
				} catch (JSONException e) {
				}
			}else if(isLogin==1){
				LoginLibUtils.trackEvent(GSBookStoreGenericSignupActivity.this, "Signup", "Successful", "", 1L);
				try {
					props.put("Type", "Register");	
				} catch (JSONException e) {
				}
			}else if(isLogin==3){
				LoginLibUtils.trackEvent(GSBookStoreGenericSignupActivity.this, "FBSignup", "Successful", "", 1L);
				try {
					props.put("Type", "FB");	
				} catch (JSONException e) {
				}
			}else if(isLogin==2){
				LoginLibUtils.trackEvent(GSBookStoreGenericSignupActivity.this, "FBSignup", "Successful", "", 1L);
				try {
					props.put("Type", "FB");	
				} catch (JSONException e) {
				}
			}
			MixpanelUtil.trackMixpanelEvent(GSBookStoreGenericSignupActivity.this, "Register Success", props, false);

		}
	}
	/**
	 * Subclass hook called at the end of setView, after the shared views are ready.
	 */
	public abstract void setDataViews();
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session follows the screen's visibility and is paired with stopEasyTracker
		// in onStop.
		LoginLibUtils.startEasyTracker(this);
	}


	@Override
	public void onStop() {

		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}
}
