/*
 * The constructor builds menuRows once from the categories and fixed labels; positions then fall
 * into three ranges, menuRows first, userList next, then one trailing slot. getItem returns null
 * for that slot, which getView labels "Full Leaderboard" and openRow sends to the leaderboard
 * screen. userList is kept by reference, so its changes show after notifyDataSetChanged, while
 * categories added later appear only among Discussion headers, not as rows.
 */
package com.zenrono.reader.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.android.discuss.DiscussionActivity;
import com.zenrono.android.discuss.LeaderboardActivity;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.pdf.WebPageLoadActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a course's side menu: its categories with a Discussion row at discussionIndex (none when
 * -1), a Starter Kit row when the course has one, the weekly leaders, and a last row for the whole
 * leaderboard. All rows but the leaders open their screen themselves; the list's item click maps a
 * leader's row to userList as LeaderBoardDrawerMenu does.
 */
public class LeaderboardSideListAdapter extends BaseAdapter {

	private Context context;
	private List<WriterTO> userList;
	private ArrayList<CourseCategory> courseCategories;
	private ArrayList<Object> menuRows = new ArrayList<Object>();

	public LeaderboardSideListAdapter(Context context, List<WriterTO> userList,
			ArrayList<CourseCategory> courseCategories, int discussionIndex, String TAG, boolean hasStarterKit) {
		this.context = context;
		this.userList = userList;
		this.courseCategories = courseCategories;
		menuRows.addAll(courseCategories);
		if (discussionIndex != -1) {
			// Math.min clamps an index past the end: with three categories and discussionIndex 7
			// the Discussion row becomes the fourth row. Any negative index other than -1 would
			// make add throw.
			menuRows.add(Math.min(discussionIndex, menuRows.size()), "Discussion");
		}
		if (hasStarterKit) {
			menuRows.add("Starter Kit");
		}
	}

	@Override
	public int getCount() {
		// The +1 is the trailing Full Leaderboard row. Example: 3 categories plus Discussion and
		// Starter Kit give 5 menu rows; with 4 leaders the count is 10, and position 9 gives 9 - 5
		// = 4, not below 4, so null.
		return menuRows.size() + userList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position < menuRows.size())
			return menuRows.get(position);
		return position - menuRows.size() < userList.size() ? userList.get(position - menuRows.size()) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Two types so a convertView built from simple_list_item_2 for a leader is only handed
		// back for leader rows, and one-line rows always get one-line views.
		return getItem(position) instanceof WriterTO ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object row = getItem(position);
		if (row instanceof WriterTO) {
			if (convertView == null) {
				convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(((WriterTO) row).getName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(((WriterTO) row).getWeekPoints()
					+ " points this week");
			return convertView;
		}
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		TextView nameTxt = (TextView) convertView.findViewById(android.R.id.text1);
		if (row instanceof CourseCategory) {
			nameTxt.setText(((CourseCategory) row).getName());
		} else {
			nameTxt.setText(row == null ? "Full Leaderboard" : (String) row);
		}
		// Set afresh on each bind so a recycled view opens its current row, not the one it first
		// showed; leader rows get no listener here.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRow(row);
			}
		});
		return convertView;
	}

	private void openRow(Object row) {
		Intent intent;
		// The CourseCategory test runs before the string tests, so a category named Discussion
		// still opens its link.
		if (row instanceof CourseCategory) {
			intent = new Intent(context, WebPageLoadActivity.class);
			intent.putExtra("link", ((CourseCategory) row).getLink());
		} else if ("Discussion".equals(row)) {
			// Every category becomes a discussion header, in courseCategories order, with its
			// numeric id turned into the string group id.
			ArrayList<TransferDiscussTO> listOfHeaders = new ArrayList<TransferDiscussTO>();
			for (CourseCategory category : courseCategories) {
				TransferDiscussTO header = new TransferDiscussTO();
				header.setName(category.getName());
				header.setGroupId("" + category.getId());
				listOfHeaders.add(header);
			}
			intent = new Intent(context, DiscussionActivity.class);
			intent.putExtra("listOfHeaders", listOfHeaders);
		} else if ("Starter Kit".equals(row)) {
			intent = new Intent(context, StarterKitActivity.class);
		} else {
			intent = new Intent(context, LeaderboardActivity.class);
		}
		context.startActivity(intent);
	}
}
