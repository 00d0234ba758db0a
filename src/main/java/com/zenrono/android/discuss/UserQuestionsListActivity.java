package com.zenrono.android.discuss;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.customwidget.MySwipeRefreshLayout;
import com.zenrono.android.discuss.adapter.QuestionListAdapter;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.process.GetQuestionsTask;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discuss.util.DiscussUtil;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.AdMobUtils;

import java.util.ArrayList;

/**
 * The questions a writer (extra "writerTO") has asked; the counterpart of UserAnswerListActivity:
 * newer ones on resume and on pull to refresh, older pages on scroll, a row opens its answers.
 */
public class UserQuestionsListActivity extends SherlockFragmentActivity implements MySwipeRefreshLayout.OnRefreshListener {
	private WriterTO writerTO;
	private ArrayList<DiscussQuestionTO> questionList = new ArrayList<DiscussQuestionTO>();
	private QuestionListAdapter questionListAdapter;
	private ListView questionListView;
	private View footerView;
	private View loadingQuestionProgressBar;
	private TextView newQuestionCountTextView;
	private MySwipeRefreshLayout ptrLayout;
	private boolean newDataNotAvailable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		writerTO = (WriterTO) getIntent().getExtras().getSerializable("writerTO");
		setContentView(R.layout.user_questions_list_layout);
		newQuestionCountTextView = (TextView) findViewById(R.id.newQuestionTextView);
		newQuestionCountTextView.bringToFront();
		loadingQuestionProgressBar = findViewById(R.id.loadingQuestionProgressBar);
		DiscussUtils.setProgressAnimation(loadingQuestionProgressBar);
		questionListView = (ListView) findViewById(R.id.userQuestionList);
		footerView = View.inflate(this, R.layout.list_footer_view, null);
		questionListView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.INVISIBLE);
		questionListView.addHeaderView(View.inflate(this, R.layout.list_header_view, null), null, false);
		questionListAdapter = new QuestionListAdapter(this, questionList);
		questionListView.setAdapter(questionListAdapter);
		questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserQuestionsListActivity.this, AnswerListActivity.class);
				intent.putExtra("question", questionList.get(position - 1));
				startActivity(intent);
			}
		});
		questionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 3 && questionList.size() > 0
						&& !questionListAdapter.isListRefreshing() && !newDataNotAvailable
						&& LoginLibUtils.isConnected(UserQuestionsListActivity.this)) {
					questionListAdapter.setListRefreshing(true, footerView);
					getQuestionsFromServer(1);
				}
				if (firstVisibleItem <= 3) {
					newQuestionCountTextView.setVisibility(View.GONE);
				}
			}
		});
		newQuestionCountTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				questionListView.smoothScrollToPositionFromTop(1, 0);
			}
		});
		ptrLayout = (MySwipeRefreshLayout) findViewById(R.id.ptr_layout);
		DiscussUtil.setColorScheme(ptrLayout);
		ptrLayout.setOnRefreshListener(this);
		AdMobUtils.loadBannerAd((ViewGroup) findViewById(R.id.adView), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getQuestionsFromServer(0);
	}

	@Override
	public void onRefresh() {
		getQuestionsFromServer(0);
	}

	private void getQuestionsFromServer(int beforeModified) {
		if (!LoginLibUtils.isConnected(this)) {
			LoginLibUtils.showToastInCenter(this, "Network Not Found. Please connect to internet.");
			loadingQuestionProgressBar.setVisibility(View.GONE);
			ptrLayout.setRefreshing(false);
			return;
		}
		String lastDate = null;
		if (questionList.size() > 0) {
			lastDate = questionList.get(beforeModified == 0 ? 0 : questionList.size() - 1).getQuestionCreationDateShow();
		}
		loadingQuestionProgressBar.setVisibility(questionList.size() == 0 ? View.VISIBLE : View.GONE);
		new GetQuestionsTask("http://api.example/mobile/questions/getUserQuestions", "userId", writerTO.getUserId(), this,
				lastDate, beforeModified) {
			@Override
			public void postSuccessful() {
				loadingQuestionProgressBar.setVisibility(View.GONE);
				ptrLayout.setRefreshing(false);
				if (beforeModified == 1) {
					questionListAdapter.setListRefreshing(false, null);
					newDataNotAvailable = tempList.isEmpty();
					questionList.addAll(tempList);
				} else {
					questionList.addAll(0, tempList);
					if (tempList.size() > 0 && questionList.size() > tempList.size()) {
						newQuestionCountTextView.setText(tempList.size() + " New Questions");
						newQuestionCountTextView.setVisibility(View.VISIBLE);
					}
				}
				questionListAdapter.notifyDataSetChanged();
			}

			@Override
			public void postFailed() {
				loadingQuestionProgressBar.setVisibility(View.GONE);
				ptrLayout.setRefreshing(false);
				if (beforeModified == 1) {
					questionListAdapter.setListRefreshing(false, null);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
