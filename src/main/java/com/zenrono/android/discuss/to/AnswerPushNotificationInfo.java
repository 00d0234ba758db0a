package com.zenrono.android.discuss.to;

/**
 * What an answer notification carries: the id of the answer to show.
 */
public class AnswerPushNotificationInfo {
	private String answerId;

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}
}
