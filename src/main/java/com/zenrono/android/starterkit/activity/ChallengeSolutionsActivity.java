/*
 * Displays the explained questions of a two-player challenge: the challenge, its question list and
 * the index to start on all come from intent extras. Each player gets a header with name, score
 * and photo, plus a row of small squares with one per question. Below them a ViewPager shows one
 * explanation per question. Selecting a page recolours the squares and shows both players' running
 * scores up to that question. initializeViews fixes the call order, because the score update reads
 * the square arrays and setPhotoBackground reads the image layouts created by earlier calls.
 */
package com.zenrono.android.starterkit.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.adapter.ChallengeExplanationQuestionListAdapter;
import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.BitmapCacheManager;

import java.util.List;

public class ChallengeSolutionsActivity extends Activity {

	private ImageView challengerImg;
	private TextView challengerTxtView;
	private TextView challengerTxtScoreView;
	private ImageView receiverImg;
	private TextView receiverTxtView;
	private TextView receiverScoreTxtView;
	private List<ChallengeQuestionTO> questionList;
	private ChallengeExplanationQuestionListAdapter adapter;
	private ChallengeTO challengeTO;
	/**
	 * Index into questionList of the question to open on; it has to be within the list's bounds.
	 */
	private int currentItem; 
	private ViewPager questionExplanationPager;
	private ViewGroup challengerProgressTracker;
	private ViewGroup receiverProgressTracker;
	/**
	 * Parallel to questionList: entry i is question i's square for that player.
	 */
	private View[] challengerProgressViews;
	private View[] receiverProgressViews;
	private View challengeCurrentQuestionScoreTxtView;
	private View challengeCurrentQuestionScoreTxtViewWrong;
	private View introTxtViewsLayout;
	private View challengerImgLayout;
	private View receiverImgLayout;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starter_kit_challenge_view);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		challengeTO = (ChallengeTO)getIntent().getExtras().getSerializable("challengeTO");
		// Unchecked cast; the extra has to hold a List of ChallengeQuestionTO.
		questionList = (List<ChallengeQuestionTO>)getIntent().getExtras().getSerializable("questionList");
		currentItem = getIntent().getExtras().getInt("currentItem");
		initializeViews();
	}
	private void initializeViewPager() {
		questionExplanationPager = (ViewPager) findViewById(R.id.questionExplanationPager);
		questionExplanationPager.setVisibility(View.VISIBLE);
		adapter = new ChallengeExplanationQuestionListAdapter(ChallengeSolutionsActivity.this,questionExplanationPager,questionList);
		questionExplanationPager.setAdapter(adapter);
		// Only page selection matters here; scroll callbacks are left empty.
		questionExplanationPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentScoreAndProgress(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) { }
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
	}

	private void initializeViews() {
		challengeCurrentQuestionScoreTxtView = findViewById(R.id.challengeCurrentQuestionScoreTxtView);
		challengeCurrentQuestionScoreTxtViewWrong = findViewById(R.id.challengeCurrentQuestionScoreTxtViewWrong);
		introTxtViewsLayout = findViewById(R.id.introTxtViewsLayout);
		introTxtViewsLayout.setVisibility(View.GONE);
		challengeCurrentQuestionScoreTxtView .setVisibility(View.GONE);
		challengeCurrentQuestionScoreTxtViewWrong.setVisibility(View.GONE);
		// Layout and progress setup must run before setCurrentScoreAndProgress, which reads the
		// score views and square arrays.
		setChallengerLayout();
		setReceiverLayout();
		setPhotoBackground();
		setChallengerProgressView();
		setReceiverProgressView();
		// Colours the starting question before the pager exists so the header is right on first
		// display.
		setCurrentScoreAndProgress(currentItem);
		initializeViewPager();
		questionExplanationPager.setCurrentItem(currentItem);
	}
	/**
	 * Resets every square to unattempted and then colours only the current question, so one square
	 * per player is highlighted at a time, e.g. index 2 of 5 resets squares 0 to 4 and colours
	 * square 2. Scores are cumulative up to that question. When getCurrentTester() is 0 the
	 * receiver shows NA and its squares stay uncoloured.
	 */
	private void setCurrentScoreAndProgress(int currentQuestion) {
		ChallengeQuestionTO questionTO = questionList.get(currentQuestion);
		for (int j = 0; j < questionList.size(); j++) {
			challengerProgressViews[j].setBackgroundResource(R.drawable.challenge_question_unattempted_background);
			receiverProgressViews[j].setBackgroundResource(R.drawable.challenge_question_unattempted_background);
		}
		challengerTxtScoreView.setText(questionTO.getChallengerScoreUptoQuestion()+"");
		if(challengeTO.getCurrentTester() == 0){
			receiverScoreTxtView.setText("NA");
		}else{
			receiverScoreTxtView.setText(questionTO.getReceiverScoreUptoQuestion()+"");
			if(questionTO.isReceiverAnsweredCorrectly()){
				receiverProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_correct_background);
			}else{
				receiverProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_incorrect_background);
			}
		}
		if(questionTO.isChallengerAnsweredCorrectly()){
			challengerProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_correct_background);
		}else{
			challengerProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_incorrect_background);
		}
	}
	/**
	 * Squares are 30 by 30 raw pixels with a 7 pixel left margin, not scaled for density.
	 */
	private void setChallengerProgressView() {
		challengerProgressTracker = (ViewGroup)findViewById(R.id.challengerProgressTracker);
		challengerProgressViews = new View[questionList.size()];
		for (int i = 0; i < questionList.size(); i++) {
			View view = new View(ChallengeSolutionsActivity.this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
			layoutParams.leftMargin = 7;
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.challenge_question_unattempted_background);
			challengerProgressTracker.addView(view);
			challengerProgressViews[i] = view;
		}
	}
	private void setReceiverProgressView() {
		receiverProgressTracker = (ViewGroup)findViewById(R.id.receiverProgressTracker);
		receiverProgressViews = new View[questionList.size()];
		for (int i = 0; i < questionList.size(); i++) {
			View view = new View(ChallengeSolutionsActivity.this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
			layoutParams.leftMargin = 7;
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.challenge_question_unattempted_background);
			receiverProgressTracker.addView(view);
			receiverProgressViews[i] = view;
		}
	}
	/**
	 * For a completed challenge the higher scorer gets the correct background and the other the
	 * incorrect one, with a tie giving both the white circle; any other status gives both white.
	 */
	private void setPhotoBackground() {
		if(challengeTO.getStatus() == ChallengeTO.ChallengeStatus.COMPLETED){
			if(challengeTO.getChallengerScore()>challengeTO.getReceiverScore()){
				challengerImgLayout.setBackgroundResource(R.drawable.challenge_question_correct_background);
				receiverImgLayout.setBackgroundResource(R.drawable.challenge_question_incorrect_background);
			}else if(challengeTO.getChallengerScore()<challengeTO.getReceiverScore()){
				challengerImgLayout.setBackgroundResource(R.drawable.challenge_question_incorrect_background);
				receiverImgLayout.setBackgroundResource(R.drawable.challenge_question_correct_background);
			}else{
				challengerImgLayout.setBackgroundResource(R.drawable.white_circle_background);
				receiverImgLayout.setBackgroundResource(R.drawable.white_circle_background);
			}
		}else{
			challengerImgLayout.setBackgroundResource(R.drawable.white_circle_background);
			receiverImgLayout.setBackgroundResource(R.drawable.white_circle_background);
		}
	}
	private void setChallengerLayout() {
		challengerImg = (ImageView)findViewById(R.id.challengerImg);
		challengerTxtView = (TextView)findViewById(R.id.challengerTxtView);
		challengerTxtScoreView = (TextView)findViewById(R.id.challengerTxtScoreView);
		challengerImgLayout = findViewById(R.id.challengerImgLayout);
		// getCurrentTester() equal to 1 picks one colour and any other value the other;
		// setPhotoBackground, run after this in initializeViews, sets both circles again in every
		// case.
		if(challengeTO.getCurrentTester()==1){
			challengerImgLayout.setBackgroundResource(R.drawable.pick_card_color_circle_background);
		}else{
			challengerImgLayout.setBackgroundResource(R.drawable.throw_card_color_circle_background);
		}
		challengerTxtScoreView.setText("0");
		challengerTxtView.setText(challengeTO.getChallengerName());
		// A non-empty picture value is loaded through the bitmap cache at 150 by 150 with the
		// placeholder image shown meanwhile. Values containing "facebook" are used as full URLs,
		// and others are appended to the site base address as a relative path.
		if (challengeTO.getChallengerProfilePic() != null
				&& challengeTO.getChallengerProfilePic().length() > 0) {
			Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.dummy_profile_pic_1)).getBitmap();
			if (challengeTO.getChallengerProfilePic().contains("facebook")) {
				LoginLibUtils.log("profileImg", "s"+challengeTO.getChallengerProfilePic());
				BitmapCacheManager.getInstance().loadBitmap(challengeTO.getChallengerProfilePic(),
						challengerImg, 150, 150, bitmap);
			} else {
				BitmapCacheManager.getInstance().loadBitmap("http://www.learnsite.example/"+challengeTO.getChallengerProfilePic(),
						challengerImg, 150, 150, bitmap);
			}
		} else {
			challengerImg.setImageResource(R.drawable.dummy_profile_pic_1);
		}
	}
	private void setReceiverLayout() {
		receiverImg = (ImageView)findViewById(R.id.receiverImg);
		receiverTxtView = (TextView)findViewById(R.id.receiverTxtView);
		receiverTxtView.setText(challengeTO.getReceiverName());
		receiverScoreTxtView = (TextView)findViewById(R.id.receiverScoreTxtView);
		receiverImgLayout = findViewById(R.id.receiverImgLayout); 
		if(challengeTO.getCurrentTester()==1){
			receiverImgLayout.setBackgroundResource(R.drawable.pick_card_color_circle_background);
		}else{
			receiverImgLayout.setBackgroundResource(R.drawable.throw_card_color_circle_background);
		}
		receiverScoreTxtView.setText("0");
		// Unlike the challenger, the literal text "null" also counts as no picture here; the
		// receiver then falls back to a local URI if one is set, and only then to the placeholder.
		if (challengeTO.getReceiverProfilePic() != null
				&& challengeTO.getReceiverProfilePic().length() > 0  && !challengeTO.getReceiverProfilePic().equalsIgnoreCase("null")) {
			Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.dummy_profile_pic_1)).getBitmap();
			if (challengeTO.getReceiverProfilePic().contains("facebook")) {
				LoginLibUtils.log("profileImg", "s"+challengeTO.getReceiverProfilePic());
				BitmapCacheManager.getInstance().loadBitmap(challengeTO.getReceiverProfilePic(),
						receiverImg, 150, 150, bitmap);
			} else {
				BitmapCacheManager.getInstance().loadBitmap("http://www.learnsite.example/"+challengeTO.getReceiverProfilePic(),
						receiverImg, 150, 150, bitmap);
			}
		} else if(challengeTO.getReceiverProfileUri() != null && challengeTO.getReceiverProfileUri().length() > 0){
			receiverImg.setImageURI(Uri.parse(challengeTO.getReceiverProfileUri()));
		}else {
			receiverImg.setImageResource(R.drawable.dummy_profile_pic_1); 
		}
	}
}
