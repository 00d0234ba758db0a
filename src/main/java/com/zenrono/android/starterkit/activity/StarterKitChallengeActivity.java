/*
 * Runs a challenge round of the starter kit, taking its two players and group from a ChallengeTO
 * passed in the intent extras. setView loads the challenge layout and shows each side's name and
 * picture, then onCreate loads the kit through the parent. The lives and progress-layout hooks do
 * nothing, and finishing only closes the screen.
 */
package com.zenrono.android.starterkit.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.BitmapCacheManager;

public class StarterKitChallengeActivity extends StarterKitParentActivity
{
	ChallengeTO challengeTO;
	private ImageView challengerImg;
	private TextView challengerTxtView;
	private ImageView receiverImg;
	private TextView receiverTxtView;

	protected void setView()
	{
		// The content view must be set before setCommonView and the layout methods look up their
		// views.
		setContentView(R.layout.starter_kit_challenge_view);

		try
		{
			// Logs and finishes when the extras or the challengeTO entry is missing or not a
			// ChallengeTO.
			challengeTO = (ChallengeTO) getIntent().getExtras().getSerializable("challengeTO");
			groupId = challengeTO.getGroupId();
		}
		catch (RuntimeException e)
		{
			LoginLibUtils.logException(e);
			finish();
		}

		super.setCommonView();

		setChallengerLayout();
		setReceiverLayout();
	}

	/**
	 * Shows the challenger's name and, when a picture value is set, loads it at 150 by 150 with a
	 * dummy profile bitmap as placeholder; values containing facebook are used as full URLs,
	 * others are appended to the site's base URL.
	 */
	private void setChallengerLayout()
	{
		challengerImg = (ImageView) findViewById(R.id.challengerImg);
		challengerTxtView = (TextView)findViewById(R.id.challengerTxtView);
		challengerTxtView.setText(challengeTO.getChallengerName());

		if(challengeTO.getChallengerProfilePic() != null && challengeTO.getChallengerProfilePic().length() > 0)
		{
			Bitmap mDefaultBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.dummy_profile_pic_1)).getBitmap();

			if(challengeTO.getChallengerProfilePic().contains("facebook"))
			{
				LoginLibUtils.log("profileImg", "s" + challengeTO.getChallengerProfilePic() );
				BitmapCacheManager.getInstance().loadBitmap(challengeTO.getChallengerProfilePic(), challengerImg, 150, 150, mDefaultBitmap);
			}
			else
			{
				BitmapCacheManager.getInstance().loadBitmap("http://www.learning-site.example/" + challengeTO.getChallengerProfilePic(),
						challengerImg, 150, 150, mDefaultBitmap);
			}
		}
	}

	/**
	 * Same picture rules as the challenger; with no picture value it falls back to a local profile
	 * URI if one is given, else the image view is left unchanged.
	 */
	private void setReceiverLayout()
	{
		receiverImg = (ImageView) findViewById(R.id.receiverImg);
		receiverTxtView = (TextView)findViewById(R.id.receiverTxtView);
		receiverTxtView.setText(challengeTO.getReceiverName());

		if(challengeTO.getReceiverProfilePic() != null && challengeTO.getReceiverProfilePic().length() > 0)
		{
			Bitmap mDefaultBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.dummy_profile_pic_1)).getBitmap();

			if(challengeTO.getReceiverProfilePic().contains("facebook"))
			{
				LoginLibUtils.log("profileImg", "s" + challengeTO.getReceiverProfilePic() );
				BitmapCacheManager.getInstance().loadBitmap(challengeTO.getReceiverProfilePic(), receiverImg, 150, 150, mDefaultBitmap);
			}
			else
			{
				BitmapCacheManager.getInstance().loadBitmap("http://www.learning-site.example/" + challengeTO.getReceiverProfilePic(),
						receiverImg, 150, 150, mDefaultBitmap);
			}
		}
		else if(challengeTO.getReceiverProfileUri() != null
				&& challengeTO.getReceiverProfileUri().length() > 0)
		{
			receiverImg.setImageURI(Uri.parse(challengeTO.getReceiverProfileUri()));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setView();

		loadStarterKit();
	}

	@Override
	protected void setProgressLayoutParams() {
		// Nothing to reposition here; the progress layout stays as declared.
		return;
	}

	@Override
	protected void finishTest()
	{
		finish();
		// finish() only schedules the close, so this log line still runs.
		LoginLibUtils.log("Challenge","Completed");
	}

	@Override
	protected void userAnsweredIncorrect() {
		// Wrong answers cost nothing in a challenge, and checkForLivesLeft below never ends the
		// round.
		return;
	}

	@Override
	protected boolean checkForLivesLeft() {
		return false;
	}
}
