package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.TransferDiscussTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The discussion pager: one page per category, titled with its name, each a list of that
 * category's questions.
 */
public class DiscussionAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<TransferDiscussTO> pages;
	private List<List<DiscussQuestionTO>> questionLists = new ArrayList<List<DiscussQuestionTO>>();

	public DiscussionAdapter(Context context, ViewPager viewPager, ArrayList<TransferDiscussTO> pages) {
		this.context = context;
		this.pages = pages;
		for (int i = 0; i < pages.size(); i++) {
			questionLists.add(new ArrayList<DiscussQuestionTO>());
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getName();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ListView listView = new ListView(context);
		listView.setAdapter(new QuestionListAdapter(context, questionLists.get(position)));
		container.addView(listView);
		return listView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void refreshPage(int position, boolean showLoader) {
		// TODO(J18) load the page's questions (group pages.get(position).getGroupId()) from the server into questionLists.get(position), paged on scroll
	}

	public void setRefreshViewTrue() {
		// TODO(J18) mark the pages for reloading on the next refreshPage
	}
}
