/*
 * Extends the quiz question with one challenge's per-player results: whether the challenger and
 * the receiver each got it right, and each one's running score through it. Every field is a plain
 * value set by the caller, and nothing here derives these values from the inherited answer fields.
 */
package com.zenrono.android.starterkit.to;

/**
 * A challenge question with how each player did on it and their scores up to it.
 */
public class ChallengeQuestionTO extends StarterKitQuestionTO {

	private static final long serialVersionUID = 1L;

	private int challengerScoreUptoQuestion;
	private int receiverScoreUptoQuestion;
	/**
	 * Kept apart from the inherited isAnsweredCorrectly, which compares only the single user
	 * answer a question holds, so both players' results can travel on one question.
	 */
	private boolean challengerAnsweredCorrectly;
	private boolean receiverAnsweredCorrectly;

	public int getChallengerScoreUptoQuestion() {
		return challengerScoreUptoQuestion;
	}

	public void setChallengerScoreUptoQuestion(int challengerScoreUptoQuestion) {
		this.challengerScoreUptoQuestion = challengerScoreUptoQuestion;
	}

	public int getReceiverScoreUptoQuestion() {
		return receiverScoreUptoQuestion;
	}

	public void setReceiverScoreUptoQuestion(int receiverScoreUptoQuestion) {
		this.receiverScoreUptoQuestion = receiverScoreUptoQuestion;
	}

	public boolean isChallengerAnsweredCorrectly() {
		return challengerAnsweredCorrectly;
	}

	public void setChallengerAnsweredCorrectly(boolean challengerAnsweredCorrectly) {
		this.challengerAnsweredCorrectly = challengerAnsweredCorrectly;
	}

	public boolean isReceiverAnsweredCorrectly() {
		return receiverAnsweredCorrectly;
	}

	public void setReceiverAnsweredCorrectly(boolean receiverAnsweredCorrectly) {
		this.receiverAnsweredCorrectly = receiverAnsweredCorrectly;
	}
}
