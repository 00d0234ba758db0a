package com.zenrono.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.loginlibrary.data.CourseCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a course's side menu: its categories with a Discussion row at discussionIndex (none when
 * -1), a Starter Kit row when the course has one, then the weekly leaders.
 */
public class LeaderboardSideListAdapter extends BaseAdapter {

	private Context context;
	private List<WriterTO> userList;
	private ArrayList<Object> menuRows = new ArrayList<Object>();

	public LeaderboardSideListAdapter(Context context, List<WriterTO> userList,
			ArrayList<CourseCategory> courseCategories, int discussionIndex, String TAG, boolean hasStarterKit) {
		this.context = context;
		this.userList = userList;
		menuRows.addAll(courseCategories);
		if (discussionIndex != -1) {
			menuRows.add(Math.min(discussionIndex, menuRows.size()), "Discussion");
		}
		if (hasStarterKit) {
			menuRows.add("Starter Kit");
		}
	}

	@Override
	public int getCount() {
		return menuRows.size() + userList.size();
	}

	@Override
	public Object getItem(int position) {
		return position < menuRows.size() ? menuRows.get(position) : userList.get(position - menuRows.size());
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
		return position < menuRows.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= menuRows.size()) {
			if (convertView == null) {
				convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
			}
			WriterTO writerTO = userList.get(position - menuRows.size());
			((TextView) convertView.findViewById(android.R.id.text1)).setText(writerTO.getName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(writerTO.getWeekPoints()
					+ " points this week");
			return convertView;
		}
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		Object row = menuRows.get(position);
		TextView nameTxt = (TextView) convertView.findViewById(android.R.id.text1);
		if (row instanceof CourseCategory) {
			nameTxt.setText(((CourseCategory) row).getName());
		} else {
			nameTxt.setText((String) row);
		}
		// TODO(J10) category rows open their page, Discussion DiscussionActivity, Starter Kit StarterKitActivity
		return convertView;
	}
}
