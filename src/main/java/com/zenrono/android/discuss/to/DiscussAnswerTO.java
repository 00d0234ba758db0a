/*
 * Holds one answer's fields as parsed by JSONParseUtil, plus the display flag showNew. Identity
 * rests on answerId alone: equals and hashCode use it. Through DiscussQuestionAnswerTO,
 * GetUsersAnswersTask relies on this to find an answer it already holds and update its votes.
 */
package com.zenrono.android.discuss.to;

import com.zenrono.android.inmobi.NativeAdUnit;

/**
 * One answer. Two answers are equal when their ids are. Ads are not rebuilt, so no answer is an ad
 * and adUnit stays null.
 */
public class DiscussAnswerTO {
	private boolean ad;
	private NativeAdUnit adUnit;
	private String answerId;
	private String answerTxt;
	private String name;
	private String userId;
	private String profileImg;
	private String showTime;
	/**
	 * Copied onto an existing answer, together with the four vote fields, when a refetch matches
	 * it.
	 */
	private String modifiedtime;
	private int upVoteCount;
	private int downVoteCount;
	private boolean upVoted;
	private boolean downVoted;
	/**
	 * Set by GetUsersAnswersTask for answers that arrive on a refresh of a list that was not
	 * empty; otherwise it defaults to false.
	 */
	private boolean showNew;

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getAnswerTxt() {
		return answerTxt;
	}

	public void setAnswerTxt(String answerTxt) {
		this.answerTxt = answerTxt;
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

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getModifiedtime() {
		return modifiedtime;
	}

	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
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

	@Override
	public boolean equals(Object o) {
		// answerId must be set before an answer is compared or hashed; parseSingleAnswerData
		// always sets it through getString.
		return o instanceof DiscussAnswerTO && answerId.equals(((DiscussAnswerTO) o).answerId);
	}

	@Override
	public int hashCode() {
		return answerId.hashCode();
	}
}
