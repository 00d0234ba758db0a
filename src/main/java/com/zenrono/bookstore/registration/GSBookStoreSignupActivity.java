/*
 * Builds the signup screen's form and switches it between a login mode and register modes using
 * the inherited loginType. Mode 0 hides the name and phone fields, labels the button "Login" and
 * offers a forgot-password request. Other modes keep the name field and show the phone field only
 * when LoginLibConstants.APP_REQUIRES_PHONE is set, and mode 1 also adds a welcome banner.
 * setDataViews runs setup in order (name, phone, then button), and each step sizes text from
 * scaleX and top margins from scaleY. The button, or Enter in the phone field in mode 1, calls the
 * inherited onRegistrationClick.
 */
package com.zenrono.bookstore.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.bookstore.login.ForgotPasswordTask;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.util.ViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.MixpanelUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GSBookStoreSignupActivity extends GSBookStoreGenericSignupActivity {
	/**
	 * Stays null until the first onResume, so it marks whether a receiver is registered for both
	 * registerReceivers and onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver;


	@Override
	public void setDataViews() {
		// Logged every time setup runs, before any view is touched.
		LoginLibUtils.trackEvent(this, "Signup", "Started", "",1l);
		setNameEdtTxt();
		setPhoneEdtTxt();
		setLoginBtn();

		if (loginType == 1) {
			setWelcomeTxt();
		}
	}

	private void setWelcomeTxt() {
		View newRegisterTxtLayout = findViewById(R.id.newRegisterTxtLayout);
		newRegisterTxtLayout.setVisibility(View.VISIBLE);

		// A pixel size, divided by the horizontal dpi to get inches: at scaleX 1.0 and xdpi 320 it
		// is 45/320 = 0.14 in and kept, while at scaleX 1.5 it is 67.5/320 = 0.21 in and cut to
		// 0.15.
		float smalltextSize = 45 * LoginLibConstants.scaleX;
		
		// Text size in inches, capped at 0.15
		float xdpi = getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = (smalltextSize / xdpi);
		LoginLibUtils.log("textsize","t"+textSizeInInch);
		if (textSizeInInch > 0.15)
			textSizeInInch = 0.15f;	
		
		TextView welcomeTxt = (TextView) findViewById(R.id.welcomeTxt);
		welcomeTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);

		// Two font spans give "Welcome, " one colour and the rest of the sentence another, once
		// Html.fromHtml turns the tags into styled text.
		String actualStringToDisplay = "<font COLOR=\"#f37a81\">"+ "Welcome, "+ "</font>"+ "<font COLOR=\"#191818\">"+ "we need some basic information to get you started "+ "</font>";
		
		welcomeTxt.setText(Html.fromHtml(actualStringToDisplay));

		ViewUtils.getResizedWelcomeView(newRegisterTxtLayout);
		// The params are read after the resize call, and the margin set below goes on top of them;
		// the banner sits lower (90 rather than 50 scaled px) when there is no phone field above
		// the button.
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) newRegisterTxtLayout.getLayoutParams();

		if (!LoginLibConstants.APP_REQUIRES_PHONE)
			viewParams.topMargin = (int) (90 * LoginLibConstants.scaleY);
		else
			viewParams.topMargin = (int) (50 * LoginLibConstants.scaleY);

		newRegisterTxtLayout.setLayoutParams(viewParams);
	}

	/**
	 * Relies on signInBtn already being assigned, which setLoginBtn does before calling this. Any
	 * loginType other than 0 is tracked as "Register", and both branches send one Mixpanel "Form"
	 * event whose Type property names the mode.
	 */
	public void setLoginField() {		
		JSONObject props = new JSONObject();
		if (loginType == 0) {
			signInBtn.setText("Login");
			LoginLibUtils.trackPageView(this, "Login Screen",true);
			try {
				props.put("Type", "Login");
			} catch (JSONException e) {
				
			}
		}else{
			LoginLibUtils.trackPageView(this, "Register Screen",true);
			try {
				props.put("Type", "Register");
			} catch (JSONException e) {
				
			}
		}
		MixpanelUtil.trackMixpanelEvent(this, "Form", props, false);

		// Both modes submit through the same handler; the base class decides what a login or a
		// registration does.
		signInBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRegistrationClick();
			}
		});

	}

	private void setLoginBtn() {
		// Has to come before setLoginField at the end, which reads and wires this field.
		signInBtn = (TextView) findViewById(R.id.signupBtn);

		if (loginType == 0) 
			signInBtn.setText("Login");
		
		View signInBtnLayout = findViewById(R.id.signInBtnLayout);
		// Raw pixels scaled by screen width: scaleX 0.75 gives 33.75 px.
		float smalltextSize = 45 * LoginLibConstants.scaleX;
		signInBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		ViewUtils.getResizedView(signInBtnLayout,this);
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) signInBtnLayout.getLayoutParams();

		// The button sits further down (60 rather than 40 scaled px) when the phone field is
		// hidden.
		if (!LoginLibConstants.APP_REQUIRES_PHONE)
			viewParams.topMargin = (int) (60 * LoginLibConstants.scaleY);
		else
			viewParams.topMargin = (int) (40 * LoginLibConstants.scaleY);

		signInBtnLayout.setLayoutParams(viewParams);

		setLoginField();
	}

	private void setNameEdtTxt() {
		nameEdt = (EditText) findViewById(R.id.nameEdtTxt);
		View nameEdtTxtLayout = findViewById(R.id.nameEdtTxtLayout);
		cancelNameIcon = findViewById(R.id.cancelNameIcon);

		// In login mode the name row is hidden and its clear-icon listeners are never attached;
		// the forgot-password button is shown instead.
		if (loginType == 0) {
			nameEdtTxtLayout.setVisibility(View.GONE);
			LoginLibUtils.log("sa", "sasasa");
			View registeredUserTxtLayout = findViewById(R.id.registeredUserTxtLayout);
			View forgotPasswordBtn = findViewById(R.id.forgotPasswordBtn);
			forgotPasswordBtn.setVisibility(View.VISIBLE);

			forgotPasswordBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Offline, only a toast is shown and no request starts.
					if (LoginLibUtils.isConnected(GSBookStoreSignupActivity.this)) {
						// Sends whatever is in the email field, even an empty string; the server
						// checks it.
						final String email = emailEdt.getText().toString();
						// The email is captured when the button is tapped, so the confirmation
						// names that address even if the field is edited while the task runs.
						new ForgotPasswordTask(email,GSBookStoreSignupActivity.this) {
							@Override
							protected void onPostExecute(JSONObject reply) {
								// The dialog opens once the server has confirmed the reset.
								if (reply != null && "success".equals(reply.optString("status")))
									showForgotPasswordPrompt(GSBookStoreSignupActivity.this, "An email has been sent to " + email+ ". Please reset your password.");
								else
									LoginLibUtils.showToastInCenter(GSBookStoreSignupActivity.this, reply == null ? "Some error occurred. Please try again" : reply.optString("message"));
							}
						}.execute();
					} else {
						LoginLibUtils.showToastInCenter(GSBookStoreSignupActivity.this, "Please connect to internet.");
					}
				}
			});
		} else {
			// Register modes size the field like the others and place it 80 scaled px down without
			// a phone field, 50 with one.
			float smalltextSize = 45 * LoginLibConstants.scaleX;
			nameEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);

			ViewUtils.getResizedView(nameEdtTxtLayout,this);
			RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) nameEdtTxtLayout.getLayoutParams();

			if (!LoginLibConstants.APP_REQUIRES_PHONE)
				viewParams.topMargin = (int) (80 * LoginLibConstants.scaleY);
			else
				viewParams.topMargin = (int) (50 * LoginLibConstants.scaleY);

			nameEdtTxtLayout.setLayoutParams(viewParams);

			setNameField();
		}
	}

	/**
	 * The second argument becomes the dialog's message, while the title is fixed.
	 */
	private void showForgotPasswordPrompt(Context context, String title) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Forgot Password!");
		alertDialog.setMessage(title);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	private void setPhoneEdtTxt() {
		phoneEdt = (EditText) findViewById(R.id.phoneEditText);
		View phoneLayout = findViewById(R.id.phoneLayout);
		cancelPhoneIcon = findViewById(R.id.showPhoneIcon);

		// Hidden in login mode and also whenever the app does not require a phone, so
		// setPhoneField runs only for a visible phone row.
		if (loginType == 0) {
			phoneLayout.setVisibility(View.GONE);

		} else {
			if (!LoginLibConstants.APP_REQUIRES_PHONE) 
				phoneLayout.setVisibility(View.GONE);
			else {
				float smalltextSize = 45 * LoginLibConstants.scaleX;
				phoneEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
				ViewUtils.getResizedView(phoneLayout,this);
				
				RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) phoneLayout.getLayoutParams();

				if (!LoginLibConstants.APP_REQUIRES_PHONE)
					viewParams.topMargin = (int) (40 * LoginLibConstants.scaleY);
				else
					viewParams.topMargin = (int) (30 * LoginLibConstants.scaleY);

				phoneLayout.setLayoutParams(viewParams);

				setPhoneField();
			}
		}
	}

	/**
	 * The focus listener does nothing; the text watcher ties the clear icon to whether the field
	 * holds any text.
	 */
	private void setPhoneField() {
		phoneEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocus) {
			}
		});

		phoneEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not
				// shift as typing starts or the field empties.
				if (s.toString().length() > 0) 
					cancelPhoneIcon.setVisibility(View.VISIBLE);
				else 
					cancelPhoneIcon.setVisibility(View.INVISIBLE);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		cancelPhoneIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which hides the icon
				// again.
				phoneEdt.setText("");
			}
		});

		// Only mode 1 lets Enter in the phone field submit the form.
		if (loginType==1) {
			phoneEdt.setImeActionLabel("Signup", KeyEvent.KEYCODE_ENTER);
			phoneEdt.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					// Only the key-down event submits, so one press of Enter calls
					// onRegistrationClick once.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
						onRegistrationClick();
						handled = true;
					}
					return handled;

				}
			});
		}
	}

	/**
	 * Same clear-icon pattern as the phone field: visible only while the name holds text, and a
	 * tap empties it.
	 */
	private void setNameField() {
		nameEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocus) {

			}
		});

		nameEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() > 0) 
					cancelNameIcon.setVisibility(View.VISIBLE);
				else 
					cancelNameIcon.setVisibility(View.INVISIBLE);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		cancelNameIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nameEdt.setText("");
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Started here and stopped in onStop, so tracking covers only the time the screen is
		// visible.
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registers once, on the first resume, until destroy. A "CLOSE_SIGNUP" broadcast finishes
		// this screen.
		registerReceivers();
		// Runs on every resume, not only the first.
		checkForLogin();
	}

	private void checkForLogin() {
		// The "IntroActivity" event is skipped only when cookies exist and the stored user name is
		// non-empty; cookies with an empty or null name still log it.
		Map<String, String> cookies = LoginTask.getCookies(GSBookStoreSignupActivity.this);
		if (cookies != null && cookies.size() > 0) {
			UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(GSBookStoreSignupActivity.this);
			if (userLoginData.getUserName() != null && userLoginData.getUserName().length()>0)
				return;
		}
		LoginLibUtils.trackEvent(this, "IntroActivity", "Started", "",1l);
	}

	private void registerReceivers(){
		// Repeated resumes return here, so one receiver is registered for the whole life of the
		// activity.
		if (broadcastReceiver != null)
			return;
		IntentFilter intentFilter = new IntentFilter();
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
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when the activity is destroyed before it ever resumed, because nothing was
		// registered.
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
	}
}
