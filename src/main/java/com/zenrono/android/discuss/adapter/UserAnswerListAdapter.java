/*
 * Builds each list row as a vertical LinearLayout holding a question view above an answer view. It
 * then hands the two child views to SetQuestionInAdapter and SetAnswerInAdapter, which fill them
 * from the row's DiscussQuestionAnswerTO. The adapter reads straight from the caller's list, so
 * the caller changes entries there and then notifies the adapter. The refreshing flag, read back
 * through isListRefreshing, is set together with the footer's visibility, so callers can tell
 * whether a page load is under way.
 */
package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenrono.android.discuss.holder.QuestionViewHolder;
import com.zenrono.android.discuss.to.DiscussQuestionAnswerTO;
import com.zenrono.android.discussion.R;

import java.util.ArrayList;

/**
 * A writer's answers, each row the question (discussion_single_item) above the writer's answer
 * (discussion_answer_item). getItem always returns null, so callers read rows from their list.
 */
public class UserAnswerListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so getCount and getView see whatever the caller has put in
	 * the list.
	 */
	private ArrayList<DiscussQuestionAnswerTO> questionAnswerList;
	private Context context;
	private boolean listRefreshing = false;
	private SetQuestionInAdapter setQuestionInAdapter;
	private SetAnswerInAdapter setAnswerInAdapter;
	private View footerView;

	public UserAnswerListAdapter(Context context, ArrayList<DiscussQuestionAnswerTO> questionAnswerList, Bitmap[] emoticons) {
		this.context = context;
		this.questionAnswerList = questionAnswerList;
		setQuestionInAdapter = new SetQuestionInAdapter(context, false);
		setAnswerInAdapter = new SetAnswerInAdapter(context, emoticons);
	}

	@Override
	public int getCount() {
		return questionAnswerList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isNewView = false;
		QuestionViewHolder holder = null;
		DiscussQuestionAnswerTO questionAnswer = questionAnswerList.get(position);
		// On a recycled row, isNewView stays false and holder stays null, and both are passed on
		// as they are to the two helpers below.
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(View.inflate(context, R.layout.discussion_single_item, null));
			row.addView(View.inflate(context, R.layout.discussion_answer_item, null));
			convertView = row;
			isNewView = true;
			holder = new QuestionViewHolder();
			// The holder is bound to child 1, the answer view, so the two addView calls above must
			// keep the question first and the answer second.
			setAnswerInAdapter.setHolder(holder, row.getChildAt(1));
		}
		LinearLayout row = (LinearLayout) convertView;
		setQuestionInAdapter.setQuestion(questionAnswer.getDiscussQuestionTO(), row.getChildAt(0), isNewView, this);
		setAnswerInAdapter.setAnswer(questionAnswer.getDiscussAnswerTO(), row.getChildAt(1), isNewView, holder, this);
		return convertView;
	}

	public boolean isListRefreshing() {
		return listRefreshing;
	}

	/**
	 * Shows the footer (the loading row below the list) while a page loads and hides it after. The
	 * footer is remembered from the last call that passed one.
	 */
	public void setListRefreshing(boolean isRefreshing, View footerView) {
		this.listRefreshing = isRefreshing;
		if (footerView != null) {
			this.footerView = footerView;
		}
		// If no footer has ever been passed, only the flag changes. INVISIBLE keeps the footer's
		// space in the layout, unlike GONE.
		if (this.footerView != null) {
			this.footerView.setVisibility(isRefreshing ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
