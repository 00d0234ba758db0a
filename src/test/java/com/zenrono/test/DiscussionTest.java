/*
 * Tests the discussion screens and supplies helpers that the other discussion tests share. These
 * include intent builders for the course home's discussion launch, a view finder by exact text,
 * and row and screen navigation. ask, answer and stored act through the UI and then read
 * DiscussRoutes' stub lists. Each UI step is followed by a Screens wait on a visible or
 * server-side result, since the app works through background tasks.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrono.android.discuss.AskQuestionActivity;
import com.zenrono.android.discuss.DiscussionActivity;
import com.zenrono.android.discuss.popup.DiscussLimitExceedPopup;
import com.zenrono.android.discuss.popup.FBSharePopup;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.stub.DiscussRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The discussion tabs, asking a question (and its limit), voting, reporting, sharing. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

	/** Signs this device's user in for the course and gives the discussion intent the course home makes. */
	static Intent discussion() {
		Screens.register("discuss");
		return discussionOfSignedInUser();
	}

	/** The discussion intent that the course home makes, for the user signed in now. */
	static Intent discussionOfSignedInUser() {
		Application app = RuntimeEnvironment.getApplication();
		// The discussion works under course group 3719, which is set before the intent is built.
		LoginLibUtils.setGroupId(3719, app);
		ArrayList<TransferDiscussTO> headers = new ArrayList<TransferDiscussTO>();
		for (String name : Arrays.asList("History", "Geography", "Polity", "Current Affairs")) {
			TransferDiscussTO header = new TransferDiscussTO();
			header.setName(name);
			// Group ids follow list position, taken before the add: History gets "1" and Current
			// Affairs gets "4".
			header.setGroupId("" + (headers.size() + 1));
			headers.add(header);
		}
		return new Intent(app, DiscussionActivity.class).putExtra("listOfHeaders", headers);
	}

	/** The visible view showing the text, or null. */
	static View find(View view, String text) {
		// A hidden view hides its whole subtree, so a match inside it is never returned.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Matches the full text exactly. The search is depth first, and the first match wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		// The instanceof check in the loop condition ends the loop at once for views that are not
		// groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The list row showing the text. */
	static View row(Activity activity, String text) {
		Screens.waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
		View view = find(activity.getWindow().getDecorView(), text);
		// Climbs from the text view up to the ListView's child, so the text has to sit inside a
		// ListView row.
		while (!(view.getParent() instanceof ListView))
			view = (View) view.getParent();
		return view;
	}

	/** Asks the question from the discussion's menu, in its first category, and waits for the server to hold it. */
	static void ask(Activity discussion, String question) {
		shadowOf(discussion).clickMenuItem(R.id.askQuestion);
		Activity ask = Screens.next(discussion);
		((EditText) ask.findViewById(R.id.questionEdtTxt)).setText(question);
		ask.findViewById(R.id.postQuestionBtn).performClick();
		// Waits for both the share popup and the stub's copy of the question, so callers can read
		// it back with stored.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FBSharePopup && stored(question) != null);
	}

	/** Taps the question's row and returns the answers screen that it opens. */
	static Activity answers(Activity discussion, String question) {
		View row = row(discussion, question);
		ListView list = (ListView) row.getParent();
		// Clicks through the list so that its item click listener runs with the row's real
		// position.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Activity answers = Screens.next(discussion);
		// Checks that the answers screen was handed this question.
		assertEquals(question, ((DiscussQuestionTO) answers.getIntent().getSerializableExtra("question")).getQuestionTxt());
		return answers;
	}

	/** Types the answer on the answers screen and posts it. */
	static void answer(Activity answers, String answer) {
		EditText answerBox = answers.findViewById(R.id.answerEdtTxt);
		answerBox.setText(answer);
		find(answers.getWindow().getDecorView(), "Post").performClick();
		Screens.waitFor(() -> answerBox.getText().length() == 0);
	}

	static JSONObject stored(String questionTxt) {
		// A linear scan by exact question text. The first match wins, and null means the stub has
		// no such question.
		for (JSONObject question : DiscussRoutes.questions) {
			if (question.optString("questionTxt").equals(questionTxt))
				return question;
		}
		return null;
	}

	@Test
	public void tabsListTheirQuestionsPagedOnScroll() {
		Activity discussion = Screens.start(discussion());
		row(discussion, "What is the best way to revise GK every day?");
		assertTrue(Screens.texts(discussion).containsAll(Arrays.asList("Unanswered", "All Questions", "Featured", "History", "Current Affairs")));
		find(discussion.getWindow().getDecorView(), "All Questions").performClick();
		ViewPager pager = discussion.findViewById(R.id.discussionPager);
		// A one-slot array, so the lambda can store the list it finds.
		ListView[] all = new ListView[1];
		Screens.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Any pager page with at least 11 rows is taken as the loaded All Questions list.
				if (((ListView) pager.getChildAt(i)).getCount() >= 11)
					all[0] = (ListView) pager.getChildAt(i);
			}
			return all[0] != null;
		});
		ListView allQuestions = all[0];
		// Scrolling to the second-to-last row should fetch the next page, lifting the count to 13
		// or more.
		allQuestions.setSelection(allQuestions.getCount() - 2);
		Screens.waitFor(() -> allQuestions.getCount() >= 13);
	}

	@Test
	public void askedQuestionGoesToItsCategoryTab() {
		// A controller lets the test pause and resume the discussion around the ask screen, as
		// happens on a device.
		ActivityController<DiscussionActivity> controller = Robolectric.buildActivity(DiscussionActivity.class, discussion()).setup();
		DiscussionActivity discussion = controller.get();
		shadowOf(discussion).clickMenuItem(R.id.askQuestion);
		Activity ask = Screens.next(discussion);
		controller.pause();
		((Spinner) ask.findViewById(R.id.questionCategorySpnr)).setSelection(1);
		EditText text = ask.findViewById(R.id.questionEdtTxt);
		// Text this short is refused with a toast.
		text.setText("Too short");
		ask.findViewById(R.id.postQuestionBtn).performClick();
		assertEquals("Please type your question.", ShadowToast.getTextOfLatestToast());
		String question = "Which dynasty built the Konark sun temple? " + System.nanoTime();
		text.setText(question);
		ask.findViewById(R.id.postQuestionBtn).performClick();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FBSharePopup);
		assertEquals("1", stored(question).optString("groupId"));
		// Never ask again should finish the ask screen and turn Facebook sharing off.
		ShadowDialog.getLatestDialog().findViewById(R.id.neverAskAgain).performClick();
		Screens.waitFor(ask::isFinishing);
		assertFalse(FBSharePopup.isShareOnFbEnabled(ask));
		// Hands the ask screen's result back to the discussion manually, then resumes the
		// discussion.
		shadowOf(discussion).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
		controller.resume();
		find(discussion.getWindow().getDecorView(), "History").performClick();
		row(discussion, question);
	}

	@Test
	public void fourthQuestionInAnHourOffersTheReminderThatOpensAskQuestion() throws Exception {
		Activity discussion = Screens.start(discussion());
		// Three questions in a row fill the hourly limit, so the fourth one gets the limit popup.
		for (int i = 1; i <= 3; i++)
			ask(discussion, "Question " + i + " on the Mughal emperors? " + System.nanoTime());
		shadowOf(discussion).clickMenuItem(R.id.askQuestion);
		Activity ask = Screens.next(discussion);
		String question = "Who built the Qutub Minar in Delhi? " + System.nanoTime();
		((EditText) ask.findViewById(R.id.questionEdtTxt)).setText(question);
		ask.findViewById(R.id.postQuestionBtn).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DiscussLimitExceedPopup);
		// Accepting the reminder leaves the question unposted.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
		Screens.waitFor(() -> true);
		assertEquals(null, stored(question));

		// Firing the alarms should raise the "Ask Question!" notification. Tapping it passes
		// through two screens to the course home, which then opens the ask screen.
		NotificationTest.fireAlarms();
		Activity home = Screens.next(Screens.next(NotificationTest.tap(NotificationTest.notification("Ask Question!").contentIntent)));
		Activity reminded = Screens.next(home);
		assertTrue(reminded instanceof AskQuestionActivity);
		Spinner categories = reminded.findViewById(R.id.questionCategorySpnr);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < categories.getCount(); i++)
			names.add(categories.getItemAtPosition(i));
		// The ask screen lists General before the four course categories.
		assertEquals(Arrays.asList("General", "History", "Geography", "Polity", "Current Affairs"), names);
	}

	@Test
	public void votesReportsAndSharesAQuestion() throws Exception {
		Activity discussion = Screens.start(discussion());
		String question = "Which is the longest river that flows entirely within India?";
		JSONObject stored = stored(question);
		// Vote counts are checked relative to this stored starting value.
		int up = stored.getInt("upVoteCount");
		String userId = LoginTask.getBookStoreUserLoginData(discussion).getUserId();
		View row = row(discussion, question);
		row.findViewById(R.id.voteLayout).performClick();
		Screens.waitFor(() -> stored.optInt("upVoteCount") == up + 1);
		row.findViewById(R.id.downVoteLayout).performClick();
		// A downvote moves the user's vote: the up count returns to its start and the down count
		// reaches 1.
		Screens.waitFor(() -> stored.optInt("upVoteCount") == up && stored.optInt("downVoteCount") == 1);
		assertEquals("1", ((TextView) row.findViewById(R.id.downvoteCountTxt)).getText().toString());
		row.findViewById(R.id.reportDownIcon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The report is confirmed through the dialog, then looked for in the stored reports by the
		// quoted userId.
		Screens.waitFor(() -> stored.optJSONArray("reports").toString().contains("\"" + userId + "\""));
		row.findViewById(R.id.shareLayout).performClick();
		// Sharing starts a chooser, and the real share intent is its EXTRA_INTENT.
		Intent share = shadowOf(discussion).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/How-to-prepare-for-exam-/2-wqsq"));
	}
}
