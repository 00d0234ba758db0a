/*
 * Shows one answer and its question, opened from a push notification whose JSON extra holds the
 * answer id. onCreate parses that JSON into pushNotificationInfo, loads the emoticon bitmaps from
 * assets, and starts a LocalGetAnswerDetailTask. The task's callbacks store questionTO and
 * answerTO and bind them to the two views through the adapter helpers. The taskRunning flag and
 * the null checks on the loaded objects let onResume retry the fetch without starting a second one
 * while a fetch is running. The follow menu item is kept in step by setUnFollowText, and tapping
 * the question opens the full answer list.
 */
package com.zenrono.android.discuss;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.discuss.adapter.SetAnswerInAdapter;
import com.zenrono.android.discuss.adapter.SetQuestionInAdapter;
import com.zenrono.android.discuss.common.UnfollowListener;
import com.zenrono.android.discuss.holder.QuestionViewHolder;
import com.zenrono.android.discuss.process.GetAnswerDetailTask;
import com.zenrono.android.discuss.to.AnswerPushNotificationInfo;
import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.util.DiscussUtil;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAnswerActivity extends SherlockFragmentActivity implements UnfollowListener {
    private DiscussQuestionTO questionTO;
    private DiscussAnswerTO answerTO;
    private String userId;
    private MenuItem unfollowItem;
    private String answerId;
    private View notificationQuestionLoadingBar;
    private View notificationQuestionView;
    private View notificationAnswerView;
    /**
     * True from the moment a LocalGetAnswerDetailTask is constructed until postSuccessful or
     * postFailed runs; onResume checks it so it does not start a duplicate fetch.
     */
    private boolean taskRunning = false;
    private AnswerPushNotificationInfo pushNotificationInfo;
    /**
     * Count of emoticon assets read as emoticons/1.png through emoticons/54.png.
     */
    private static final int NO_OF_EMOTICONS = 54;
    private Bitmap[] emoticons;

    /**
     * Always replaces pushNotificationInfo. If the JSON is malformed or has no usable answerId,
     * the exception is only logged and the info keeps no answer id, which makes onCreate finish
     * the activity.
     */
    private void parseAnswerJSON(String json) {
	pushNotificationInfo = new AnswerPushNotificationInfo();
	try {
	    JSONObject jsonObject = new JSONObject(json);
	    if (jsonObject.has("answerId")) {
		String answerId = null;
		try {
		    // If reading the value as a string throws, the catch below reads it as an int and
		    // turns it into text, e.g. 42 becomes "42".
		    answerId = jsonObject.getString("answerId");
		}
		catch (JSONException e) {
		    answerId = jsonObject.getInt("answerId") + "";
		}
		// An empty string is not stored, so onCreate treats it the same as a missing id.
		if (answerId != null && answerId.length() > 0) {
		    pushNotificationInfo.setAnswerId(answerId);
		}

	    }
	}
	catch (JSONException e) {
	    LoginLibUtils.logException(e);
	}
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
	// Request code for the share flow; the share event is tracked only when that flow returns
	// RESULT_OK, and runtime exceptions from tracking are ignored.
	case 1201:
	    if (resultCode == RESULT_OK) {
		try {
		    LoginLibUtils.trackFlurryEvent("QA_Shared", null);
		}
		catch (RuntimeException e) {
		}
	    }
	    break;
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Assumes the launching intent carries extras; the answer id is taken only from the parsed
	// JSON.
	String pushNotificationJson = getIntent().getExtras().getString("pushNotificationJson");
	parseAnswerJSON(pushNotificationJson);
	answerId = pushNotificationInfo.getAnswerId();
	// Emoticons are read before the id check, so they are ready when the answer adapter needs
	// them.
	readEmoticons();
	if (answerId != null && answerId.length() != 0) {
	    setContentView(R.layout.notification_answer_layout);
	    notificationAnswerView = findViewById(R.id.notificationAnswerView);
	    notificationQuestionView = findViewById(R.id.notificationQuestionView);
	    notificationQuestionView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Taps before the fetch succeeds do nothing, because questionTO is still null.
		    if (questionTO != null) {
			Intent intent = new Intent(NotificationAnswerActivity.this, AnswerListActivity.class);
			intent.putExtra("question", questionTO);
			startActivity(intent);
			Map<String, String> trackMap = new HashMap<String, String>();
			trackMap.put("Action", "Question_Opened");
			trackMap.put("Question_ID", questionTO.getQuestionId() + "");
			LoginLibUtils.trackFlurryEvent("QA_Discussion", trackMap);
		    }
		}
	    });
	    notificationQuestionLoadingBar = findViewById(R.id.notificationQuestionLoadingBar);
	    // UI changes for loading content
	    notificationQuestionLoadingBar.setVisibility(View.VISIBLE);
	    // Both content views stay hidden until postSuccessful has filled them.
	    notificationAnswerView.setVisibility(View.GONE);
	    notificationQuestionView.setVisibility(View.GONE);
	    if (LoginLibUtils.isConnected(this)) {
		// The task's constructor sets taskRunning, so the onResume that follows onCreate sees a
		// running fetch and does not start another.
		LocalGetAnswerDetailTask task = new LocalGetAnswerDetailTask(answerId, this);
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
		// named explicitly to allow a parallel run.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
		    task.execute();
		}
	    }
	    else {
		Toast toast = Toast.makeText(this, "Network not found. Please connect to internet.",
			Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	    }
	    LoginLibUtils.trackEvent(this, "NotificationAnswerActivity", "Launched", "", 1L);
	}
	else {
	    // keep finish if there is no answerId;
	    finish();
	}
    }

    /**
     * Adds the activity's UI handling to the fetch task, which supplies discussQuestionTO and
     * discussAnswerTO.
     */
    private class LocalGetAnswerDetailTask extends GetAnswerDetailTask {
	public LocalGetAnswerDetailTask(String answerId, Context context) {
	    super(answerId, context);
	    taskRunning = true;
	    notificationQuestionLoadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void postSuccessful() {
	    taskRunning = false;
	    // Both results are copied even if one is null. onResume then sees the missing object and
	    // fetches again on the next resume.
	    questionTO = discussQuestionTO;
	    answerTO = discussAnswerTO;
	    if (questionTO != null && answerTO != null) {
		SetQuestionInAdapter setQuestionInAdapter = new SetQuestionInAdapter(NotificationAnswerActivity.this, false);
		SetAnswerInAdapter setAnswerInAdapter = new SetAnswerInAdapter(NotificationAnswerActivity.this, emoticons);
		setQuestionInAdapter.setQuestion(questionTO, notificationQuestionView, true, null);
		QuestionViewHolder holder = new QuestionViewHolder();
		// The holder must be set up on the answer view before setAnswer binds into it.
		setAnswerInAdapter.setHolder(holder, notificationAnswerView);
		setAnswerInAdapter.setAnswer(answerTO, notificationAnswerView, true, holder, null);
		notificationAnswerView.setVisibility(View.VISIBLE);
		notificationQuestionView.setVisibility(View.VISIBLE);
		// Covers the case where the options menu was created before the question arrived.
		setUnFollowText(questionTO.isUserFollowing());
	    }
	    else {
		Toast.makeText(NotificationAnswerActivity.this, "Unable to connect to server. Please try later.",
			Toast.LENGTH_SHORT).show();
	    }
	    notificationQuestionLoadingBar.setVisibility(View.GONE);
	}

	@Override
	public void postFailed() {
	    notificationQuestionLoadingBar.setVisibility(View.GONE);
	    // questionTO and answerTO are left as they were, so a later onResume retries.
	    taskRunning = false;
	    Toast.makeText(NotificationAnswerActivity.this, "Unable to connect to server. Please try later.", Toast.LENGTH_SHORT)
		    .show();
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getSupportMenuInflater();
	inflater.inflate(R.menu.notification_answer_list_menu, menu);
	unfollowItem = menu.findItem(R.id.menu_item_unFollow);
	// Covers the case where the question loaded before the menu existed. Whichever of menu
	// creation or loading finishes last updates the item.
	if (questionTO != null) {
	    setUnFollowText(questionTO.isUserFollowing());
	}
	ActionBar actionBar = getSupportActionBar();
	if (actionBar != null) {
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(true);
	    LoginLibUtils.setActionBarTitle("Answer", actionBar, NotificationAnswerActivity.this);
	}
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// The two item checks are independent, and every item still goes to the superclass handler.
	if (item.getItemId() == android.R.id.home) {
	    onBackPressed();
	}
	if (item.getItemId() == R.id.menu_item_unFollow) {
	    onUnfollowPressed();
	}
	return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUnFollowText(boolean status) {
	LoginLibUtils.log("loged", "st" + status);
	if (unfollowItem != null && questionTO != null) {
	    unfollowItem.setVisible(true);
	    UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(this);
	    userId = userLoginData.getUserId();
	    questionTO.setUserFollowing(status);
	    if (status) {
		// true means the user follows the question, so the item offers the opposite action; false
		// shows FOLLOW.
		unfollowItem.setTitle("UNFOLLOW");
	    }
	    else {
		unfollowItem.setTitle("FOLLOW");
	    }
	}
    }

    private void onUnfollowPressed() {
	if (questionTO == null) {
	    Toast.makeText(this, "Please wait while question is loaded.", Toast.LENGTH_SHORT).show();
	} else {
	    UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(this);
	    userId = userLoginData.getUserId();
	    String questionId = questionTO.getQuestionId() + "";
	    // Sends the current follow state so DiscussUtil can act on it.
	    new DiscussUtil().onUnfollowPressed(this, userId, questionId, questionTO.isUserFollowing());
	}
    }

    private void readEmoticons() {
	emoticons = new Bitmap[NO_OF_EMOTICONS];
	for (short i = 0; i < NO_OF_EMOTICONS; i++) {
	    // Index i maps to file number i + 1, e.g. index 0 loads "1.png" and index 53 loads
	    // "54.png".
	    emoticons[i] = getImage((i + 1) + ".png");
	}
    }

    private Bitmap getImage(String path) {
	AssetManager assetManager = getAssets();

	InputStream in = null;
	try {
	    in = assetManager.open("emoticons/" + path);
	}
	catch (Exception e) {
	    LoginLibUtils.logException(e);
	}
	Bitmap temp = BitmapFactory.decodeStream(in, null, null);
	// The stream is closed only if it was opened; a close failure is logged and does not stop the
	// bitmap from being returned.
	try {
	    if (in != null)
		in.close();
	}
	catch (Exception e) {
	    LoginLibUtils.logException(e);
	}
	return temp;
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Retries only when no fetch is running and at least one of the two objects is missing, as
	// happens after a failure or an offline start.
	if (taskRunning == false && (questionTO == null || answerTO == null)) {
	    if (LoginLibUtils.isConnected(this)) {
		LocalGetAnswerDetailTask task = new LocalGetAnswerDetailTask(answerId, this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
		    task.execute();
		}
	    }
	    else {
		Toast toast = Toast.makeText(this, "Network not found. Please connect to internet.",
			Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	    }
	}

    }

    @Override
    public void onStart() {
	super.onStart();
	// Tracking starts here and stops in onStop, so the two calls pair up with the visible lifetime
	// of the activity.
	LoginLibUtils.startEasyTracker(this);
    }

    @Override
    public void onStop() {
	super.onStop();
	LoginLibUtils.stopEasyTracker(this);
    }
}
