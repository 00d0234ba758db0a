package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrono.android.discuss.AnswerListActivity;
import com.zenrono.android.discuss.process.GetQuestionsTask;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discussion.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The discussion pager: one page per category, titled with its name, each a list of that
 * category's questions from the server; a tapped question opens its answers. A page loads when
 * first shown or marked for reloading, adds newer questions on refreshPage and older ones when
 * scrolled near its end.
 */
public class DiscussionAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<TransferDiscussTO> pages;
	private List<Page> pageStates = new ArrayList<Page>();

	private class Page {
		List<DiscussQuestionTO> questions = new ArrayList<DiscussQuestionTO>();
		QuestionListAdapter adapter = new QuestionListAdapter(context, questions);
		View footerView;
		boolean noMoreData;
		boolean reload;
	}

	public DiscussionAdapter(Context context, ViewPager viewPager, ArrayList<TransferDiscussTO> pages) {
		this.context = context;
		this.pages = pages;
		for (int i = 0; i < pages.size(); i++) {
			pageStates.add(new Page());
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getName();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final Page page = pageStates.get(position);
		ListView listView = new ListView(context);
		page.footerView = View.inflate(context, R.layout.list_footer_view, null);
		listView.addFooterView(page.footerView, null, false);
		listView.setAdapter(page.adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				Intent intent = new Intent(context, AnswerListActivity.class);
				intent.putExtra("question", page.questions.get(row));
				context.startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 3 && page.questions.size() > 0 && !page.noMoreData) {
					loadQuestions(position, 1);
				}
			}
		});
		container.addView(listView);
		if (page.questions.isEmpty() || page.reload) {
			refreshPage(position, true);
		}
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
		pageStates.get(position).reload = false;
		loadQuestions(position, 0);
	}

	public void setRefreshViewTrue() {
		for (Page page : pageStates) {
			page.reload = true;
		}
	}

	private void loadQuestions(int position, final int beforeModified) {
		final Page page = pageStates.get(position);
		if (page.adapter.isListRefreshing()) {
			return;
		}
		String lastDate = null;
		if (page.questions.size() > 0) {
			lastDate = page.questions.get(beforeModified == 0 ? 0 : page.questions.size() - 1).getQuestionCreationDateShow();
		}
		page.adapter.setListRefreshing(true, page.footerView);
		new GetQuestionsTask(pages.get(position).getGroupId(), context, lastDate, beforeModified) {
			@Override
			public void postSuccessful() {
				if (beforeModified == 1) {
					page.noMoreData = tempList.isEmpty();
					page.questions.addAll(tempList);
				} else {
					for (DiscussQuestionTO question : tempList) {
						question.setShowNew(page.questions.size() > 0);
					}
					page.questions.addAll(0, tempList);
				}
				page.adapter.setListRefreshing(false, null);
				page.adapter.notifyDataSetChanged();
			}

			@Override
			public void postFailed() {
				page.adapter.setListRefreshing(false, null);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
