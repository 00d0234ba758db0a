/*
 * Checks each course home's side menu and the leaderboard against the stub server. The first test
 * signs a user into groups 3719 and 4120 and reads both homes' menus through the library. The
 * second test builds points from real actions by two new users, then reads the weekly and monthly
 * pages. The private helpers read list rows through the adapters and take the intent that each tap
 * starts.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gradestack.android.gkhindi.R;
import com.zenrono.android.discuss.DiscussionActivity;
import com.zenrono.android.discuss.LeaderboardActivity;
import com.zenrono.android.discuss.WriterProfileActivity;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.bookstore.registration.DrawerContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Each course home's side menu; the weekly and monthly leaderboard, from what writers do. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void eachCourseHomeShowsItsMenuAndLeaders() {
		// The user is subscribed to 3719 and 4120, so the library lists two courses.
		LibraryTest.signIn("home", 4120);
		DrawerContainerActivity library = LibraryTest.open(2).get();
		assertEquals(Arrays.asList("Tenses", "Vocabulary", "Discussion", "Starter Kit", "Vikram Rao", "Full Leaderboard"),
				rows(menu(course(library, 1), 6), android.R.id.text1));
		Activity home = course(library, 0);
		// The first course has four categories and three leaders, so at least ten rows, and the
		// last row is Full Leaderboard.
		ListView menu = menu(home, 10);
		List<String> rows = rows(menu, android.R.id.text1);
		assertEquals(Arrays.asList("History", "Geography", "Polity", "Current Affairs", "Discussion", "Starter Kit",
				"Asha Verma", "Rohit Singh", "Meena Das"), rows.subList(0, 9));
		assertEquals("Full Leaderboard", rows.get(rows.size() - 1));
		// Row 1 is Geography, which opens its content link.
		assertEquals("http://content.example/course/3719/geography.html", tap(home, menu, 1).getStringExtra("link"));
		Intent discussion = tap(home, menu, 4);
		assertEquals(DiscussionActivity.class.getName(), discussion.getComponent().getClassName());
		// Row 4 is Discussion. Its headers keep list order, so index 2 is Polity with group "3".
		TransferDiscussTO polity = ((List<TransferDiscussTO>) discussion.getSerializableExtra("listOfHeaders")).get(2);
		assertEquals("Polity 3", polity.getName() + " " + polity.getGroupId());
		assertEquals(StarterKitActivity.class.getName(), tap(home, menu, 5).getComponent().getClassName());
		assertEquals(LeaderboardActivity.class.getName(), tap(home, menu, rows.size() - 1).getComponent().getClassName());
		// Position 7 is the second leader, Rohit Singh: rows 0 to 3 are categories, 4 is
		// Discussion, 5 is Starter Kit and 6 to 8 are leaders.
		menu.performItemClick(null, 7, 7);
		assertEquals("Rohit Singh", writer(home, WriterProfileActivity.class).getName());
	}

	@Test
	public void leaderboardShowsThePointsThatWritersEarn() {
		String question = "Which fort stands in the sea off Malvan? " + System.nanoTime();
		// Tara asks a question, and Dev upvotes it and answers it. Each of them is then expected
		// to have 3 points.
		Screens.signUp("Tara Joshi", false);
		DiscussionTest.ask(Screens.start(DiscussionTest.discussionOfSignedInUser()), question);
		Screens.signUp("Dev Mehta", false);
		Activity discussion = Screens.start(DiscussionTest.discussionOfSignedInUser());
		DiscussionTest.row(discussion, question).findViewById(R.id.voteLayout).performClick();
		Screens.waitFor(() -> DiscussionTest.stored(question).optInt("upVoteCount") == 1);
		DiscussionTest.answer(DiscussionTest.answers(discussion, question), "Sindhudurg.");

		Activity board;
		ViewPager pager;
		synchronized (Screens.server()) { // the server answers once the user has turned to Monthly
			board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
			pager = (ViewPager) board.findViewById(R.id.leaderboardPager);
			pager.setCurrentItem(1);
		}
		// Child 0 of the pager is the weekly page and child 1 is the monthly page.
		View weekly = pager.getChildAt(0), monthly = pager.getChildAt(1);
		ListView weeklyList = (ListView) weekly.findViewById(R.id.leaderboardListView);
		ListView monthlyList = (ListView) monthly.findViewById(R.id.leaderboardListView);
		// Both lists count as loaded once Dev Mehta, the newest scorer, shows on each.
		Screens.waitFor(() -> rows(weeklyList, R.id.leaderboardNameTxt).contains("Dev Mehta")
				&& rows(monthlyList, R.id.leaderboardNameTxt).contains("Dev Mehta"));
		assertEquals("3 points this week", points(weeklyList, "Tara Joshi"));
		assertEquals("3 points this week", points(weeklyList, "Dev Mehta"));
		assertEquals("3 points this month", points(monthlyList, "Tara Joshi"));
		// The three seeded leaders head the weekly list, ahead of the new users.
		assertEquals(Arrays.asList("Asha Verma", "Rohit Singh", "Meena Das"), rows(weeklyList, R.id.leaderboardNameTxt).subList(0, 3));
		assertEquals(Arrays.asList("420 points this month", "260 points this month"),
				rows(monthlyList, R.id.leaderboardPointsTxt).subList(0, 2));
		// Asha Verma must appear just once in the monthly list.
		assertEquals(1, Collections.frequency(rows(monthlyList, R.id.leaderboardNameTxt), "Asha Verma"));
		// The second top slot shows no initial, and tapping it opens Meena Das's profile.
		assertEquals(View.GONE, monthly.findViewById(R.id.userInitial2).getVisibility());
		monthly.findViewById(R.id.user2).performClick();
		assertEquals("Meena Das", writer(board, WriterProfileActivity.class).getName());
		// Position 3 of the monthly list is Vikram Rao.
		monthlyList.performItemClick(null, 3, 3);
		assertEquals("Vikram Rao", writer(board, WriterProfileActivity.class).getName());
	}

	/** Taps the course's row in My Courses and opens its home. */
	private static Activity course(DrawerContainerActivity library, int row) {
		((ListView) library.findViewById(R.id.bookLayout)).performItemClick(null, row, 0);
		return Screens.next(library);
	}

	private static ListView menu(Activity home, int rows) {
		// Waits until the side list exists and its adapter holds at least the expected number of
		// rows.
		Screens.waitFor(() -> home.findViewById(R.id.leaderboarSideListView) != null
				&& ((ListView) home.findViewById(R.id.leaderboarSideListView)).getAdapter().getCount() >= rows);
		return (ListView) home.findViewById(R.id.leaderboarSideListView);
	}

	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Each row is built fresh from the adapter, so rows that are off screen are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return texts;
	}

	/** The points shown on the writer's row. */
	private static String points(ListView list, String name) {
		// Names and points are read in the same row order, so the name's index picks out its
		// points.
		return rows(list, R.id.leaderboardPointsTxt).get(rows(list, R.id.leaderboardNameTxt).indexOf(name));
	}

	private static Intent tap(Activity home, ListView menu, int row) {
		// Clicks the view the adapter builds for the row, then returns the intent that the click
		// started.
		menu.getAdapter().getView(row, null, menu).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static WriterTO writer(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the intent targets the expected screen, then returns its writerTO extra.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (WriterTO) intent.getSerializableExtra("writerTO");
	}
}
