/*
 * Builds a side-drawer view that lists weekly leaderboard users and opens a user's profile when a
 * row is tapped. The list comes from the static weeklyuserList of GetLeaderboardUserTask. It is
 * either reused at construction, fetched by a local task subclass, or picked up when a
 * DATA_UPDATED broadcast arrives. registerReceivers ignores a second call while a receiver is
 * held, and executeProcessesOnPause drops the receiver so the next resume registers afresh.
 */
package com.zenrono.bookstore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gradestack.android.gkhindi.R;
import com.zenrono.android.discuss.WriterProfileActivity;
import com.zenrono.android.discuss.process.GetLeaderboardUserTask;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.adapters.LeaderboardSideListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardDrawerMenu {

	private ListView LeaderboarListView;
	private LeaderboardSideListAdapter adapter;
	private LocalGetLeaderboardTask leaderboardTask;
	private Context context;
	private View view;
	private List<WriterTO> userList = new ArrayList<WriterTO>();
	private ArrayList<CourseCategory> courseCategories;
	private int discussionIndex;
	private String TAG;
	private boolean hasStarterKit;
	private BroadcastReceiver broadcastReceiver;

	public LeaderBoardDrawerMenu(Context context,
			ArrayList<CourseCategory> courseCategories, int discussionIndex,
			String TAG, boolean hasStarterKit) {
		this.context = context;
		this.hasStarterKit = hasStarterKit;
		this.courseCategories = courseCategories;
		// A discussionIndex other than -1 is shifted up by one before it is stored and passed to
		// the adapter; for example, 2 becomes 3, while -1 stays -1.
		if (discussionIndex != -1) {
			discussionIndex++;
		}
		this.TAG = TAG;
		this.discussionIndex = discussionIndex;
		// userList then refers to the same static list object rather than a copy.
		if (GetLeaderboardUserTask.weeklyuserList.size() > 0) {
			userList = GetLeaderboardUserTask.weeklyuserList;
		}
		setView(View.inflate(context, R.layout.leaderboard_side_bar_layout,
				null));
		LeaderboarListView = (ListView) getView().findViewById(
				R.id.leaderboarSideListView);
		adapter = new LeaderboardSideListAdapter(context, userList,
				courseCategories, discussionIndex, TAG, hasStarterKit);
		LeaderboarListView.setAdapter(adapter);
		LeaderboarListView.setScrollContainer(false);

		LeaderboarListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						LoginLibUtils.trackFlurryEvent(
								"Leaderboard_Item_Clicked_From_Side_Menu", null);
						// map the list row to an index in userList
						position = position
								- (adapter.getCount() - userList.size()) + 1;
						startWriterActivity(position);
					}

				});
	}

	private void startWriterActivity(int position) {
		Intent intent = new Intent(context, WriterProfileActivity.class);
		intent.putExtra("writerTO", userList.get(position));
		context.startActivity(intent);
	}

	public void executeProcessesOnResume() {
		registerReceivers();
		executeRecommedCourseProcess();
	}

	/** Releases what executeProcessesOnResume registered. */
	public void executeProcessesOnPause() {
		if (broadcastReceiver != null)
			context.unregisterReceiver(broadcastReceiver);
		broadcastReceiver = null;
	}

	public void notifyLibraryBooksChanged() {
		if (adapter != null) {
			// A new adapter is built rather than notified, so it picks up userList after the
			// broadcast has reassigned it.
			adapter = new LeaderboardSideListAdapter(context, userList,
					courseCategories, discussionIndex, TAG, hasStarterKit);
			LeaderboarListView.setAdapter(adapter);
		}
	}

	public void executeRecommedCourseProcess() {
		// A fetch starts only when userList is empty and either no task exists yet or the shared
		// taskRunning flag is false, so resuming with data already present sends no request.
		if ((leaderboardTask == null || !GetLeaderboardUserTask.taskRunning)
				&& userList.size() <= 0) {
			leaderboardTask = new LocalGetLeaderboardTask(
					LoginLibUtils.getGroupId(context) + "", context);
			// From Honeycomb on, the thread pool is used so this fetch does not queue behind other
			// AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				leaderboardTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				leaderboardTask.execute();
			}
		}
	}

	private void registerReceivers() {
		if (broadcastReceiver != null)
			return;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DATA_UPDATED");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver swaps in the static list and rebuilds the adapter around it.
				userList = GetLeaderboardUserTask.weeklyuserList;
				notifyLibraryBooksChanged();
			}
		};
		context.registerReceiver(broadcastReceiver, intentFilter);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	private class LocalGetLeaderboardTask extends GetLeaderboardUserTask {

		public LocalGetLeaderboardTask(String groupId, Context context) {
			super(groupId, context, true);
		}

		@Override
		public void postSuccessful() {
			int size = userList.size();
			// The static list is appended only when it has more entries than userList; postFailed
			// leaves the list unchanged.
			if (GetLeaderboardUserTask.weeklyuserList.size() > size) {
				userList.addAll(GetLeaderboardUserTask.weeklyuserList);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void postFailed() {
		}

	}

}
