/*
 * Sends question actions to the server off the main thread and applies their result on the main
 * thread once the server accepts them. The follow toggle and the report popup each build a small
 * name/value list and hand it to an anonymous QuestionActionTask, whose postSuccessful is the only
 * place the per-action result is applied; every failure ends in the same toast. Tasks run on
 * AsyncTask's thread pool, so several actions can be in flight at once.
 */
package com.zenrono.android.discuss.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zenrono.android.customwidget.MySwipeRefreshLayout;
import com.zenrono.android.discuss.common.UnfollowListener;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Question actions that go to the server (follow/unfollow, report) and the refresh colours of the
 * discussion lists.
 */
public class DiscussUtil {

	public static void setColorScheme(MySwipeRefreshLayout swipeRefreshLayout) {
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	/**
	 * Asks the server to flip the follow state; once it has, a host implementing UnfollowListener
	 * shows the new state.
	 */
	public void onUnfollowPressed(final Context context, String userId, String questionId, final boolean isFollowing) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("questionId", questionId));
		// Sends the target state, not the current one: a question followed now (isFollowing true)
		// sends "false", the string coming from concatenating the boolean.
		nameValuePairs.add(new BasicNameValuePair("follow", !isFollowing + ""));
		new QuestionActionTask(context, "http://api.example/mobile/questions/followQuestion", nameValuePairs) {
			@Override
			protected void postSuccessful() {
				// The UI changes only after the server confirmed, and only when the Context itself
				// implements UnfollowListener; any other Context gets no visible update.
				if (context instanceof UnfollowListener) {
					((UnfollowListener) context).setUnFollowText(!isFollowing);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void showReportErrorQuestionPopup(final DiscussQuestionTO questionTO, final Context context) {
		new AlertDialog.Builder(context).setTitle("Report Question")
				.setMessage("Report this question as inappropriate?")
				.setNegativeButton("No", null)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("questionId", questionTO.getQuestionId() + ""));
						new QuestionActionTask(context, "http://api.example/mobile/questions/reportQuestion", nameValuePairs) {
							@Override
							protected void postSuccessful() {
								LoginLibUtils.showToastInCenter(context, "Question Reported");
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}).show();
	}

	/**
	 * Posts a question action (follow, report, an answer) and calls postSuccessful once the server
	 * took it.
	 */
	public abstract static class QuestionActionTask extends AsyncTask<Void, Integer, Boolean> {
		private Context context;
		private String url;
		private List<NameValuePair> nameValuePairs;

		public QuestionActionTask(Context context, String url, List<NameValuePair> nameValuePairs) {
			this.context = context;
			this.url = url;
			this.nameValuePairs = nameValuePairs;
		}

		/**
		 * Returns true only when a non-empty reply arrived and JsonParser did not flag a failed
		 * user; the reply is not read further, so any such reply counts as accepted. A failed user
		 * is logged out before returning false, and any exception, including a Context that is not
		 * an Activity failing the cast, is logged and counted as failure.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String json = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, -1, false, 1);
				if (json == null || json.length() == 0) {
					return false;
				}
				if (JsonParser.parseFailedUser(json, (Activity) context)) {
					LoginLibUtils.forceLogout(context);
					return false;
				}
			} catch (Exception e) {
				LoginLibUtils.logException(e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Runs on the main thread; each run ends in exactly one of postSuccessful or the
			// connection toast, so a logged-out user also sees the toast.
			if (success)
				postSuccessful();
			else
				LoginLibUtils.showToastInCenter(context, "Unable to connect to server. Please try later.");
		}

		protected abstract void postSuccessful();
	}
}
