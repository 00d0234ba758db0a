package com.zenrono.android.discuss.adapter;

/**
 * Sizes of the row's action icons (px) and action texts (inches) for the current screen.
 */
public class QuestionInfoSize {
	private int addAnswerIconSize;
	private float addAnswerTxtSize;

	public int getAddAnswerIconSize() {
		return addAnswerIconSize;
	}

	public void setAddAnswerIconSize(int addAnswerIconSize) {
		this.addAnswerIconSize = addAnswerIconSize;
	}

	public float getAddAnswerTxtSize() {
		return addAnswerTxtSize;
	}

	public void setAddAnswerTxtSize(float addAnswerTxtSize) {
		this.addAnswerTxtSize = addAnswerTxtSize;
	}
}
