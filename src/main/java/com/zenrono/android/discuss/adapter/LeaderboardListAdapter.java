package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;

import java.util.List;

/**
 * One leaderboard page's list: rank, name and the period's points (week or month) of each writer,
 * row n showing userList entry n. The list is the caller's, so entries it adds show after
 * notifyDataSetChanged.
 */
public class LeaderboardListAdapter extends BaseAdapterForImageLoading {
	private Context context;
	private List<WriterTO> userList;
	private boolean isWeekly;

	public LeaderboardListAdapter(Context context, List<WriterTO> userList, boolean isWeekly) {
		this.context = context;
		this.userList = userList;
		this.isWeekly = isWeekly;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.leaderboard_list_item, null);
		}
		WriterTO writerTO = userList.get(position);
		((TextView) convertView.findViewById(R.id.leaderboardRankTxt)).setText((position + 1) + "");
		((TextView) convertView.findViewById(R.id.leaderboardNameTxt)).setText(writerTO.getName());
		((TextView) convertView.findViewById(R.id.leaderboardPointsTxt)).setText(writerTO.getWeekPoints()
				+ (isWeekly ? " points this week" : " points this month"));
		return convertView;
	}
}
