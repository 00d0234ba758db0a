/*
 * Holds one writer's profile as plain fields, each with a getter and setter that store the value
 * as given, with no checks, so null strings or negative counts are kept unchanged. Being
 * Serializable with a fixed serialVersionUID lets a profile travel whole in an Intent extra or
 * Bundle and be read back by this class. Unset int fields read as 0 and unset strings as null.
 */
package com.zenrono.android.discuss.to;

import java.io.Serializable;

/**
 * A writer's profile: name, picture, counts, points and level (title and colour). weekPoints
 * holds the points of the leaderboard period the writer was listed for (week or month).
 */
public class WriterTO implements Serializable {
	/**
	 * Kept at 1; Java serialization compares this value when reading, so profiles written by this
	 * class read back as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String userId;
	private String profileImg;
	private String aboutMe;
	private String gender;
	private int answersCount;
	private int questionsCount;
	private int points;
	private int weekPoints;
	private String level;
	/**
	 * The level colour is stored as three separate int components with no range check; whoever
	 * draws the level combines them, and a writer whose colour was never set reads as 0, 0, 0.
	 */
	private int levelColorR;
	private int levelColorG;
	private int levelColorB;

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

	public String getAboutMe() {
		return aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getAnswersCount() {
		return answersCount;
	}

	public void setAnswersCount(int answersCount) {
		this.answersCount = answersCount;
	}

	public int getQuestionsCount() {
		return questionsCount;
	}

	public void setQuestionsCount(int questionsCount) {
		this.questionsCount = questionsCount;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getWeekPoints() {
		return weekPoints;
	}

	public void setWeekPoints(int weekPoints) {
		this.weekPoints = weekPoints;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getLevelColorR() {
		return levelColorR;
	}

	public void setLevelColorR(int levelColorR) {
		this.levelColorR = levelColorR;
	}

	public int getLevelColorG() {
		return levelColorG;
	}

	public void setLevelColorG(int levelColorG) {
		this.levelColorG = levelColorG;
	}

	public int getLevelColorB() {
		return levelColorB;
	}

	public void setLevelColorB(int levelColorB) {
		this.levelColorB = levelColorB;
	}
}
