/*
 * loadStarterKit builds its request from groupId and testId, and on success replaces questionList,
 * adds one progress marker per question and shows question 0. Each option button calls
 * answerQuestion, which records the answer, colours that question's marker, then shows the next
 * question or calls finishTest; on a wrong answer the subclass hooks userAnsweredIncorrect and
 * checkForLivesLeft run first and can stop the quiz there.
 */
package com.zenrono.android.starterkit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.process.GetStarterKitQuestionsTask;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.bookstore.util.BookStoreUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.sound.SoundAssets;

import java.util.ArrayList;

/**
 * Quiz engine: loads the group's questions, shows one at a time with its options and marks each
 * answer in the progress row. Subclasses decide what a wrong answer costs and how the quiz ends.
 * When today's free plays of the group are used up, the payment popup shows instead.
 */
public abstract class StarterKitParentActivity extends Activity {

	protected String groupId;
	protected int testId;
	protected ArrayList<StarterKitQuestionTO> questionList = new ArrayList<StarterKitQuestionTO>();
	protected int questionCount;
	protected double widthInch;
	protected View starterProgressLayout;
	private TextView questionTxtView;
	private LinearLayout optionsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starter_kit_layout);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// widthPixels over xdpi gives the screen width in inches, e.g. 1080 px at 420 dpi is about
		// 2.57; the division is in floating point since xdpi is a float.
		widthInch = displayMetrics.widthPixels / displayMetrics.xdpi;
		SoundAssets.load(this);
	}

	protected abstract void setView();

	protected abstract void finishTest();

	protected abstract void userAnsweredIncorrect();

	protected abstract void setProgressLayoutParams();

	protected abstract boolean checkForLivesLeft();

	/**
	 * Runs after setContentView and before loadStarterKit, since showQuestion and answerQuestion
	 * use the views it finds. The question view gets RelativeLayout params placing it below the
	 * progress row, so the row's parent must be a RelativeLayout.
	 */
	protected void setCommonView() {
		starterProgressLayout = findViewById(R.id.starterProgressLayout);
		View questionView = View.inflate(this, R.layout.starter_kit_question_view, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.starterProgressLayout);
		((ViewGroup) starterProgressLayout.getParent()).addView(questionView, params);
		questionTxtView = (TextView) questionView.findViewById(R.id.starterQuestionTxtView);
		optionsLayout = (LinearLayout) questionView.findViewById(R.id.starterOptionsLayout);
	}

	protected void loadStarterKit() {
		new GetStarterKitQuestionsTask(groupId, testId, this) {
			@Override
			public void postSuccessful() {
				// The right-hand questionList is the task's field, which shadows the activity's
				// inside this anonymous class. postSuccessful runs only for a non-empty list, so
				// showQuestion(0) always has a question.
				StarterKitParentActivity.this.questionList = questionList;
				questionCount = questionList.size();
				setProgressView();
				setProgressLayoutParams();
				showQuestion(0);
			}

			@Override
			public void postFailed() {
				// A refused free play opens the payment popup and leaves the activity open; any
				// other failure, including an empty question list, shows the toast and closes.
				if (limitExceeded) {
					BookStoreUtils.showPaymentPopup(StarterKitParentActivity.this);
					return;
				}
				LoginLibUtils.showToastInCenter(StarterKitParentActivity.this, "Please connect to internet.");
				finish();
			}
		}.execute();
	}

	private void setProgressView() {
		// Each marker is ten_dp tall, takes an equal share of the row's width through weight 1,
		// and has a left margin of a fifth of its height, e.g. 30 px tall gives 6 px by integer
		// division.
		int size = (int) getResources().getDimension(R.dimen.ten_dp);
		for (int i = 0; i < questionCount; i++) {
			View view = new View(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, size, 1f);
			layoutParams.leftMargin = size / 5;
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.challenge_question_unattempted_background);
			((LinearLayout) starterProgressLayout).addView(view);
		}
	}

	private void showQuestion(final int index) {
		StarterKitQuestionTO questionTO = questionList.get(index);
		questionTxtView.setText(questionTO.getQuestion());
		// Clearing first keeps the previous question's buttons from staying under the new ones.
		optionsLayout.removeAllViews();
		for (int i = 0; i < questionTO.getOptions().size(); i++) {
			final int option = i;
			Button button = new Button(this);
			button.setText(questionTO.getOptions().get(i));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answerQuestion(index, option);
				}
			});
			optionsLayout.addView(button);
		}
	}

	private void answerQuestion(int index, int option) {
		StarterKitQuestionTO questionTO = questionList.get(index);
		questionTO.setUserAnswer(option);
		// Markers were added one per question in list order, so the child index matches the
		// question index.
		View marker = ((LinearLayout) starterProgressLayout).getChildAt(index);
		if (questionTO.isAnsweredCorrectly()) {
			marker.setBackgroundResource(R.drawable.challenge_question_correct_background);
		} else {
			marker.setBackgroundResource(R.drawable.challenge_question_incorrect_background);
			// userAnsweredIncorrect runs before checkForLivesLeft, so the check follows whatever
			// the subclass did for the wrong answer; when it returns true the method stops and
			// neither the next question nor finishTest follows.
			userAnsweredIncorrect();
			if (checkForLivesLeft())
				return;
		}
		// With 5 questions, answering index 3 shows index 4, and answering index 4 calls
		// finishTest.
		if (index + 1 < questionCount)
			showQuestion(index + 1);
		else
			finishTest();
	}

	protected void showQuitPrompt(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage("Do you want to quit the quiz?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton("No", null).show();
	}
}
