/*
 * Reads the question list from the Serializable extra "questionList", shows the score from
 * StarterKitUtils against the list size, then adds one text view per answered question. Questions
 * with user answer -1 count toward the size but get no row.
 */
package com.zenrono.android.starterkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.android.starterkit.util.StarterKitUtils;

import java.util.ArrayList;

/**
 * Result of a starter-kit quiz: the score, then each answered question with the user's answer, the
 * right one and the explanation.
 */
public class ResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starter_kit_result_view);
		ArrayList<StarterKitQuestionTO> questionList = (ArrayList<StarterKitQuestionTO>) getIntent().getExtras()
				.getSerializable("questionList");

		TextView resultScoreTxtView = (TextView) findViewById(R.id.resultScoreTxtView);
		resultScoreTxtView.setText("You got " + StarterKitUtils.getScore(questionList) + " of "
				+ questionList.size() + " right.");

		LinearLayout resultAnswersLayout = (LinearLayout) findViewById(R.id.resultAnswersLayout);
		for (StarterKitQuestionTO questionTO : questionList) {
			// -1 marks a question the user never answered; skipping it also avoids looking up
			// option -1.
			if (questionTO.getUserAnswer() == -1)
				continue;
			TextView textView = new TextView(this);
			// Both answers are indexes into options, e.g. answer 2 of options [A, B, C] shows C.
			textView.setText(questionTO.getQuestion() + "\nYour answer: "
					+ questionTO.getOptions().get(questionTO.getUserAnswer()) + "\nCorrect answer: "
					+ questionTO.getOptions().get(questionTO.getAnswer()) + "\n" + questionTO.getExplanation());
			resultAnswersLayout.addView(textView);
		}
	}
}
