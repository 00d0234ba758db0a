package com.zenrono.android.discuss;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.discuss.adapter.QuestionListAdapter;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

/**
 * The questions a writer (extra "writerTO") has asked; the counterpart of UserAnswerListActivity.
 */
public class UserQuestionsListActivity extends SherlockFragmentActivity {
	private WriterTO writerTO;
	private ArrayList<DiscussQuestionTO> questionList = new ArrayList<DiscussQuestionTO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		writerTO = (WriterTO) getIntent().getExtras().getSerializable("writerTO");
		setContentView(R.layout.user_questions_list_layout);
		ListView questionListView = (ListView) findViewById(R.id.userQuestionList);
		questionListView.setAdapter(new QuestionListAdapter(this, questionList));
		findViewById(R.id.loadingQuestionProgressBar).setVisibility(View.GONE);
		// TODO(J23) load the writer's questions from the server (paged on scroll, pull to refresh), as UserAnswerListActivity does for answers
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			if (LoginTask.getBookStoreUserLoginData(this).getUserId().equalsIgnoreCase(writerTO.getUserId())) {
				LoginLibUtils.setActionBarTitle("My Questions", actionBar, this);
			} else {
				LoginLibUtils.setActionBarTitle(writerTO.getName() + "'s Questions", actionBar, this);
			}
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
