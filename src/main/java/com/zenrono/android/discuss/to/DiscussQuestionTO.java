/*
 * Holds one question's fields, filled by JSONParseUtil.parseSingleQuestionData from the server's
 * JSON. It is Serializable, so it can be written out with Java serialization. Unlike
 * DiscussAnswerTO, it defines no equals or hashCode, so two instances compare by identity even
 * when their questionId matches.
 */
package com.zenrono.android.discuss.to;

import com.zenrono.android.inmobi.NativeAdUnit;

import java.io.Serializable;

/**
 * One question as the lists show it. Ads are not rebuilt, so no question is an ad and adUnit stays
 * null.
 */
public class DiscussQuestionTO implements Serializable {
	/**
	 * Fixed at 1. Changing it makes copies serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	private boolean ad;
	/**
	 * transient keeps the ad object out of serialization, so after deserializing, adUnit is null.
	 */
	private transient NativeAdUnit adUnit;
	/**
	 * An int here, read with getInt; answers use a String id instead.
	 */
	private int questionId;
	private String name;
	private String userId;
	private String profileImg;
	private String askedBy;
	private String questionTxt;
	private String impAnswerTxt;
	/**
	 * Counts default to 0 when the key is absent, because the parser reads them with optInt.
	 */
	private int answerCount;
	private int upVoteCount;
	private int downVoteCount;
	private boolean upVoted;
	private boolean downVoted;
	/**
	 * Both times are kept as the server's strings; nothing here parses or formats them.
	 */
	private String showTime;
	private String questionCreationDateShow;
	private String postedFrom;
	private String shareSubject;
	private String shareText;
	private boolean userFollowing;
	/**
	 * Never filled from JSON; it stays false until some caller sets it.
	 */
	private boolean showNew;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProfileImg() {
		return profileImg;
	}

	public void setProfileImg(String profileImg) {
		this.profileImg = profileImg;
	}

	public String getAskedBy() {
		return askedBy;
	}

	public void setAskedBy(String askedBy) {
		this.askedBy = askedBy;
	}

	public String getQuestionTxt() {
		return questionTxt;
	}

	public void setQuestionTxt(String questionTxt) {
		this.questionTxt = questionTxt;
	}

	public String getImpAnswerTxt() {
		return impAnswerTxt;
	}

	public void setImpAnswerTxt(String impAnswerTxt) {
		this.impAnswerTxt = impAnswerTxt;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public int getUpVoteCount() {
		return upVoteCount;
	}

	public void setUpVoteCount(int upVoteCount) {
		this.upVoteCount = upVoteCount;
	}

	public int getDownVoteCount() {
		return downVoteCount;
	}

	public void setDownVoteCount(int downVoteCount) {
		this.downVoteCount = downVoteCount;
	}

	public boolean isUpVoted() {
		return upVoted;
	}

	public void setUpVoted(boolean upVoted) {
		this.upVoted = upVoted;
	}

	public boolean isDownVoted() {
		return downVoted;
	}

	public void setDownVoted(boolean downVoted) {
		this.downVoted = downVoted;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getQuestionCreationDateShow() {
		return questionCreationDateShow;
	}

	public void setQuestionCreationDateShow(String questionCreationDateShow) {
		this.questionCreationDateShow = questionCreationDateShow;
	}

	public String getPostedFrom() {
		return postedFrom;
	}

	public void setPostedFrom(String postedFrom) {
		this.postedFrom = postedFrom;
	}

	public String getShareSubject() {
		return shareSubject;
	}

	public void setShareSubject(String shareSubject) {
		this.shareSubject = shareSubject;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public boolean isUserFollowing() {
		return userFollowing;
	}

	public void setUserFollowing(boolean userFollowing) {
		this.userFollowing = userFollowing;
	}

	public boolean isShowNew() {
		return showNew;
	}

	public void setShowNew(boolean showNew) {
		this.showNew = showNew;
	}

	public boolean isAd() {
		return ad;
	}

	public NativeAdUnit getAdUnit() {
		return adUnit;
	}
}
