/*
 * Shows the layout's question in a collapsible header, styles the action bar with an Up button
 * that acts as Back, and starts and stops analytics tracking with the activity's visible lifetime.
 */
package com.zenrono.android.discuss;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

public class AddAnswerActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_answer_layout);

		setQuestionView();
		LoginLibUtils.trackEvent(this, "AddAnswer Activity", "Launched", "", 1);
	}

	/**
	 * Both texts are read from the layout once, here, so the toggle always swaps between these two
	 * captured values. While the question is collapsed, the time view shows the question text
	 * instead of the time.
	 */
	private void setQuestionView() {
		final View questionMain = findViewById(R.id.questionMain);
		final View questionMainText = findViewById(R.id.questionMainText);
		questionMainText.setVisibility(View.GONE);
		final TextView questionText = (TextView) findViewById(R.id.questionTxt);
		final TextView timeTxt = (TextView) findViewById(R.id.timeTxt);
		String temptime = timeTxt.getText().toString();
		final String tempQuestion = questionText.getText().toString();
		timeTxt.setText(tempQuestion);
		// Toggles between the collapsed question and the full question with its time
		questionMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (questionMainText.getVisibility() == View.VISIBLE) {
					questionMainText.setVisibility(View.GONE);
					timeTxt.setText(tempQuestion);
				} else {
					questionMainText.setVisibility(View.VISIBLE);
					timeTxt.setText(temptime);
				}

			}
		});
	}

	/**
	 * No menu is inflated, so Up is the only action on the bar. The null check covers themes that
	 * have no action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActionBar ab = getSupportActionBar();
		if (ab != null) {

			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(true);

			ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					R.color.appColor)));
			ab.setIcon(R.drawable.temp_launcher);
			LoginLibUtils.setActionBarTitle("Add Answer", ab, this);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		// Up is routed through onBackPressed so it behaves like the Back key. The item is still
		// passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}

}
