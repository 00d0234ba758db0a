package com.zenrono.android.discuss.to;

/**
 * One row of a writer's answers: the question and the writer's answer to it. Two rows are equal
 * when their answers are.
 */
public class DiscussQuestionAnswerTO {
	private DiscussQuestionTO discussQuestionTO;
	private DiscussAnswerTO discussAnswerTO;

	public DiscussQuestionTO getDiscussQuestionTO() {
		return discussQuestionTO;
	}

	public void setDiscussQuestionTO(DiscussQuestionTO discussQuestionTO) {
		this.discussQuestionTO = discussQuestionTO;
	}

	public DiscussAnswerTO getDiscussAnswerTO() {
		return discussAnswerTO;
	}

	public void setDiscussAnswerTO(DiscussAnswerTO discussAnswerTO) {
		this.discussAnswerTO = discussAnswerTO;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DiscussQuestionAnswerTO
				&& discussAnswerTO.equals(((DiscussQuestionAnswerTO) o).discussAnswerTO);
	}

	@Override
	public int hashCode() {
		return discussAnswerTO.hashCode();
	}
}
