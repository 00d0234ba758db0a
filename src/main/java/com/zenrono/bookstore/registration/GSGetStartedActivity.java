/*
 * Shows an intro screen sized to the device and, when its button is tapped, runs a
 * register-and-login background task for a fixed group id. onCreate calls LoginLibUtils.setScales
 * before setViews, which multiplies every size and margin by LoginLibConstants.scaleX or scaleY.
 * CustomRegisterLoginTask forwards its success and failure callbacks to this activity. Success
 * stores the group id, opens PostLoginActivity and finishes this screen. Failure swaps the
 * progress bar back for the button so the user can retry.
 */
package com.zenrono.bookstore.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.bookstore.util.ViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.login.RegisterLoginTask;
import com.zenrono.loginlibrary.util.MixpanelUtil;

public class GSGetStartedActivity extends Activity{

	/**
	 * Hidden while the task runs and shown again by authenticationFailed.
	 */
	private TextView openGradestackBtn;
	private View autologinProgressBar;

	/**
	 * Set once in setViews from scaleX; textSize is used for the heading and smalltextSize for the
	 * two lines under it.
	 */
	private float textSize,smalltextSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_get_started_screen);
		LoginLibUtils.setScales(this);
		setViews();
		
		MixpanelUtil.trackMixpanelEvent(this, "Screen 1", null, false);
	}

	private void setViews(){

		textSize = 50 * LoginLibConstants.scaleX;
		smalltextSize = 42 * LoginLibConstants.scaleX;

		View gsIntroLogo = findViewById(R.id.gsIntroLogo);
		autologinProgressBar = findViewById(R.id.autologinProgressBar);
		// Hidden until a tap starts the task.
		autologinProgressBar.setVisibility(View.INVISIBLE);
		
		ViewUtils.setGSLogo(gsIntroLogo);

		View gsIntroThirdImage = findViewById(R.id.gsIntroThirdImage);
		RelativeLayout.LayoutParams gsIntroThirdImageParams = (android.widget.RelativeLayout.LayoutParams) gsIntroThirdImage.getLayoutParams();
		int imageWidth = 801;
		int imageHeight = 178;
		// The image's aspect ratio is 801/178 = 4.5, so the height tracks the scaled width.
		float imageScale = (float)imageWidth/imageHeight;

		int gsIntroFirstImageParamsWidth = (int)(800*LoginLibConstants.scaleX);
		
		// Width is 800*scaleX but never more than 801 px: scaleX 0.9 gives 720 wide and 720/4.5 =
		// 160 high, while scaleX 1.2 gives 960, cut to 801 wide and 178 high.
		if(gsIntroFirstImageParamsWidth > imageWidth)
			gsIntroFirstImageParamsWidth = imageWidth;

		gsIntroThirdImageParams.width = gsIntroFirstImageParamsWidth;
		gsIntroThirdImageParams.height = (int) (gsIntroFirstImageParamsWidth/imageScale);
		gsIntroThirdImageParams.topMargin = (int)(120*LoginLibConstants.scaleY);
		gsIntroThirdImage.setLayoutParams(gsIntroThirdImageParams);

		TextView dummyWatchTxt = (TextView) findViewById(R.id.dummyWatchTxt);
		dummyWatchTxt.setText("Welcome to Course");

		TextView dummyFlashTxt = (TextView) findViewById(R.id.dummyFlashTxt);
		dummyFlashTxt.setText("GK Updates, Practice Tests & Notes");

		TextView dummyFlashSubTxt = (TextView) findViewById(R.id.dummyFlashSubTxt);
		dummyFlashSubTxt.setText("for jobs.");

		openGradestackBtn = (TextView) findViewById(R.id.openGradestackBtn);
		View openGradestackBtnLayout = findViewById(R.id.openGradestackBtnLayout);

		dummyWatchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyFlashTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		dummyFlashSubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);

		RelativeLayout.LayoutParams dummyWatchTxtParams = (android.widget.RelativeLayout.LayoutParams) dummyWatchTxt.getLayoutParams();
		RelativeLayout.LayoutParams dummyFlashTxtParams = (android.widget.RelativeLayout.LayoutParams) dummyFlashTxt.getLayoutParams();


		dummyWatchTxtParams.topMargin = (int)(110*LoginLibConstants.scaleY);
		dummyFlashTxtParams.topMargin = (int)(40*LoginLibConstants.scaleY);


		ViewUtils.getButton(openGradestackBtn, this);

		RelativeLayout.LayoutParams openGradestackBtnParams = (android.widget.RelativeLayout.LayoutParams)openGradestackBtnLayout.getLayoutParams();
		openGradestackBtnParams.topMargin = (int)(130*LoginLibConstants.scaleY);

		openGradestackBtnLayout.setLayoutParams(openGradestackBtnParams);
		
		openGradestackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline, only a toast is shown and the button stays in place.
				if (LoginLibUtils.isConnected(GSGetStartedActivity.this)) {
					MixpanelUtil.trackMixpanelEvent(GSGetStartedActivity.this, "Get Started", null, false);
					autologinProgressBar.setVisibility(View.VISIBLE);
					// Hiding the button stops a second tap from starting another task until
					// authenticationFailed shows it again.
					openGradestackBtn.setVisibility(View.INVISIBLE);
					doUseridentification();
				} else {
					LoginLibUtils.showToastInCenter(GSGetStartedActivity.this, "Please connect to internet for getting started.");
				}
			}
		});
	}

	protected void doUseridentification() {
		// Must match the literal that startPostLoginActivity parses and stores as the group id.
		new CustomRegisterLoginTask("3719",this).execute();
	}

	private void startPostLoginActivity() {
		LoginLibUtils.setGroupId(Integer.parseInt("3719"), this);
		Intent loginActivityIntent = new Intent(this,PostLoginActivity.class);
		loginActivityIntent.putExtra("title", "GK Hindi Quiz");
		startActivity(loginActivityIntent);
		// Finishing removes this screen, so Back from PostLoginActivity does not return to it.
		finish();
	}

	protected void authenticationCompleted(){
		startPostLoginActivity();
		// Logged after the next screen has been started.
		LoginLibUtils.trackFlurryEvent("Signup_Successful",null);
	}

	protected void authenticationFailed(){
		autologinProgressBar.setVisibility(View.INVISIBLE);
		openGradestackBtn.setVisibility(View.VISIBLE);
		LoginLibUtils.showToastInCenter(this,"Some error occurred.");
	}

	/**
	 * An inner, non-static class, so its callbacks can reach the enclosing activity, which it
	 * holds while the task runs.
	 */
	private class CustomRegisterLoginTask extends RegisterLoginTask{
		public CustomRegisterLoginTask(String groupId, Context context) {
			super(groupId,context);
		}

		@Override
		protected Void doInBackground(Void... params) {
			super.doInBackground(params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		@Override
		protected void authenticationCompleted() {
			GSGetStartedActivity.this.authenticationCompleted();
		}

		@Override
		protected void authenticationFailed() {
			GSGetStartedActivity.this.authenticationFailed();
		}
	}
}
