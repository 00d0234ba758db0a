package com.zenrono.android.starterkit.to;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One quiz question with its options, the index of the right option and the user's answer (-1 while
 * unanswered); testId is the teacher test it belongs to (0 for a group's quiz).
 */
public class StarterKitQuestionTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int questionId;
	private String question;
	private ArrayList<String> options = new ArrayList<String>();
	private int answer;
	private String explanation;
	private int userAnswer = -1;
	private int testId;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public ArrayList<String> getOptions() {
		return options;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public int getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(int userAnswer) {
		this.userAnswer = userAnswer;
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public boolean isAnsweredCorrectly() {
		return userAnswer == answer;
	}
}
