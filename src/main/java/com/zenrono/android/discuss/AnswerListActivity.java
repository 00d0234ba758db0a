package com.zenrono.android.discuss;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.discuss.adapter.SetQuestionInAdapter;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * A question (extra "question") with its answers; "openKeyboard" (default false) asks for the
 * answer box to be ready for typing.
 */
public class AnswerListActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DiscussQuestionTO question = (DiscussQuestionTO) getIntent().getSerializableExtra("question");
		setContentView(R.layout.answer_list_layout);
		View questionView = View.inflate(this, R.layout.discussion_single_item, null);
		((ViewGroup) findViewById(R.id.answerListQuestionLayout)).addView(questionView);
		new SetQuestionInAdapter(this, false).setQuestion(question, questionView, true, null);
		// TODO(J21) the question's answers (GetAnswersTask, paged, voted on), the answer box focused when getBooleanExtra("openKeyboard", false), posting an answer
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			LoginLibUtils.setActionBarTitle("Answers", actionBar, this);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
