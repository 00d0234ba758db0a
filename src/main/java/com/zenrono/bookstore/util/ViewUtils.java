/*
 * Static helpers that scale fixed design sizes by LoginLibConstants.scaleX and scaleY and write
 * them into each view's RelativeLayout parameters. Views must already have
 * RelativeLayout.LayoutParams, or the casts throw ClassCastException. Button text is capped in
 * inches and button height in pixels, so large scales stop growing them.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Sizes the intro and sign-up views from the screen scales (LoginLibConstants.scaleX/scaleY). Every
 * view given here sits in a RelativeLayout.
 */
public class ViewUtils {

	public static void setGSLogo(View gsIntroLogo) {
		RelativeLayout.LayoutParams gsIntroLogoImageParams = (RelativeLayout.LayoutParams) gsIntroLogo.getLayoutParams();
		// 100 and 90 scaled by scaleY; at scaleY 1.5 that gives height 150 and top margin 135.
		gsIntroLogoImageParams.height = (int) (100 * LoginLibConstants.scaleY);
		gsIntroLogoImageParams.topMargin = (int) (90 * LoginLibConstants.scaleY);
		gsIntroLogo.setLayoutParams(gsIntroLogoImageParams);
	}

	/**
	 * Sets the text size in inches, at most 0.15, then resizes the button like getResizedView.
	 */
	public static void getButton(TextView openGradestackBtn, Context context) {
		// Example: scaleX 1.5 gives 67.5 px; at xdpi 320 that is about 0.21 in, so the size is
		// capped to 0.15 in.
		float smalltextSize = 45 * LoginLibConstants.scaleX;
		float xdpi = context.getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = smalltextSize / xdpi;
		LoginLibUtils.log("textsize", "t" + textSizeInInch);
		if (textSizeInInch > 0.15) {
			textSizeInInch = 0.15f;
		}
		// The size is given in inches, so it is independent of the font's pixel scaling.
		openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
		getResizedView(openGradestackBtn, context);
	}

	public static void getRealButton(Button button, Context context) {
		// A Button is a TextView, so it goes through the same text sizing and resizing.
		getButton(button, context);
	}

	/**
	 * Width 740 scaled by scaleX; height 115 scaled by scaleY, at most 160 px.
	 */
	public static void getResizedView(View openGradestackBtn, Context context) {
		RelativeLayout.LayoutParams openGradestackBtnParams = (RelativeLayout.LayoutParams) openGradestackBtn.getLayoutParams();
		int btnWidth = (int) (740 * LoginLibConstants.scaleX);
		int btnHeight = (int) (115 * LoginLibConstants.scaleY);
		LoginLibUtils.log("width", btnWidth + "s");
		LoginLibUtils.log("h", btnHeight + "s");
		// Example: scaleY 1.6 gives 184 px, which is capped to 160; width has no cap.
		if (btnHeight > 160) {
			btnHeight = 160;
		}
		openGradestackBtnParams.width = btnWidth;
		openGradestackBtnParams.height = btnHeight;
		openGradestackBtn.setLayoutParams(openGradestackBtnParams);
	}

	public static void getResizedWelcomeView(View welcomeView) {
		RelativeLayout.LayoutParams welcomeViewParams = (RelativeLayout.LayoutParams) welcomeView.getLayoutParams();
		// Only the width is set; the height stays as the layout defined it.
		welcomeViewParams.width = (int) (740 * LoginLibConstants.scaleX);
		welcomeView.setLayoutParams(welcomeViewParams);
	}
}
