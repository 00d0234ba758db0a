/*
 * Holds one challenge between two players as a serializable value: the group, both names and
 * picture paths, the receiver's profile link, each player's total score, the currentTester marker
 * and a status. Each field is read and written through plain accessors with no checks, so callers
 * keep the fields consistent with one another. A new instance starts PENDING with both scores at
 * zero and currentTester at 0.
 */
package com.zenrono.android.starterkit.to;

import java.io.Serializable;

/**
 * A challenge between two players of one group. A profile picture path containing "facebook" is a
 * full URL; any other path is relative to the site. currentTester is 0 while only the challenger
 * has played.
 */
public class ChallengeTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only two states, and no method in this class moves a challenge from PENDING to COMPLETED.
	 */
	public enum ChallengeStatus {
		PENDING, COMPLETED
	}

	private String groupId;
	private String challengerName;
	private String challengerProfilePic;
	private String receiverName;
	private String receiverProfilePic;
	private String receiverProfileUri;
	private int currentTester;
	/**
	 * Defaults to PENDING, so a challenge built field by field without setStatus is still open;
	 * setStatus accepts null, after which getStatus returns null.
	 */
	private ChallengeStatus status = ChallengeStatus.PENDING;
	/**
	 * Totals for the whole challenge, separate from the per-question running scores carried by
	 * ChallengeQuestionTO.
	 */
	private int challengerScore;
	private int receiverScore;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getChallengerName() {
		return challengerName;
	}

	public void setChallengerName(String challengerName) {
		this.challengerName = challengerName;
	}

	public String getChallengerProfilePic() {
		return challengerProfilePic;
	}

	public void setChallengerProfilePic(String challengerProfilePic) {
		this.challengerProfilePic = challengerProfilePic;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverProfilePic() {
		return receiverProfilePic;
	}

	public void setReceiverProfilePic(String receiverProfilePic) {
		this.receiverProfilePic = receiverProfilePic;
	}

	public String getReceiverProfileUri() {
		return receiverProfileUri;
	}

	public void setReceiverProfileUri(String receiverProfileUri) {
		this.receiverProfileUri = receiverProfileUri;
	}

	public int getCurrentTester() {
		return currentTester;
	}

	public void setCurrentTester(int currentTester) {
		this.currentTester = currentTester;
	}

	public ChallengeStatus getStatus() {
		return status;
	}

	public void setStatus(ChallengeStatus status) {
		this.status = status;
	}

	public int getChallengerScore() {
		return challengerScore;
	}

	public void setChallengerScore(int challengerScore) {
		this.challengerScore = challengerScore;
	}

	public int getReceiverScore() {
		return receiverScore;
	}

	public void setReceiverScore(int receiverScore) {
		this.receiverScore = receiverScore;
	}
}
