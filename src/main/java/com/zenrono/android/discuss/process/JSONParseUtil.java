/*
 * Turns one server JSON object into a DiscussQuestionTO or a DiscussAnswerTO by copying each key
 * into the matching setter. The question list, answer list and post tasks all parse through these
 * two methods, so a key renamed on the server needs changing only here.
 */
package com.zenrono.android.discuss.process;

import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's question and answer objects. The id is required; every other key may be
 * missing.
 */
public class JSONParseUtil {

	public static DiscussQuestionTO parseSingleQuestionData(JSONObject jsonObject) throws JSONException {
		DiscussQuestionTO questionTO = new DiscussQuestionTO();
		// getInt throws JSONException when questionId is missing or not numeric, and the exception
		// goes to the caller. The opt calls below fall back to an empty string, 0 or false
		// instead.
		questionTO.setQuestionId(jsonObject.getInt("questionId"));
		questionTO.setName(jsonObject.optString("name"));
		questionTO.setUserId(jsonObject.optString("userId"));
		questionTO.setProfileImg(jsonObject.optString("profileImg"));
		questionTO.setAskedBy(jsonObject.optString("askedBy"));
		questionTO.setQuestionTxt(jsonObject.optString("questionTxt"));
		questionTO.setImpAnswerTxt(jsonObject.optString("impAnswerTxt"));
		questionTO.setAnswerCount(jsonObject.optInt("answerCount"));
		questionTO.setUpVoteCount(jsonObject.optInt("upVoteCount"));
		questionTO.setDownVoteCount(jsonObject.optInt("downVoteCount"));
		questionTO.setUpVoted(jsonObject.optBoolean("upVoted"));
		questionTO.setDownVoted(jsonObject.optBoolean("downVoted"));
		questionTO.setShowTime(jsonObject.optString("showTime"));
		questionTO.setQuestionCreationDateShow(jsonObject.optString("questionCreationDate"));
		questionTO.setPostedFrom(jsonObject.optString("postedFrom"));
		questionTO.setShareSubject(jsonObject.optString("shareSubject"));
		questionTO.setShareText(jsonObject.optString("shareText"));
		questionTO.setUserFollowing(jsonObject.optBoolean("userFollowing"));
		return questionTO;
	}

	public static DiscussAnswerTO parseSingleAnswerData(JSONObject jsonObject) throws JSONException {
		DiscussAnswerTO answerTO = new DiscussAnswerTO();
		// Unlike questionId, answerId is read as a string. DiscussAnswerTO's equality and hashing
		// depend on it, so this getString keeps every parsed answer comparable.
		answerTO.setAnswerId(jsonObject.getString("answerId"));
		answerTO.setAnswerTxt(jsonObject.optString("answerTxt"));
		answerTO.setName(jsonObject.optString("name"));
		answerTO.setUserId(jsonObject.optString("userId"));
		answerTO.setProfileImg(jsonObject.optString("profileImg"));
		answerTO.setShowTime(jsonObject.optString("showTime"));
		answerTO.setModifiedtime(jsonObject.optString("modifiedtime"));
		answerTO.setUpVoteCount(jsonObject.optInt("upVoteCount"));
		answerTO.setDownVoteCount(jsonObject.optInt("downVoteCount"));
		answerTO.setUpVoted(jsonObject.optBoolean("upVoted"));
		answerTO.setDownVoted(jsonObject.optBoolean("downVoted"));
		return answerTO;
	}
}
