/*
 * Runs the lives-based starter-kit quiz on top of StarterKitParentActivity. onCreate builds the
 * shared view and settles groupId, using either the stored value or one from a push-notification
 * JSON that may also set testId. It then lays out the heart icons, loads the kit and records an
 * activation. Each wrong answer lowers livesLeft and animates the heart just lost, and
 * checkForLivesLeft ends the run once livesLeft drops below zero. A nonzero testId switches to
 * teacher-quiz mode: hearts are hidden, there are 100 lives, and results go to
 * TeacherTestSubmitActivity instead of ResultActivity.
 */
package com.zenrono.android.starterkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.MixpanelUtil;
import com.zenrono.reader.sound.SoundAssets;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StarterKitActivity extends StarterKitParentActivity {

	/**
	 * Heart icons indexed from 0; set to null in teacher-quiz mode so setHeartStatus skips the
	 * animation.
	 */
	private ImageView[] heartViews;
	private int livesLeft = 3;
	private int totalLives = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setView();
		groupId = "" + LoginLibUtils.getGroupId(this);

		// A missing extras bundle throws here and is caught, keeping the stored group id; a
		// non-numeric groupId is caught after it has replaced the field but before it is saved.
		try
		{
			String json = getIntent().getExtras().getString("pushNotificationJson");
			if (json != null && json.length() > 0)
			{
				groupId = parseJson(json);
				LoginLibUtils.setGroupId(Integer.parseInt(groupId), this);

			}
		}
		catch (RuntimeException e)
		{
		}
		// Heart Animation Implementation

		setHeartLayout();

		// setHeartLayout already ran with livesLeft at 3, so only heartImg1 to heartImg3 were
		// looked up; teacher quizzes then get 100 lives, so checkForLivesLeft ends the run only
		// after 101 wrong answers.
		if(testId != 0)
		{
			totalLives = 100;
			livesLeft = 100;
			LoginLibUtils.trackPageView(this, "Teacher Take Quiz Played", false);
		}


		loadStarterKit();

		JSONObject properties = new JSONObject();
		try
		{
			properties.put("Type", "StarterKit");
			// Reads the group id back from storage, which holds a push-notification groupId only
			// if it was parsed and saved above.
			properties.put("groupId","" + LoginLibUtils.getGroupId(this));
		}
		catch(JSONException e){}

		MixpanelUtil.trackMixpanelEvent(this, "Activation", properties, false);
		
		StarterKitUtils.updateCounter(this,groupId, 1);
	}

	protected void setView()
	{
		super.setCommonView();

		View heartLayout = findViewById(R.id.heartLayout);

		View quitText = findViewById(R.id.quitText);

		quitText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showQuitPrompt(StarterKitActivity.this);
			}
		});

		// Raised above sibling views so the hearts are drawn on top.
		heartLayout.bringToFront();
	}

	/**
	 * Returns the JSON's groupId, or the stored group id when that key is absent or the JSON is
	 * malformed; it also sets testId when present, even if groupId is then missing.
	 */
	private String parseJson(String json) 
	{
		String parsedGroupId;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			if(jsonObj.has("testId"))
			{
				testId = jsonObj.getInt("testId");
				LoginLibUtils.log("my group id", groupId+"g");
			}

			if(jsonObj.has("groupId"))
			{
				parsedGroupId = jsonObj.getString("groupId");
				LoginLibUtils.log("my group id", parsedGroupId+"g");
				return parsedGroupId;
			}
		}
		catch (JSONException e)
		{
			LoginLibUtils.logException(e);
		}
		return ""+LoginLibUtils.getGroupId(this);
	}

	private void setHeartLayout()
	{
		heartViews = new ImageView[livesLeft];

		for(int i = 0; i < livesLeft; i++)
		{
			// Hearts are found by resource name, e.g. i = 0 gives heartImg1, so the layout must
			// define heartImg1 up to heartImg{livesLeft}.
			int resId = getResources().getIdentifier("id/heartImg" + (i+1), null, getPackageName());
			heartViews[i] = (ImageView) findViewById(resId);
			if(testId != 0)
			{
				heartViews[i].setVisibility(View.GONE);
			}
		}

		if(testId != 0)
		{
			heartViews = null;

			for (int i = 0; i < livesLeft; i++)
			{
				int resId = getResources().getIdentifier("id/heartImgGrey" + (i + 1), null, getPackageName());
				View v = findViewById(resId);
				v.setVisibility(View.GONE);
			}
		}
	}

	private void setHeartStatus()
	{
		// After a decrement, livesLeft is the index of the heart just lost: with 3 lives, wrong
		// answers bring it to 2, 1, 0 and animate hearts 2, 1, 0; at -1 nothing animates and
		// checkForLivesLeft ends the run.
		if(heartViews != null && livesLeft < totalLives && livesLeft >= 0)
		{
			setHeartAnimation(heartViews[livesLeft]);
		}
	}

	private void setHeartAnimation(final ImageView view)
	{
		int yPos[] = new int[2]; 
		view.getLocationOnScreen(yPos);

		// Drops the heart by its on-screen y coordinate plus 70 pixels while fading it to 10%
		// opacity, accelerating over one second; fillAfter false puts it back, and the end
		// listener swaps in the grey icon.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, yPos[1] + 70);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setDuration(1000);
		animationSet.setInterpolator(this, android.R.anim.accelerate_interpolator);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillAfter(false);
		view.startAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.setImageResource(R.drawable.starter_kit_heart_icon_grey);
			}
		});
	}

	@Override
	protected void finishTest()
	{
		Intent intent = new Intent(this, ResultActivity.class);
		if(testId != 0)
		{
			intent = new Intent(this, TeacherTestSubmitActivity.class);
		}
		// finish() closes this quiz so the next screen does not return to it.
		intent.putExtra("questionList", questionList);
		startActivity(intent);
		finish();
	}

	@Override
	protected void userAnsweredIncorrect()
	{
		livesLeft--;
		setHeartStatus();
	}

	@Override
	public void onBackPressed()
	{
		// Back asks for confirmation instead of leaving the quiz at once.
		showQuitPrompt(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with stopEasyTracker in onStop.
		LoginLibUtils.startEasyTracker(this);
	};

	@Override
	public void onStop()
	{
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	};


	@Override
	protected void setProgressLayoutParams() {
		// Screens wider than 3 inches with fewer than 20 questions put the progress bar in the top
		// row between the quit text and the hearts; otherwise it goes on its own row below the
		// quit text.
		if(widthInch > 3 && questionCount < 20)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) starterProgressLayout.getLayoutParams();
			params.topMargin = 0;
			params.leftMargin = (int) getResources().getDimension(R.dimen.ten_dp);
			params.rightMargin = (int) getResources().getDimension(R.dimen.ten_dp);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.quitText);
			params.addRule(RelativeLayout.LEFT_OF, R.id.heartLayout);
			starterProgressLayout.setLayoutParams(params);
		}
		else
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) starterProgressLayout.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.quitText);
			starterProgressLayout.setLayoutParams(params);

		}

	}

	@Override
	protected boolean checkForLivesLeft() {
		// Below zero means one more wrong answer than there are hearts; plays the failure sound,
		// records a FAILED analytics event and hands off to finishTest, returning true to report
		// that the run ended.
		if (livesLeft < 0)
		{
			SoundAssets.lessonFailed.play(1f);

			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("VALUE", "FAILED");
			LoginLibUtils.trackFlurryEvent("TEST_SKILLS_COMPLETED", articleParams);
			finishTest();
			return true;
		}
		return false;
	}
}
