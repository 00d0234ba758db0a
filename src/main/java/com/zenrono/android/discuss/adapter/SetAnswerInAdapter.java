package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.discuss.holder.QuestionViewHolder;
import com.zenrono.android.discuss.process.VoteQuestionTask;
import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discussion.R;

/**
 * Binds one answer to a discussion_answer_item view: writer picture and name, the answer text with
 * its emoticons (an image source naming N shows emoticon N, 1 to 54), time and vote counts; a tap on
 * a vote icon votes on the answer.
 */
public class SetAnswerInAdapter extends BaseAdapterForImageLoading {
	private Context context;
	private Bitmap[] emoticons;

	private Html.ImageGetter emoticonGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			try {
				Drawable drawable = new BitmapDrawable(context.getResources(),
						emoticons[Integer.parseInt(source.replaceAll("\\D", "")) - 1]);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			} catch (RuntimeException e) {
				return null;
			}
		}
	};

	public SetAnswerInAdapter(Context context, Bitmap[] emoticons) {
		this.context = context;
		this.emoticons = emoticons;
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true)
		.build();
	}

	public void setHolder(QuestionViewHolder holder, View view) {
		holder.writerImg = (ImageViewRounded) view.findViewById(R.id.writerImg);
		holder.askedByTxt = (TextView) view.findViewById(R.id.askedByTxt);
		holder.answerTxt = (TextView) view.findViewById(R.id.answerTxt);
		holder.timeTxt = (TextView) view.findViewById(R.id.timeTxt);
		holder.isNewImageView = view.findViewById(R.id.isNewImageView);
		holder.voteTxt = (ImageView) view.findViewById(R.id.voteTxt);
		holder.voteCountTxt = (TextView) view.findViewById(R.id.voteCountTxt);
		holder.downvoteTxt = (ImageView) view.findViewById(R.id.downvoteTxt);
		holder.downvoteCountTxt = (TextView) view.findViewById(R.id.downvoteCountTxt);
	}

	/**
	 * A new view keeps the given holder as its tag; a recycled one brings its own.
	 */
	public void setAnswer(final DiscussAnswerTO answerTO, View view, boolean newView, QuestionViewHolder viewHolder, BaseAdapter adapter) {
		if (newView) {
			view.setTag(viewHolder);
		}
		final QuestionViewHolder holder = (QuestionViewHolder) view.getTag();
		String profileImg = answerTO.getProfileImg();
		holder.writerImg.setImageResource(initialDrawable[Integer.parseInt(answerTO.getUserId()) % 6]);
		if (profileImg != null && profileImg.length() > 0 && !profileImg.equalsIgnoreCase("null")) {
			String webPath = profileImg;
			if (!profileImg.contains("facebook")) {
				webPath = "http://www.qa-portal.example/" + profileImg;
			}
			imageLoader.displayImage(webPath, holder.writerImg, options, animateFirstListener);
		}
		holder.askedByTxt.setText(answerTO.getName());
		holder.answerTxt.setText(Html.fromHtml(answerTO.getAnswerTxt(), emoticonGetter, null));
		holder.timeTxt.setText(answerTO.getShowTime());
		holder.isNewImageView.setVisibility(answerTO.isShowNew() ? View.VISIBLE : View.GONE);
		setVotes(answerTO, holder);
		holder.voteTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vote(answerTO, true, holder);
			}
		});
		holder.downvoteTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vote(answerTO, false, holder);
			}
		});
	}

	private void setVotes(DiscussAnswerTO answerTO, QuestionViewHolder holder) {
		holder.voteCountTxt.setText(answerTO.getUpVoteCount() + "");
		holder.voteTxt.setImageResource(answerTO.isUpVoted() ? R.drawable.vote_icon : R.drawable.vote_icon_normal);
		holder.downvoteCountTxt.setText(answerTO.getDownVoteCount() + "");
		holder.downvoteTxt.setImageResource(answerTO.isDownVoted() ? R.drawable.vote_down_icon : R.drawable.vote_down_icon_normal);
	}

	/**
	 * Applies the vote at once, moving a vote across from the other side, and sends it; a vote
	 * already given is ignored.
	 */
	private void vote(DiscussAnswerTO answerTO, boolean up, QuestionViewHolder holder) {
		if (up ? answerTO.isUpVoted() : answerTO.isDownVoted()) {
			return;
		}
		if (up) {
			if (answerTO.isDownVoted())
				answerTO.setDownVoteCount(answerTO.getDownVoteCount() - 1);
			answerTO.setUpVoteCount(answerTO.getUpVoteCount() + 1);
		} else {
			if (answerTO.isUpVoted())
				answerTO.setUpVoteCount(answerTO.getUpVoteCount() - 1);
			answerTO.setDownVoteCount(answerTO.getDownVoteCount() + 1);
		}
		answerTO.setUpVoted(up);
		answerTO.setDownVoted(!up);
		setVotes(answerTO, holder);
		new VoteQuestionTask(answerTO.getAnswerId(), up ? "up" : "down", context, false) {
			@Override
			public void postSuccessful() {
			}

			@Override
			public void postFailed() {
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
