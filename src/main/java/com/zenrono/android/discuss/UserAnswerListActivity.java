/*
 * Shows one writer's answers, taken from the launching intent, as a list that loads newer entries
 * on resume or swipe-to-refresh and older entries when scrolled near its end. Every fetch goes
 * through getQuestionsFromServer, which starts a LocalGetUsersAnswersTask whose postSuccessful
 * merges results into the shared questionList: newer data (beforeModified 0) is prepended and
 * older data (beforeModified 1) is appended. The modified time of the first or last entry is the
 * cursor for each request. Row taps open the answer thread or, for ads, the ad's landing page, and
 * a non-selectable header shifts every list position one past its questionList index.
 */
package com.zenrono.android.discuss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.customwidget.MySwipeRefreshLayout;
import com.zenrono.android.discuss.adapter.UserAnswerListAdapter;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.process.GetUsersAnswersTask;
import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionAnswerTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discuss.util.DiscussUtil;
import com.zenrono.android.discussion.R;
import com.zenrono.android.inmobi.NativeAdUnit;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.AdMobUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UserAnswerListActivity extends SherlockFragmentActivity implements MySwipeRefreshLayout.OnRefreshListener{
	/**
	 * Decoded once in onCreate and handed to the adapter; index i holds asset (i+1).png.
	 */
	private Bitmap[] emoticons;
	private static final int NO_OF_EMOTICONS = 54;
	private TextView newQuestionCountTextView;
	/**
	 * Set when an older-page request reports no new data; from then on onScroll stops asking for
	 * more pages.
	 */
	public boolean newDataNotAvailable = false;
	
	/**
	 * Backs the adapter; fetch results are inserted at index 0 for newer data or appended for
	 * older data, so index 0 carries the newest modified time and the last entry the oldest.
	 */
	private ArrayList<DiscussQuestionAnswerTO> questionList;
	private UserAnswerListAdapter questionAnswerListAdapter;
	private ListView questionListView;
	private View footerView;
	
	private UserLoginData userLoginData;
	private View loadingQuestionProgressBar;
	private MySwipeRefreshLayout ptrLayout;
	private WriterTO writerTO;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry a "writerTO" extra, otherwise getExtras returns null and
		// onCreate fails here.
		writerTO = (WriterTO) getIntent().getExtras().getSerializable("writerTO");
		userLoginData = LoginTask.getBookStoreUserLoginData(this);
		setContentView(R.layout.user_questions_list_layout);
		readEmoticons();
		
		
		newQuestionCountTextView = (TextView) findViewById(R.id.newQuestionTextView);
		newQuestionCountTextView.bringToFront();
		
		loadingQuestionProgressBar = findViewById(R.id.loadingQuestionProgressBar);
		DiscussUtils.setProgressAnimation(loadingQuestionProgressBar);
		
		questionListView =  (ListView) findViewById(R.id.userQuestionList);
		// Header and footer are attached before setAdapter, which older Android versions require
		// for addHeaderView and addFooterView.
		footerView = setListFooterView(questionListView);
		questionList = new ArrayList<DiscussQuestionAnswerTO>();
		questionAnswerListAdapter = new UserAnswerListAdapter(this, questionList, emoticons);
		questionListView.setAdapter(questionAnswerListAdapter);
		
		questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions count the header row, so row arg2 maps to questionList index arg2 - 1;
				// position 3 reads entry 2.
				if(questionList.get(arg2 -1).getDiscussQuestionTO().isAd()) {
					NativeAdUnit adUnit = questionList.get(arg2 - 1).getDiscussAnswerTO().getAdUnit();
					if(adUnit != null) {
						Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(adUnit.getLandingURL()));
						startActivity(browserIntent);
					}
				}else {
					LoginLibUtils.log("arg2", "is ad falses");
					Intent intent = new Intent(UserAnswerListActivity.this, AnswerListActivity.class);
					intent.putExtra("question", questionList.get(arg2 -1).getDiscussQuestionTO());
					startActivity(intent);
				}
			}
			
		});
		setScrollListener();
		
		newQuestionCountTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Position 1 is the first data row just below the header, so this returns to
					// the newest entries.
					questionListView.smoothScrollToPositionFromTop(1, 0);
				} catch (RuntimeException e) {
					LoginLibUtils.logException(e);
				}
			}
		});
		
		ptrLayout = (MySwipeRefreshLayout) findViewById(R.id.ptr_layout);
		DiscussUtil.setColorScheme(ptrLayout);
		ptrLayout.setOnRefreshListener(this);
		
		LoginLibUtils.trackEvent(this, "AnswerList Activity", "Launched", "", 1L);
		AdMobUtils.loadBannerAd((ViewGroup) findViewById(R.id.adView), this);
	}

	private void readEmoticons() {
		emoticons = new Bitmap[NO_OF_EMOTICONS];
		// Loads files 1.png through 54.png into slots 0 through 53.
		for (short  i= 0; i < NO_OF_EMOTICONS; i++) {
			emoticons[i] = getImage(String.valueOf(i+1)+".png");
		}
	}
	
	/**
	 * Reads a bitmap from the assets emoticons folder; an open failure is only logged, and the
	 * stream is closed after decoding with close errors also just logged.
	 */
	private Bitmap getImage(String path){
		AssetManager mngr = getAssets();
		InputStream in = null;
		try {
			in = mngr.open("emoticons/" + path);
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		
		Bitmap temp = BitmapFactory.decodeStream(in, null, null);
		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return temp;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));
			
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			
			// Compares case-insensitively, so the signed-in user viewing their own profile sees
			// "My Answers" instead of their name.
			if(userLoginData.getUserId().equalsIgnoreCase(writerTO.getUserId())) {
				LoginLibUtils.setActionBarTitle("My Answers", actionBar, this);
			}else {
				String name = writerTO.getName();
				LoginLibUtils.setActionBarTitle(name + "'s Answers", actionBar, this);
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		// The newest entry's modified time asks the server only for answers newer than what is
		// shown; with an empty list it stays an empty string.
		String modifiedTime = "";
		if (questionList.size() > 0) {
			modifiedTime = questionList.get(0).getDiscussAnswerTO().getModifiedtime();
		}
		int beforeModified = 0;
		if(!LoginLibUtils.isConnected(this)) {
			Toast.makeText(this,"Network Not Found. Please connect to internet.", Toast.LENGTH_SHORT).show();
			loadingQuestionProgressBar.setVisibility(View.GONE);
		}else{
			// Runs on every resume, including the first after onCreate, so the first page is
			// loaded here rather than in onCreate.
			getQuestionsFromServer(writerTO.getUserId(), this, modifiedTime, beforeModified, questionList, questionAnswerListAdapter, true, null, newQuestionCountTextView, questionListView);
		}
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	//********************Pull to refresh part starts*********************
	
	@Override
	public void onRefresh() {
		onRefreshStarted();
	}
	
	public void onRefreshStarted() {
		// doInBackground only posts work to the UI thread, so onPostExecute clears the refresh
		// spinner once the fetch has been started, without waiting for its result.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					if(!LoginLibUtils.isConnected(UserAnswerListActivity.this)) {
						// Toasts must be shown from the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(UserAnswerListActivity.this,"Network Not Found. Please connect to internet.", Toast.LENGTH_SHORT).show();
							}
						});
					}else {
						// The fetch sets views, so it is started from the UI thread as well
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
						String modifiedTime = "";
						if(questionList.size() > 0) {
							modifiedTime = questionList.get(0).getDiscussAnswerTO().getModifiedtime();
						}
						int beforeModified = 0;
						getQuestionsFromServer(writerTO.getUserId(), UserAnswerListActivity.this, modifiedTime, beforeModified, questionList, questionAnswerListAdapter, false, null, newQuestionCountTextView, questionListView);
							}
						});
					}
				} catch (RuntimeException e) {
					LoginLibUtils.logException(e);
				}
				return null;
			}
			
			// Failures while stopping the spinner are ignored so a refresh never crashes the
			// screen.
			private void notifyRefresh() {
				try {
				ptrLayout.setRefreshing(false);
				} catch (RuntimeException re) {
				}
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				notifyRefresh();
				
			}
		}.execute();
	}

	
	private void getQuestionsFromServer(String userId,
			UserAnswerListActivity answerListActivity, String modifiedTime,
			int beforeModified, ArrayList<DiscussQuestionAnswerTO> answerList,
			UserAnswerListAdapter answerListAdapter, boolean runInBackground,
			ListView listView, TextView newAnswerCountTextView, ListView view) {
		// Offline, the adapter's refreshing flag is cleared with the footer so onScroll can try
		// paging again later.
		if(!LoginLibUtils.isConnected(this)) {
			questionAnswerListAdapter.setListRefreshing(false, footerView);
		}else {
			// The full-screen progress bar shows only for the first load; once rows exist, they
			// stay visible while loading.
			if(answerList.size() == 0) {
				loadingQuestionProgressBar.setVisibility(View.VISIBLE);
			}else {
				loadingQuestionProgressBar.setVisibility(View.GONE);
			}
			LocalGetUsersAnswersTask task = new LocalGetUsersAnswersTask(writerTO.getUserId(), this, modifiedTime, beforeModified, answerList, runInBackground, view, newAnswerCountTextView);
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
			// lets this fetch run alongside other tasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				task.execute();
			}
		}
	}

	/**
	 * Receives callbacks from GetUsersAnswersTask and applies results to this activity's list,
	 * progress bar and new-answers banner.
	 */
	private class LocalGetUsersAnswersTask extends GetUsersAnswersTask {
		/**
		 * First visible position and its pixel offset, saved before rows are inserted so the same
		 * row can be restored afterwards.
		 */
		private int index, top;
		public LocalGetUsersAnswersTask(String userId, Context context,
				String modifiedTime, int beforeModified,
				List<DiscussQuestionAnswerTO> answerList, boolean runInBackground,
				ListView listView, TextView newAnswerCountTextView) {
			super(userId, context, modifiedTime, beforeModified, answerList, runInBackground,
					listView, newAnswerCountTextView);
			index = 0;
			top = 0;
		}

		@Override
		public void postSuccessful() {
			// A finished older-page request clears the adapter's refreshing flag so onScroll may
			// ask for the next page.
			if (beforeModified == 1) {
				questionAnswerListAdapter.setListRefreshing(false, null);
			}
			
			if (loadingQuestionProgressBar != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingQuestionProgressBar.setVisibility(View.GONE);
					}
				});
			}

			if (flag) {
				try {
					if(listView != null) {
						// A missing first child means nothing is laid out yet, so the offset falls
						// back to 0.
						index = listView.getFirstVisiblePosition();
						View v = listView.getChildAt(0);
						top = (v == null) ? 0 : v.getTop();
					}
					// beforeModified 0 carries newer rows, which go to the top; otherwise the rows
					// are older and go to the bottom.
					if (beforeModified == 0) {
						// For new Questions
						if (tempList != null) {
							questionAnswerList.addAll(0, tempList);
						}
					}else {
						if (tempList != null) {
							questionAnswerList.addAll(tempList);
						}
					}
					questionAnswerListAdapter.notifyDataSetChanged();
					// count is the growth over the size recorded in questionInitialCount; for
					// example 10 rows growing to 13 gives 3 and the banner reads "3 New
					// Questions".
					if (questionAnswerList.size() > questionInitialCount && newQuestionCountTextView != null) {
						final int count = questionAnswerList.size() - questionInitialCount;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(listView != null && beforeModified == 0 && questionInitialCount != 0) {
									// A refresh inserted rows above the ones on screen, so the saved
									// position is moved down by the number of rows added to keep
									// the same row in view. For example, first visible 5 with 3
									// rows added selects 8 at the same top offset.
									listView.setSelectionFromTop(index + count, top);
								}
								if (beforeModified == 0) {
									newQuestionCountTextView.setText(count + " New Questions");
									newQuestionCountTextView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				} catch (RuntimeException e) {
					LoginLibUtils.logException(e);
				}
			}else {
				// An older-page request that returned nothing marks the end of the list so
				// scrolling stops requesting.
				if (beforeModified == 1 && noNewData) {
					newDataNotAvailable = true;
				}
			}
		}

		@Override
		public void postFailed() {
			// Clears the refreshing flag on failure as well, so a failed page can be retried by
			// scrolling.
			if (beforeModified == 1) {
				questionAnswerListAdapter.setListRefreshing(false, null);
			}
			Toast.makeText(UserAnswerListActivity.this, "No new Answers", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setScrollListener() {
		questionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (LoginLibUtils.isConnected(UserAnswerListActivity.this)) {
					// Fires when the last visible row is within three of the total, which counts
					// header and footer; first 10 plus 6 visible against a total of 19 gives 16 >=
					// 16 and loads more. The refreshing flag blocks a second request while one is
					// pending.
					if((firstVisibleItem + visibleItemCount) >= (totalItemCount - 3) && questionList.size() > 0
							&& !questionAnswerListAdapter.isListRefreshing() && !newDataNotAvailable){
						DiscussAnswerTO discussAnswerTO = questionList.get(questionList.size() - 1).getDiscussAnswerTO();
						// a trailing ad has no usable modified time, so page from the entry before it
						if(discussAnswerTO.isAd()) {
							discussAnswerTO = questionList.get(questionList.size() - 2).getDiscussAnswerTO();
						}
						String modifiedTime = discussAnswerTO.getModifiedtime();
						int beforeModified = 1;
						// The flag is set before the request so the next onScroll calls, which
						// arrive while scrolling continues, do not start duplicate requests.
						questionAnswerListAdapter.setListRefreshing(true, footerView);
						getQuestionsFromServer(writerTO.getUserId(),
								UserAnswerListActivity.this, modifiedTime,
								beforeModified, questionList, questionAnswerListAdapter,
								true, null, newQuestionCountTextView, questionListView);	
					}
				}
				// Near the top the new rows are already in view, so the new-answers banner is
				// hidden.
				if (firstVisibleItem <= 3) {
					newQuestionCountTextView.setVisibility(View.GONE);
				}
			}
		});

	}
	
	/**
	 * Builds the loading footer, hidden until the adapter shows it during paging, and attaches a
	 * header that cannot be selected; returns the footer for setListRefreshing.
	 */
	private View setListFooterView(ListView listView) {
		View footerView = View.inflate(this, R.layout.list_footer_view, null);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.INVISIBLE);
		
		View headerView = View.inflate(this, R.layout.list_header_view, null);
		
		View progressBar = footerView.findViewById(R.id.footerProgressBar);
		DiscussUtils.setProgressAnimation(progressBar);
		// Shows "No More Answers." instead of a spinner when the end was already reached and the
		// list has rows.
		if(newDataNotAvailable && questionList != null && questionList.size() > 0) {
			progressBar.setVisibility(View.GONE);
			footerView.setVisibility(View.VISIBLE);
			TextView textView = (TextView) footerView.findViewById(R.id.footerTextView);
			textView.setText("No More Answers.");
		}
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		listView.addHeaderView(headerView, null, false);
		return footerView;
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		// Request code 1201 with RESULT_OK records a share event; tracking errors are ignored so
		// they never affect the screen.
		switch (requestCode) {
		case 1201:
			if (resultCode == Activity.RESULT_OK) {
				try {
					LoginLibUtils.trackFlurryEvent("QA_Shared", null);
				} catch (RuntimeException e) {
				}
			}
			break;
		default:
			break;
		}
	}
}
