/*
 * Holds no logic: whatever code fills a row writes these public fields and reads them back on
 * later binds of the same row.
 */
package com.zenrono.android.discuss.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.android.customview.ImageViewRounded;

/**
 * The views of one question or answer row, looked up once when the row is inflated.
 */
public class QuestionViewHolder {
	/**
	 * The value of isAnswerView for a row that is not an answer; no other value is named here.
	 */
	public static final int IS_NOT_ANSWER_VIEW = 0;

	/**
	 * Zero by default, which equals IS_NOT_ANSWER_VIEW, so a new holder counts as not an answer
	 * until something sets this field.
	 */
	public int isAnswerView;
	public ImageViewRounded writerImg;
	public View reportDownIcon;
	public TextView writerInitial;
	public TextView askedByTxt;
	public TextView answerCountTxt;
	public TextView downvoteCountTxt;
	public ImageView downvoteTxt;
	public TextView questionTxt;
	public TextView timeTxt;
	public ImageView voteTxt;
	public TextView voteCountTxt;
	public View giveAnswerLayout;
	public TextView answerTxt;
	public View shareLayout;
	public View isNewImageView;
	public View voteLayout;
	public View downVoteLayout;
	public ImageView postedFromImageView;
	public View questionInfoLayout;
	public View installBtn;
	public ImageView snapImageView;
	public ImageView adIcon;
	public View sponsoredTxt;
	public View adRatingBarLayout;
	public View adLoadingProgressBar;
	public View questionCompleteLayout;
}
