/*
 * Builds one page per question on demand: instantiateItem inflates a page, fills in the question,
 * right answer and explanation, adds it to the container and returns the page view as its key;
 * destroyItem removes that same view. Pages are not reused, so a page revisited after being
 * destroyed is inflated again.
 */
package com.zenrono.android.starterkit.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.ChallengeQuestionTO;

import java.util.List;

/**
 * One page per challenge question: the question, its right answer and the explanation.
 */
public class ChallengeExplanationQuestionListAdapter extends PagerAdapter {

	private Context context;
	private List<ChallengeQuestionTO> questionList;

	public ChallengeExplanationQuestionListAdapter(Context context, ViewPager viewPager,
			List<ChallengeQuestionTO> questionList) {
		this.context = context;
		this.questionList = questionList;
	}

	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The position indexes straight into questionList, so page order is list order.
		ChallengeQuestionTO questionTO = questionList.get(position);
		View view = View.inflate(context, R.layout.challenge_explanation_page, null);
		((TextView) view.findViewById(R.id.explanationQuestionTxtView)).setText(questionTO.getQuestion());
		((TextView) view.findViewById(R.id.explanationAnswerTxtView)).setText("Correct answer: "
				+ questionTO.getOptions().get(questionTO.getAnswer()));
		((TextView) view.findViewById(R.id.explanationTxtView)).setText(questionTO.getExplanation());
		// The page must be added to the container here; returning it alone would leave the page
		// unshown.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
