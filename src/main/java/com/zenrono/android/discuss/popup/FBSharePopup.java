/*
 * Asks the user whether to share a text, offering no, yes and never-ask-again buttons, and tracks
 * each choice as a page view. Yes passes subject and text to LoginLibUtils.shareText.
 * Never-ask-again stores false under "shareOnFb" in the app-wide "discussStats" preferences, which
 * isShareOnFbEnabled reads so callers can stop showing the popup.
 */
package com.zenrono.android.discuss.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;

public class FBSharePopup extends GeneralPopup{
	private int popupWidth = 700;
	private int popupHeight = 800;
	String subject;
	String text;
	public FBSharePopup(Context context, String subject, String text) {
		super(context);
		this.subject = subject;
		this.text = text;
		setPopupWidthAndHeight(popupWidth, popupHeight);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				
			}
		});

	}
	

	/**
	 * The inflated layout must contain noBtn, yesBtn and neverAskAgain, or findViewById returns
	 * null and setting a listener throws.
	 */
	private void setButtonView(View view) {

		View noBtn = view.findViewById(R.id.noBtn);
		final View yesBtn = view.findViewById(R.id.yesBtn);
		View neverAskAgain = view.findViewById(R.id.neverAskAgain);
		noBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				LoginLibUtils.trackPageView(context, "FB Share No Clicked", false);
				dismiss();
			}
		});
		yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				LoginLibUtils.trackPageView(context,"FB Share Yes Clicked", false);
				LoginLibUtils.shareText(context, subject,text);
			}
		});
		neverAskAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				LoginLibUtils.trackPageView(context,"FB Share Never ask Clicked", false);
				putShareOnFbEnabled(context, false);
			}
		});
	}
	
	/**
	 * Defaults to true, so sharing is offered until never-ask-again is picked; this file is shared
	 * by all groups, unlike the per-group "discussStats_" files.
	 */
	public static boolean isShareOnFbEnabled(Context context) {
		Context CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences("discussStats",
				Context.MODE_PRIVATE);

		return prefs.getBoolean("shareOnFb",
					true);
	}
	
	public static void putShareOnFbEnabled(Context context, boolean enabled) {
		Context CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences("discussStats",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = prefs.edit();

		// commit writes synchronously on the calling thread, so the value is stored before the
		// method returns.
		edit.putBoolean("shareOnFb", enabled);
		edit.commit();
	}

	@Override
	protected ViewGroup createView() {
		View view = View.inflate(context, R.layout.share_on_facebook, null);
		setButtonView(view);
		return (ViewGroup) view;
	}

}
