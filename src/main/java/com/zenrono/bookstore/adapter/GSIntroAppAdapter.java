/*
 * Builds a four-page intro pager whose last page collects an email address and asks a server
 * whether that user name exists before opening the signup screen. The pager calls instantiateItem
 * for positions 0 to 3, and each slide is inflated and sized from the LoginLibConstants scale
 * factors. Building slide 3 also stores the email field, Continue button and progress bar in
 * fields. Continue, or Enter in the email field, runs onContinueClick, which starts a
 * CheckUserExists task and swaps the button for the spinner. The task sets loginType in the
 * background, then on the main thread either opens GSBookStoreSignupActivity or shows an error
 * toast, and restores the button.
 */
package com.zenrono.bookstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.registration.GSBookStoreSignupActivity;
import com.zenrono.bookstore.util.ViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Supplies slide views to the ViewPager passed in. The instance keeps references to the last
 * slide's controls so the signup check can read and toggle them.
 */
public class GSIntroAppAdapter extends PagerAdapter {
	/**
	 * Assigned only when the fourth slide is built. onContinueClick and the Enter handler need
	 * that slide to exist before they run.
	 */
	private EditText emailEdtTxt;
	private Context context;
	/**
	 * Spinner and Continue button on the last slide. Exactly one of them is visible: the spinner
	 * while a user check runs, the button otherwise.
	 */
	private View loginBtnProgressBar, continueButton;
	private ViewPager viewPager;
	/**
	 * Horizontal slide-in distance for the tap animation, set to 30/780 of the screen width. On a
	 * 1080 px wide screen that is 1080 * 30 / 780f = 41.5, truncated to 41 px.
	 */
	private int xDelta;
	/**
	 * Result of the last user check, sent to the signup activity. -1 means no usable answer, 0
	 * comes from a server reply of "1", and 1 from a reply of "0".
	 */
	private int loginType = -1;

	public GSIntroAppAdapter(Context context, ViewPager viewPager) {
		this.context = context;
		this.viewPager = viewPager;
		xDelta = (int) (context.getResources().getDisplayMetrics().widthPixels * 30 / 780f);
	}

	private void setHandGestureView(final View mainView) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// getCount returns 4, so the pager asks only for positions 0 to 3 and view is never left
		// null here.
		View view = null;
		if (position == 0)
			view = getFirstView();
		else if (position == 1)
			view = getSecondView();
		else if (position == 2)
			view = getThirdView();
		else if (position == 3)
			view = getFourthView();
		// The first three slides get a tap effect; the signup slide is left alone so its own
		// controls take the taps.
		if (position != 3)
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View layout) {
					// A zero-distance translation that runs for 400 ms. It changes nothing on
					// screen and only delays the slide-in started from its end callback.
					TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
					animation.setDuration(400);
					animation.setFillAfter(true);
					animation.setInterpolator(context, android.R.anim.accelerate_interpolator);
					layout.startAnimation(animation);
					animation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Moves the tapped slide from xDelta pixels left of its place back to
							// it over 400 ms. fillAfter keeps it at the end position.
							TranslateAnimation slideIn = new TranslateAnimation(-xDelta, 0, 0, 0);
							slideIn.setDuration(400);
							slideIn.setFillAfter(true);
							slideIn.setInterpolator(context, android.R.anim.accelerate_interpolator);
							layout.startAnimation(slideIn);
						}
					});

				}
			});

		// The pager owns the returned view, so it must be added to the container here and removed
		// again in destroyItem.
		container.addView(view);
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so matching the page to its key
		// is plain identity.
		return arg0 == arg1;
	}

	/**
	 * Builds the signup slide. It must run before any Continue or Enter handling, because it fills
	 * emailEdtTxt, continueButton and loginBtnProgressBar.
	 */
	private View getFourthView() {
		View view = View.inflate(context, R.layout.intro_signup_new_last_slide, null);
		View gsIntroLogo = view.findViewById(R.id.gsIntroLogo);
		ViewUtils.setGSLogo(gsIntroLogo);
		setSignupFacebook(view);
		setorBackgroundTempView(view);
		setEmailEdtTxt(view);
		setContinueBtn(view);
		setSkipRegBtn(view);
		loginBtnProgressBar = view.findViewById(R.id.loginBtnProgressBar);
		DiscussUtils.setProgressAnimation(loginBtnProgressBar);
		// The spinner starts hidden and is shown only while a CheckUserExists task is running.
		loginBtnProgressBar.setVisibility(View.INVISIBLE);
		return view;
	}

	private void setSkipRegBtn(View mainView) {
		TextView skipRegBtn = (TextView) mainView.findViewById(R.id.skipRegBtn);
		skipRegBtn.setVisibility(View.INVISIBLE);
	}

	private void setorBackgroundTempView(View mainView) {
		View orBackgroundTempView = mainView.findViewById(R.id.orBackgroundTempView);
		TextView orText = (TextView) mainView.findViewById(R.id.orText);
		// Text size is set in raw pixels as 45 * scaleX, so it follows the scale factor and
		// ignores the user's font scaling.
		float smalltextSize = 45 * LoginLibConstants.scaleX;
		orText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		ViewUtils.getResizedView(orBackgroundTempView, context);
		LayoutParams viewParams = (LayoutParams) orBackgroundTempView.getLayoutParams();
		viewParams.topMargin = (int) (40 * LoginLibConstants.scaleY);
		orBackgroundTempView.setLayoutParams(viewParams);

	}

	private void setEmailEdtTxt(View mainView) {

		emailEdtTxt = (EditText) mainView.findViewById(R.id.emailEdtTxt);
		emailEdtTxt.setImeActionLabel("Continue", KeyEvent.KEYCODE_ENTER);

		float smalltextSize = 45 * LoginLibConstants.scaleX;
		emailEdtTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		ViewUtils.getResizedView(emailEdtTxt, context);

		LayoutParams viewParams = (LayoutParams) emailEdtTxt.getLayoutParams();
		viewParams.topMargin = (int) (40 * LoginLibConstants.scaleY);
		emailEdtTxt.setLayoutParams(viewParams);

		// Handles Enter from both a hardware keyboard and the IME action key labelled Continue
		// above.
		emailEdtTxt.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean success = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// While a check runs the Continue button is hidden, and Enter waits as well
					if (continueButton.getVisibility() == View.VISIBLE)
						onContinueClick();
					// Enter is consumed even when no check is started, so it never reaches the
					// field as a new line.
					success = true;
				}
				return success;
			}
		});

		// Pre-fills the field with an address found on the device, so the user can often press
		// Continue straight away.
		String emailOnly = UserEmailFetcher.getEmailOnly(context);
		emailEdtTxt.setText(emailOnly);

	}

	public void onContinueClick() {
		LoginLibUtils.trackPageView(context, "Signup Continue Clicked", true);
		// When offline, only a toast is shown and no lookup starts.
		if (!LoginLibUtils.isConnected(context)) {
			LoginLibUtils.showToastInCenter(context, "Network not found. Please connect to internet.");
			return;
		}
		Editable text = emailEdtTxt.getText();
		// An empty field only shows a toast. No task starts and the button stays visible.
		if (text == null || text.toString() == null || text.toString().length() <= 0) {
			LoginLibUtils.showToastInCenter(context, "Please enter your email-id.");
		} else {

			CheckUserExists checkUserExistsTask = new CheckUserExists(text.toString());
			// From Honeycomb onward plain execute runs tasks one after another on a shared serial
			// executor. The thread pool lets this check run without waiting behind other
			// AsyncTasks in the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				checkUserExistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			else
				checkUserExistsTask.execute((Void[]) null);

			// Hiding the button blocks a second submission, both by touch and through the Enter
			// handler's visibility check, until onPostExecute shows it again.
			loginBtnProgressBar.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Only styles the Facebook button and sets its top margin to 90 * scaleY. No click handling is
	 * attached here.
	 */
	private void setSignupFacebook(final View mainView) {

		View view = mainView.findViewById(R.id.signupWithFacebook);
		ViewUtils.getRealButton((Button) view, context);

		LayoutParams viewParams = (LayoutParams) view.getLayoutParams();
		viewParams.topMargin = (int) (90 * LoginLibConstants.scaleY);

		view.setLayoutParams(viewParams);

	}

	private void setContinueBtn(View mainView) {

		continueButton = mainView.findViewById(R.id.contineButton);
		View continueButtonLayout = mainView.findViewById(R.id.contineButtonLayout);

		LayoutParams temp = (LayoutParams) continueButtonLayout.getLayoutParams();
		// The top margin goes on the wrapping layout. The button's own params are read and written
		// back unchanged.
		temp.topMargin = (int) (80 * LoginLibConstants.scaleY);
		continueButtonLayout.setLayoutParams(temp);

		LayoutParams viewParams = (LayoutParams) continueButton.getLayoutParams();

		continueButton.setLayoutParams(viewParams);
		ViewUtils.getButton((TextView) continueButton, context);
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onContinueClick();
			}
		});
	}

	private void startGSBookStoreSignupActivity(String email) {
		Intent registerActivity = new Intent(context, GSBookStoreSignupActivity.class);
		registerActivity.putExtra("email", email);
		// loginType is 0 or 1 here, because onPostExecute calls this method only when the check
		// set it.
		registerActivity.putExtra("loginType", loginType);
		context.startActivity(registerActivity);
	}

	private View getThirdView() {
		float textSize = 50 * LoginLibConstants.scaleX;
		float smalltextSize = 45 * LoginLibConstants.scaleX;

		View view = View.inflate(context, R.layout.intro_signup_new_third_slide, null);

		View gsIntroFirstImage = view.findViewById(R.id.gsIntroThirdImage);
		RelativeLayout.LayoutParams gsIntroFirstImageParams = (RelativeLayout.LayoutParams) gsIntroFirstImage.getLayoutParams();
		// Natural size of the slide image, used to keep its aspect ratio of about 4.5. With scaleX
		// 0.5 the width is 400 and the height is 400 / 4.5, truncated to 88.
		int imageWidth = 801;
		int imageHeight = 178;

		float imageScale = (float) imageWidth / imageHeight;
		int gsIntroFirstImageParamsWidth = (int) (800 * LoginLibConstants.scaleX);
		// never scale beyond the image's own width
		if (gsIntroFirstImageParamsWidth > imageWidth)
			gsIntroFirstImageParamsWidth = imageWidth;
		gsIntroFirstImageParams.width = gsIntroFirstImageParamsWidth;
		gsIntroFirstImageParams.height = (int) (gsIntroFirstImageParamsWidth / imageScale);
		gsIntroFirstImageParams.topMargin = (int) (160 * LoginLibConstants.scaleY);
		gsIntroFirstImage.setLayoutParams(gsIntroFirstImageParams);

		TextView dummyWatchTxt = (TextView) view.findViewById(R.id.dummyWatchTxt);
		TextView dummyFlashTxt = (TextView) view.findViewById(R.id.dummyFlashTxt);
		TextView dummyFlashSubTxt = (TextView) view.findViewById(R.id.dummyFlashSubTxt);
		TextView openGradestackBtn = (TextView) view.findViewById(R.id.openGradestackBtn);

		dummyWatchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyFlashTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		dummyFlashSubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);

		RelativeLayout.LayoutParams dummyWatchTxtParams = (RelativeLayout.LayoutParams) dummyWatchTxt.getLayoutParams();
		RelativeLayout.LayoutParams dummyFlashTxtParams = (RelativeLayout.LayoutParams) dummyFlashTxt.getLayoutParams();
		// These margins change the live params objects. They take effect when the inflated view is
		// first laid out, without a setLayoutParams call.
		dummyWatchTxtParams.topMargin = (int) (110 * LoginLibConstants.scaleY);
		dummyFlashTxtParams.topMargin = (int) (40 * LoginLibConstants.scaleY);

		ViewUtils.getButton(openGradestackBtn, context);
		RelativeLayout.LayoutParams openGradestackBtnParams = (RelativeLayout.LayoutParams) openGradestackBtn.getLayoutParams();
		openGradestackBtnParams.topMargin = (int) (180 * LoginLibConstants.scaleY);
		openGradestackBtn.setLayoutParams(openGradestackBtnParams);

		openGradestackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoginLibUtils.trackPageView(context, "Open GradeStack Clicked", true);
				// Index 4 is past the last page. ViewPager clamps it to index 3, so this scrolls
				// to the signup slide.
				viewPager.setCurrentItem(4, true);
			}
		});

		return view;
	}

	private View getSecondView() {

		View view = View.inflate(context, R.layout.intro_signup_new_second_slide, null);

		TextView dummyCarryTxt = (TextView) view.findViewById(R.id.dummyCarryTxt);
		TextView dummyCarryDownTxt = (TextView) view.findViewById(R.id.dummyCarryDownTxt);

		TextView dummyOfflineTxt = (TextView) view.findViewById(R.id.dummyOfflineTxt);
		TextView dummyOfflineSubTxt = (TextView) view.findViewById(R.id.dummyOfflineSubTxt);
		View secondImageBottomBar = view.findViewById(R.id.secondImageBottomBar);

		float textSize = 50 * LoginLibConstants.scaleX;

		RelativeLayout.LayoutParams dummyCarryTxtParams = (RelativeLayout.LayoutParams) dummyCarryTxt.getLayoutParams();
		RelativeLayout.LayoutParams dummyOfflineTxtParams = (RelativeLayout.LayoutParams) dummyOfflineTxt.getLayoutParams();
		dummyCarryTxtParams.topMargin = (int) (90 * LoginLibConstants.scaleY);
		dummyOfflineTxtParams.topMargin = (int) (30 * LoginLibConstants.scaleY);
		dummyCarryTxt.setLayoutParams(dummyCarryTxtParams);

		dummyCarryTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyCarryDownTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyOfflineTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * LoginLibConstants.scaleX);
		dummyOfflineSubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * LoginLibConstants.scaleX);

		dummyOfflineTxt.setLayoutParams(dummyOfflineTxtParams);

		View gsIntroFirstImage = view.findViewById(R.id.gsIntroSecondImage);
		RelativeLayout.LayoutParams gsIntroFirstImageParams = (RelativeLayout.LayoutParams) gsIntroFirstImage.getLayoutParams();
		// With scaleX 1.2, 570 * 1.2 = 684 is capped at 648, giving a height of 732.
		int imageWidth = 648;
		int imageHeight = 732;
		float imageScale = (float) imageWidth / imageHeight;
		int gsIntroFirstImageParamsWidth = (int) (570 * LoginLibConstants.scaleX);
		if (gsIntroFirstImageParamsWidth > imageWidth)
			gsIntroFirstImageParamsWidth = imageWidth;
		gsIntroFirstImageParams.width = gsIntroFirstImageParamsWidth;
		gsIntroFirstImageParams.height = (int) (gsIntroFirstImageParamsWidth / imageScale);
		gsIntroFirstImageParams.topMargin = (int) (80 * LoginLibConstants.scaleY);
		gsIntroFirstImage.setLayoutParams(gsIntroFirstImageParams);

		RelativeLayout.LayoutParams secondImageBottomBarParams = (RelativeLayout.LayoutParams) secondImageBottomBar.getLayoutParams();
		// The bar height uses the image's aspect ratio, not the screen scale, so it is always 60 *
		// 648 / 732 = 53.1, truncated to 53 px.
		secondImageBottomBarParams.height = (int) (60 * imageScale);
		secondImageBottomBar.setLayoutParams(secondImageBottomBarParams);

		// Raises the image above its siblings in the RelativeLayout so the bottom bar cannot cover
		// it.
		gsIntroFirstImage.bringToFront();
		return view;
	}

	private View getFirstView() {
		View view = View.inflate(context, R.layout.intro_signup_new_first_slide, null);
		setHandGestureView(view);

		View gsIntroLogo = view.findViewById(R.id.gsIntroLogo);
		View gsIntroFirstImage = view.findViewById(R.id.gsIntroFirstImage);
		View gsIntroFirstImageBottomBar = view.findViewById(R.id.gsIntroFirstImageBottomBar);
		View getStartedTxt = view.findViewById(R.id.getStartedTxt);

		getStartedTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginLibUtils.trackPageView(context, "Get Started Clicked", true);
				// Jumps straight from the first slide to the signup slide, skipping the two in
				// between.
				viewPager.setCurrentItem(3, true);
			}
		});

		ViewUtils.setGSLogo(gsIntroLogo);

		RelativeLayout.LayoutParams gsIntroFirstImageParams = (RelativeLayout.LayoutParams) gsIntroFirstImage.getLayoutParams();
		int imageWidth = 626;
		int imageHeight = 263;
		float imageScale = (float) imageWidth / imageHeight;
		// With scaleX 0.5 the width is 350 and the height is 350 / (626 / 263.0) = 147.
		int gsIntroFirstImageParamsWidth = (int) (700 * LoginLibConstants.scaleX);
		if (gsIntroFirstImageParamsWidth > imageWidth)
			gsIntroFirstImageParamsWidth = imageWidth;
		gsIntroFirstImageParams.width = gsIntroFirstImageParamsWidth;
		gsIntroFirstImageParams.height = (int) (gsIntroFirstImageParamsWidth / imageScale);
		gsIntroFirstImageParams.topMargin = (int) (70 * LoginLibConstants.scaleY);
		gsIntroFirstImage.setLayoutParams(gsIntroFirstImageParams);

		// The image's displayed height relative to its natural 263 px. With the 147 px example
		// this is 0.559, which gives a 14 px bar and 4 px of bottom padding below.
		float scaleY = gsIntroFirstImageParams.height / 263f;
		LoginLibUtils.log("fsdsd", scaleY + "s");

		int gsIntroFirstImageBottomBarHeight = (int) (26 * scaleY);
		int marginBottom = (int) (8 * scaleY);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gsIntroFirstImageBottomBar.getLayoutParams();
		layoutParams.height = gsIntroFirstImageBottomBarHeight;
		gsIntroFirstImageBottomBar.setPadding(0, 0, 0, marginBottom);
		gsIntroFirstImageBottomBar.setLayoutParams(layoutParams);

		gsIntroFirstImage.bringToFront();

		TextView dummyLearnTxt = (TextView) view.findViewById(R.id.dummyLearnTxt);
		TextView dummyLearnDownTxt = (TextView) view.findViewById(R.id.dummyLearnDownTxt);
		TextView dummyLearnSubTxt = (TextView) view.findViewById(R.id.dummyLearnSubTxt);
		TextView dummyLearnSubDownTxt = (TextView) view.findViewById(R.id.dummyLearnSubDownTxt);

		float textSize = 50 * LoginLibConstants.scaleX;

		dummyLearnSubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyLearnDownTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyLearnSubDownTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyLearnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		return view;
	}

	/**
	 * Reads the image matrix translation, which is where the drawable sits inside the ImageView.
	 * The result is ordered [top, left], not [x, y].
	 */
	public static int[] getBitmapOffset(ImageView img, Boolean includeLayout) {
		int[] offset = new int[2];

		float[] values = new float[9];

		Matrix m = img.getImageMatrix();
		m.getValues(values);

		// Index 5 is the matrix's Y translation and index 2 its X translation.
		int offy = (int) values[5];
		offset[0] = offy;

		int offx = (int) values[2];
		offset[1] = offx;

		if (includeLayout) {
			// includeLayout adds the view's margins and padding as well. This cast needs the
			// parent to give the view MarginLayoutParams.
			ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) img.getLayoutParams();
			int paddingTop = img.getPaddingTop();
			int paddingLeft = img.getPaddingLeft();

			offset[0] += lp.topMargin + paddingTop;
			offset[1] += lp.leftMargin + paddingLeft;
		}

		return offset;
	}

	/**
	 * One-shot check of whether the typed address is already a registered user name. A new
	 * instance is built for each Continue press, because an AsyncTask can run only once.
	 */
	private class CheckUserExists extends AsyncTask<Void, Integer, Void> {

		private String username;
		public CheckUserExists(String username) {
			this.username = username;
			// Resetting on the main thread before the task starts keeps a result from an earlier
			// check from reaching onPostExecute.
			loginType = -1;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only a reply of "0" or "1" leads on to signup. Failures, null and any other reply
			// end in the error toast.
			if (loginType != -1) {
				startGSBookStoreSignupActivity(username);
			} else {
				LoginLibUtils.showToastInCenter(context, "Some error occurred. Please try again");
			}
			// Runs in both branches, so the Continue button always comes back once the check ends.
			loginBtnProgressBar.setVisibility(View.INVISIBLE);
			continueButton.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = "https://api.example/mobile/user/checkUserNameExist";
			try {
				// The request body carries a single username field holding the text typed into the
				// email field.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", username));

				// Any exception, including a network failure, is logged and swallowed, so
				// loginType stays -1 and onPostExecute decides from that.
				String result = new LoginLibUtils().getDataFromWebWithoutCookie(context, url, nameValuePairs, 3000, true, 5);
				LoginLibUtils.log("result", "rs" + result);
				// "1": user already exists, "0": new user; anything else leaves loginType unset
				if (result != null) {
					if (result.equalsIgnoreCase("1")) {
						loginType = 0;
					} else if (result.equalsIgnoreCase("0")) {
						loginType = 1;
					}
				}
			} catch (Exception e) {
				LoginLibUtils.logException(e);
			}
			return null;
		}

	}

}
