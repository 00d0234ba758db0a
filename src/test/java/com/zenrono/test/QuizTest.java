/*
 * Exercises the starter-kit quiz under Robolectric by starting StarterKitActivity with a JSON
 * payload in its pushNotificationJson extra and answering through the answer helper. That helper
 * reads each expected question and answer index from StarterKitRoutes.data and waits for the
 * matching question before tapping. Each test then follows the chain of started activities with
 * Screens.next, or starts one directly, and checks the result, submit, challenge-solution and
 * payment screens. Static state read after the app acts, such as StarterKitRoutes.submissions and
 * the AlarmManager shadow, only holds once the preceding taps and waits have finished.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.activity.ChallengeSolutionsActivity;
import com.zenrono.android.starterkit.activity.ResultActivity;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.android.starterkit.activity.StarterKitChallengeActivity;
import com.zenrono.android.starterkit.activity.TeacherTestSubmitActivity;
import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.bookstore.BookSplashActivity;
import com.zenrono.bookstore.payment.LimitExceedPopup;
import com.zenrono.bookstore.payment.PaymentDialog;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.reader.pushnotifications.StarterKitNotificationAlarm;
import com.zenrono.stub.StarterKitRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The starter-kit quiz, teacher tests, challenges and the free daily limit. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	@Test
	public void threeMissesKeepTheQuizGoingTheFourthEndsIt() throws Exception {
		// Each test registers under its own device id, so the server sees a separate user for it.
		Screens.register("quiz-misses");
		Activity quiz = startQuiz("{\"groupId\":\"3719\"}");
		// The quit prompt is opened and then declined with its negative button, so the rest of the
		// test also checks that declining leaves the quiz running.
		quiz.findViewById(R.id.quitText).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to quit the quiz?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Questions are read in the same order the quiz shows them; if the order differed, answer
		// would time out waiting for the expected question text.
		JSONArray questions = StarterKitRoutes.data.getJSONObject("groups").getJSONArray("3719");
		answer(quiz, questions.getJSONObject(0), true);
		// One right answer followed by three misses must not end the quiz; the fourth miss, on the
		// fifth question, is what finishes it.
		for (int i = 1; i <= 3; i++)
			answer(quiz, questions.getJSONObject(i), false);
		assertFalse(quiz.isFinishing());
		answer(quiz, questions.getJSONObject(4), false);
		Activity result = Screens.next(quiz);
		assertTrue(result instanceof ResultActivity);
		// The group holds six questions but only five were answered, and one of those was right,
		// hence "1 of 6".
		assertTrue(Screens.texts(result).contains("You got 1 of 6 right."));
		// One "Your answer" entry is expected per answered question: 1 right plus 4 wrong gives 5,
		// and the unanswered sixth adds none.
		assertEquals(5, Screens.texts(result).stream().filter(text -> text.contains("\nYour answer: ")).count());
	}

	@Test
	public void teacherTestIsSentToTheServer() throws Exception {
		String userName = Screens.register("quiz-teacher");
		// A testId in the payload makes this a teacher test, so its questions come from tests/501
		// rather than from the group list.
		Activity quiz = startQuiz("{\"testId\":501,\"groupId\":\"3719\"}");
		JSONArray questions = StarterKitRoutes.data.getJSONObject("tests").getJSONObject("501").getJSONArray("questions");
		// With i != 1 the answers go right, wrong, right, giving the score of 2 checked below.
		for (int i = 0; i < 3; i++)
			answer(quiz, questions.getJSONObject(i), i != 1);
		Activity submit = Screens.next(quiz);
		assertTrue(submit instanceof TeacherTestSubmitActivity);
		// Submission runs in the background, so the test waits for the confirmation text instead
		// of reading the screen at once.
		Screens.waitFor(() -> Screens.texts(submit).contains("Your test has been submitted. You got 2 of 3 right."));
		// The last recorded submission is the one this test just posted.
		JSONObject submission = StarterKitRoutes.submissions.get(StarterKitRoutes.submissions.size() - 1);
		assertEquals(userName + " 501 2", submission.getString("userName") + " " + submission.getString("testId")
				+ " " + submission.getInt("score"));
	}

	/**
	 * Plays a challenge by answering every question wrongly, then opens the solutions screen and
	 * checks that both players' running scores follow the pager page.
	 */
	@Test
	public void challengeIsPlayedAndItsSolutionsShowBothScores() throws Exception {
		Screens.register("quiz-challenge");
		ChallengeTO challenge = new ChallengeTO();
		challenge.setGroupId("3719");
		challenge.setChallengerName("Asha");
		challenge.setReceiverName("Ravi");
		// Screens.start hands the activity a parcelled copy of the intent, so the later changes to
		// challenge only reach the second screen.
		Activity play = Screens.start(new Intent(RuntimeEnvironment.getApplication(), StarterKitChallengeActivity.class)
				.putExtra("challengeTO", challenge));
		assertTrue(Screens.texts(play).containsAll(java.util.Arrays.asList("Asha", "Ravi")));
		JSONArray questions = StarterKitRoutes.data.getJSONObject("groups").getJSONArray("3719");
		// isFinishing stays false before every answer and turns true only after the last one, so
		// the screen closes itself exactly after the final question.
		for (int i = 0; i < questions.length(); i++) {
			assertFalse(play.isFinishing());
			answer(play, questions.getJSONObject(i), false);
		}
		assertTrue(play.isFinishing());

		challenge.setCurrentTester(1);
		challenge.setStatus(ChallengeTO.ChallengeStatus.COMPLETED);
		ArrayList<ChallengeQuestionTO> solved = new ArrayList<ChallengeQuestionTO>();
		// Builds two solved questions with cumulative scores: the challenger is right on both (1,
		// then 2), while the receiver misses the first and gets the second (0, then 1).
		for (int i = 0; i < 2; i++) {
			ChallengeQuestionTO questionTO = new ChallengeQuestionTO();
			questionTO.setQuestion(questions.getJSONObject(i).getString("question"));
			questionTO.getOptions().add(questions.getJSONObject(i).getJSONArray("options").getString(0));
			questionTO.setChallengerAnsweredCorrectly(true);
			questionTO.setChallengerScoreUptoQuestion(i + 1);
			questionTO.setReceiverAnsweredCorrectly(i == 1);
			questionTO.setReceiverScoreUptoQuestion(i);
			solved.add(questionTO);
		}
		Activity solutions = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ChallengeSolutionsActivity.class)
				.putExtra("challengeTO", challenge).putExtra("questionList", solved).putExtra("currentItem", 0));
		TextView challengerScore = (TextView) solutions.findViewById(R.id.challengerTxtScoreView);
		TextView receiverScore = (TextView) solutions.findViewById(R.id.receiverScoreTxtView);
		// Page 0 must show the first question's running scores, "1 0".
		assertEquals("1 0", challengerScore.getText() + " " + receiverScore.getText());
		((ViewPager) solutions.findViewById(R.id.questionExplanationPager)).setCurrentItem(1);
		// After moving to page 1 the same views must show "2 1", the second question's running
		// scores.
		assertEquals("2 1", challengerScore.getText() + " " + receiverScore.getText());
		assertTrue(Screens.texts(solutions).contains(solved.get(1).getQuestion()));
	}

	@Test
	public void usedUpFreeQuizArmsTheReminderAndOffersPayment() throws Exception {
		// The new account is not signed out, so the quizzes below run as a logged-in user.
		Screens.signUp("Kiran", false);
		ViewGroup options = (ViewGroup) startQuiz("{\"groupId\":\"4120\"}").findViewById(R.id.starterOptionsLayout);
		// Options appearing means the first quiz of group 4120 loaded, and no reminder alarm is
		// set yet.
		Screens.waitFor(() -> options.getChildCount() > 0);
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

		// Starting the same group a second time must bring up the limit popup instead of a quiz.
		startQuiz("{\"groupId\":\"4120\"}");
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LimitExceedPopup);
		// Unwraps the scheduled alarm's PendingIntent to its saved intent to check that it targets
		// StarterKitNotificationAlarm.
		assertEquals(StarterKitNotificationAlarm.class.getName(), shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm()
				.operation).getSavedIntent().getComponent().getClassName());
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
		Dialog payment = ShadowDialog.getLatestDialog();
		assertTrue(payment instanceof PaymentDialog);
		ViewPager products = (ViewPager) payment.findViewById(R.id.productViewPager);
		// Waits for the payment products to load, expecting exactly one.
		Screens.waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 1);

		// Firing the alarm posts the reminder notification; its content intent opens the library,
		// which then starts the quiz with the original payload.
		NotificationTest.fireAlarms();
		Activity library = NotificationTest.firstScreen(NotificationTest.notification("Today's Free Practice Quiz!").contentIntent);
		assertTrue(library instanceof DrawerContainerActivity);
		Activity quiz = Screens.next(library);
		assertTrue(quiz instanceof StarterKitActivity);
		assertEquals("{\"groupId\":\"4120\"}", quiz.getIntent().getStringExtra("pushNotificationJson"));
		// A later launch from the splash screen reaches a screen that, unlike the notification
		// path, starts no further activity.
		Activity again = Screens.next(Robolectric.buildActivity(BookSplashActivity.class).setup().get());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/**
	 * Uses the same pushNotificationJson extra that the notification path delivers, as the
	 * assertion on that extra checks.
	 */
	private static Activity startQuiz(String payload) {
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), StarterKitActivity.class)
				.putExtra("pushNotificationJson", payload));
	}

	/** Waits for the question on screen and taps its right option or the one after it. */
	private static void answer(Activity quiz, JSONObject question, boolean right) throws Exception {
		TextView questionTxtView = (TextView) quiz.findViewById(R.id.starterQuestionTxtView);
		ViewGroup options = (ViewGroup) quiz.findViewById(R.id.starterOptionsLayout);
		// optString yields "" when the field is missing, so such a question would never match and
		// the wait would time out.
		Screens.waitFor(() -> question.optString("question").equals(questionTxtView.getText().toString()));
		int answer = question.getInt("answer");
		// A wrong answer taps the next option and wraps around: with answer 3 and four options,
		// (3+1)%4 picks option 0, which keeps the index in range.
		options.getChildAt(right ? answer : (answer + 1) % options.getChildCount()).performClick();
	}
}
