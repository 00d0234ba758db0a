/*
 * Takes the answered questions from the "questionList" extra, shows a waiting text and sends them
 * with the current group id through SubmitTeacherTestTask. The score shown on success is computed
 * locally from the same list, not read from the server's reply; on failure a toast shows and the
 * screen closes.
 */
package com.zenrono.android.starterkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.process.SubmitTeacherTestTask;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

/**
 * Sends the answers of a teacher's test to the server and shows the score once it is stored.
 */
public class TeacherTestSubmitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starter_kit_teacher_submit_view);
		final ArrayList<StarterKitQuestionTO> questionList = (ArrayList<StarterKitQuestionTO>) getIntent()
				.getExtras().getSerializable("questionList");
		final TextView teacherSubmitTxtView = (TextView) findViewById(R.id.teacherSubmitTxtView);
		// Set before the task starts, so the screen has text while the request runs.
		teacherSubmitTxtView.setText("Submitting your test...");

		new SubmitTeacherTestTask("" + LoginLibUtils.getGroupId(this), questionList, this) {
			@Override
			public void postSuccessful() {
				teacherSubmitTxtView.setText("Your test has been submitted. You got "
						+ StarterKitUtils.getScore(questionList) + " of " + questionList.size() + " right.");
			}

			@Override
			public void postFailed() {
				LoginLibUtils.showToastInCenter(TeacherTestSubmitActivity.this, "Please connect to internet.");
				finish();
			}
		}.execute();
	}
}
