/*
 * List adapter for discussion questions that inflates a row layout only when the ListView offers
 * no recycled view, then hands the row to a SetQuestionInAdapter binder. It also drives a
 * load-more footer: one call starts its spinner and remembers it, and the next call turns it into
 * an end-of-list message. In demo mode the footer state is never touched.
 */
package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter
{
    private List<DiscussQuestionTO> questionList;
    private Context context;
    private boolean listRefreshing = false;
    private SetQuestionInAdapter setQuestionInAdapter;
    private View tempFooterView;
    /**
     * Only the second constructor sets it; otherwise it stays false and footer handling is active.
     */
    private boolean isDemo;

    public QuestionListAdapter(Context context, List<DiscussQuestionTO> questionList)
    {
        super();
        this.questionList = questionList;
        this.context = context;
        setQuestionInAdapter = new SetQuestionInAdapter(context, true);
    } // end of initializing constructor

    public QuestionListAdapter(Context context, List<DiscussQuestionTO> questionList, boolean isDemo)
    {
        super();
        this.questionList = questionList;
        this.context = context;
        this.isDemo = isDemo;
        setQuestionInAdapter = new SetQuestionInAdapter(context, true, isDemo);
    } // end of initializing constructor

    @Override
    public int getCount()
    {
        return questionList.size();
    }

    @Override
    public Object getItem(int index)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View inView, final ViewGroup viewGroup)
    {
        View convertView = inView;

        boolean isNewView = false;

        DiscussQuestionTO question = questionList.get(position);

        // isNewView tells the binder whether the row was just inflated or is a recycled row that
        // already holds another question's content.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.discussion_single_item, null);

            LoginLibUtils.log("created", "new view");

            isNewView = true;
        }

        // Ads get a negative id taken from their row, so an ad at row 5 gets -5 and ads at
        // different rows carry different ids.
        if (question.isAd()) {

            question.setQuestionId(-position);
        }

        setQuestionInAdapter.setQuestion(question, convertView, isNewView, this);


        return convertView;
    }

    public boolean isListRefreshing()
    {
        return listRefreshing;
    }

    /**
     * Calls alternate: with no pending footer, the given footer is shown with a spinner and
     * stored; the next call ignores its argument and puts the end-of-list text on the stored
     * footer. The refreshing flag is set in both cases but never in demo mode.
     */
    public void setListRefreshing(boolean isRefreshing, View footerView)
    {

        if (!isDemo) {

            this.listRefreshing = isRefreshing;

            // A pending footer is switched to the end-of-list message; otherwise the given footer starts loading
            if (tempFooterView != null) {

                ((TextView) tempFooterView.findViewById(R.id.footerTextView)).setText("No More Questions.");

                View progressBar = tempFooterView.findViewById(R.id.footerProgressBar);

                DiscussUtils.setProgressAnimation(progressBar);

                progressBar.setVisibility(View.GONE);

                // Clearing the pending footer lets the next call start a new loading cycle.
                tempFooterView = null;

            } else if (footerView != null) {

                footerView.setVisibility(View.VISIBLE);

                ((TextView) footerView.findViewById(R.id.footerTextView)).setText("");

                View progressBar = footerView.findViewById(R.id.footerProgressBar);

                DiscussUtils.setProgressAnimation(progressBar);

                progressBar.setVisibility(View.VISIBLE);

                // The animation is applied again after the bar becomes visible, as well as before.
                DiscussUtils.setProgressAnimation(progressBar);

                tempFooterView = footerView;
            }
        }

    }
}
