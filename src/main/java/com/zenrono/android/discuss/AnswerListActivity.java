package com.zenrono.android.discuss;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.discuss.adapter.SetAnswerInAdapter;
import com.zenrono.android.discuss.adapter.SetQuestionInAdapter;
import com.zenrono.android.discuss.holder.QuestionViewHolder;
import com.zenrono.android.discuss.process.GetAnswersTask;
import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.util.DiscussUtil;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A question (extra "question") above its answers from the server: the newest page first, newer
 * ones after posting, older ones when scrolled near the end. The answer box below posts the typed
 * answer; "openKeyboard" (default false) puts the cursor in it.
 */
public class AnswerListActivity extends SherlockActivity {
	private DiscussQuestionTO question;
	private View questionView;
	private SetQuestionInAdapter setQuestionInAdapter;
	private List<DiscussAnswerTO> answerList = new ArrayList<DiscussAnswerTO>();
	private AnswerListAdapter answerListAdapter = new AnswerListAdapter();
	private EditText answerEdtTxt;
	private boolean loading;
	private boolean noMoreData;
	private boolean reloadNewer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		question = (DiscussQuestionTO) getIntent().getSerializableExtra("question");
		setContentView(R.layout.answer_list_layout);
		ListView listView = (ListView) findViewById(R.id.answerListView);
		questionView = View.inflate(this, R.layout.discussion_single_item, null);
		setQuestionInAdapter = new SetQuestionInAdapter(this, false);
		setQuestionInAdapter.setQuestion(question, questionView, true, null);
		listView.addHeaderView(questionView, null, false);
		listView.setAdapter(answerListAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 3 && answerList.size() > 0 && !noMoreData) {
					getAnswers(1);
				}
			}
		});
		answerEdtTxt = (EditText) findViewById(R.id.answerEdtTxt);
		if (getIntent().getBooleanExtra("openKeyboard", false)) {
			answerEdtTxt.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		findViewById(R.id.postAnswerBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postAnswer();
			}
		});
		getAnswers(0);
	}

	private void getAnswers(final int beforeModified) {
		if (loading) {
			reloadNewer |= beforeModified == 0;
			return;
		}
		loading = true;
		String lastDate = null;
		if (answerList.size() > 0) {
			lastDate = answerList.get(beforeModified == 0 ? 0 : answerList.size() - 1).getModifiedtime();
		}
		new GetAnswersTask(question.getQuestionId() + "", this, lastDate, beforeModified, answerList, true, null, null, false) {
			@Override
			public void postSuccessful() {
				loading = false;
				if (discussQuestionTO != null) {
					question = discussQuestionTO;
					setQuestionInAdapter.setQuestion(question, questionView, false, null);
				}
				if (tempList != null) {
					answerList.addAll(beforeModified == 0 ? 0 : answerList.size(), tempList);
				}
				if (beforeModified == 1) {
					noMoreData = noNewData;
				}
				answerListAdapter.notifyDataSetChanged();
				if (reloadNewer) {
					reloadNewer = false;
					getAnswers(0);
				}
			}

			@Override
			public void postFailed() {
				loading = false;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void postAnswer() {
		String answerTxt = answerEdtTxt.getText().toString().trim();
		if (answerTxt.length() == 0) {
			LoginLibUtils.showToastInCenter(this, "Please type your answer.");
			return;
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("questionId", question.getQuestionId() + ""));
		nameValuePairs.add(new BasicNameValuePair("answerTxt", answerTxt));
		new DiscussUtil.QuestionActionTask(this, "http://api.example/mobile/questions/postAnswer", nameValuePairs) {
			@Override
			protected void postSuccessful() {
				answerEdtTxt.setText("");
				getAnswers(0);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class AnswerListAdapter extends BaseAdapter {
		private SetAnswerInAdapter setAnswerInAdapter;

		@Override
		public int getCount() {
			return answerList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (setAnswerInAdapter == null) {
				setAnswerInAdapter = new SetAnswerInAdapter(AnswerListActivity.this, readEmoticons());
			}
			QuestionViewHolder holder = new QuestionViewHolder();
			boolean newView = convertView == null;
			if (newView) {
				convertView = View.inflate(AnswerListActivity.this, R.layout.discussion_answer_item, null);
				setAnswerInAdapter.setHolder(holder, convertView);
			}
			setAnswerInAdapter.setAnswer(answerList.get(position), convertView, newView, holder, this);
			return convertView;
		}
	}

	/** Emoticon N of the answers is assets/emoticons/N.png, 1 to 54. */
	private Bitmap[] readEmoticons() {
		Bitmap[] emoticons = new Bitmap[54];
		for (int i = 0; i < emoticons.length; i++) {
			try (InputStream in = getAssets().open("emoticons/" + (i + 1) + ".png")) {
				emoticons[i] = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				LoginLibUtils.logException(e);
			}
		}
		return emoticons;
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
