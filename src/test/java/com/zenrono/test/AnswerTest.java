/*
 * Drives the discussion screens end to end against the stub server, using DiscussionTest's finders
 * and Screens' waits, and checks results in the answers and questions that DiscussRoutes stores.
 * One test posts and votes on an answer from a single account. The other switches between an asker
 * and an answerer account, then opens the answer notification as the asker to unfollow, follow
 * again and jump to the question.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import com.zenrono.android.discuss.AnswerListActivity;
import com.zenrono.android.discuss.NotificationAnswerActivity;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.stub.DiscussRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** A question's answers, posting and voting an answer; the answer notification. */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest {

	@Test
	public void answersListedPostedAndVoted() {
		Activity discussion = Screens.start(DiscussionTest.discussion());
		// Tapping the give-answer area of a seeded question opens its answers screen with the
		// answer box already focused.
		DiscussionTest.row(discussion, "What is the best way to revise GK every day?").findViewById(R.id.giveAnswerLayout).performClick();
		Activity answers = Screens.next(discussion);
		EditText answerBox = answers.findViewById(R.id.answerEdtTxt);
		assertTrue(answerBox.hasFocus());
		DiscussionTest.row(answers, "Take the daily quiz and read its notes.");
		// The nanoTime suffix makes the text unique, so row and the stored-answer check find this
		// answer and no earlier one.
		String answer = "Revise the last week's quizzes on Sundays. " + System.nanoTime();
		answerBox.setText(answer);
		DiscussionTest.find(answers.getWindow().getDecorView(), "Post").performClick();
		// An emptied box is the sign that the post went through.
		Screens.waitFor(() -> answerBox.getText().length() == 0);
		DiscussionTest.row(answers, answer).findViewById(R.id.voteTxt).performClick();
		// The newest stored answer is taken to be the one just posted.
		JSONObject stored = DiscussRoutes.answers.get(DiscussRoutes.answers.size() - 1);
		assertEquals(answer, stored.optString("answerTxt"));
		Screens.waitFor(() -> stored.optInt("upVoteCount") == 1);
		// Two answers: the seeded one found above plus the posted one.
		assertTrue(Screens.texts(answers).contains("2 answers"));
	}

	@Test
	public void answerNotificationShowsItAndFollows() {
		String questionTxt = "Which river is called the sorrow of Bihar? " + System.nanoTime();
		Screens.register("answer-asker");
		DiscussionTest.ask(Screens.start(DiscussionTest.discussionOfSignedInUser()), questionTxt);
		Screens.register("answer-answerer");
		DiscussionTest.answer(DiscussionTest.answers(Screens.start(DiscussionTest.discussionOfSignedInUser()), questionTxt), "The Kosi.");
		// Read before switching users, while this answer is still the newest in the stub.
		String answerId = DiscussRoutes.answers.get(DiscussRoutes.answers.size() - 1).optString("answerId");

		Screens.register("answer-asker");
		String userId = LoginTask.getBookStoreUserLoginData(RuntimeEnvironment.getApplication()).getUserId();
		JSONObject question = DiscussionTest.stored(questionTxt);
		Activity answer = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NotificationAnswerActivity.class)
				.putExtra("pushNotificationJson", "{\"answerId\":" + answerId + "}"));
		Screens.waitFor(() -> Screens.texts(answer).containsAll(Arrays.asList("The Kosi.", questionTxt)));
		// UNFOLLOW is expected first, so the asker starts out following the question. The follower
		// list is matched on the quoted userId.
		tapFollowItem(answer, "UNFOLLOW");
		settled(() -> !question.optJSONArray("followers").toString().contains("\"" + userId + "\""));
		tapFollowItem(answer, "FOLLOW");
		settled(() -> question.optJSONArray("followers").toString().contains("\"" + userId + "\""));
		answer.findViewById(R.id.notificationQuestionView).performClick();
		// Tapping the question header should start AnswerListActivity carrying that same question.
		Intent opened = shadowOf(answer).getNextStartedActivity();
		assertEquals(AnswerListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(question.optInt("questionId"), ((DiscussQuestionTO) opened.getSerializableExtra("question")).getQuestionId());
	}

	/** Taps the follow item that the screen's action bar shows with the title. */
	private static void tapFollowItem(Activity activity, String title) {
		Screens.waitFor(() -> DiscussionTest.find(activity.getWindow().getDecorView(), title) != null);
		DiscussionTest.find(activity.getWindow().getDecorView(), title).performClick();
	}

	/** Waits until the server holds the state, and the app has had the server's reply. */
	private static void settled(BooleanSupplier serverState) {
		// The wait needs both the server's state and an idle AsyncTask pool, so a reply still in
		// flight is not missed.
		Screens.waitFor(() -> serverState.getAsBoolean() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// A further wait on a true condition gives the reply's main-thread work its turn before
		// the caller goes on.
		Screens.waitFor(() -> true);
	}
}
