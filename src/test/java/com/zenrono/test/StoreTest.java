package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.bookstore.to.StoreCategoryTO;
import com.zenrono.bookstore.AboutCourseActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.util.GetCategoryCourses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The store side of DrawerContainerActivity. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/** Opens the store from the drawer and waits for its first page. */
	private static ListView openStore(DrawerContainerActivity library) {
		library.mDrawerList.performItemClick(null, DrawerContainerActivity.DISCOVER_KEY, 0);
		ListView store = (ListView) library.findViewById(R.id.allBookLayout);
		Screens.waitFor(() -> store.getVisibility() == View.VISIBLE && store.getCount() >= 8);
		return store;
	}

	/** Signs up from the launcher and picks a first category: the library opens on the store. */
	private static ActivityController<DrawerContainerActivity> signUpToStore(String email) {
		Activity categories = SignInTest.submit(SignInTest.fromIntro(R.id.signupBtn), "Asha", email, "secret");
		ListView list = (ListView) categories.findViewById(R.id.categoryListView);
		Screens.waitFor(() -> list.getAdapter() != null);
		list.getChildAt(1).performClick();
		shadowOf(categories).clickMenuItem(R.id.doneSelectingCategory);
		return Robolectric.buildActivity(DrawerContainerActivity.class, shadowOf(categories).getNextStartedActivity()).setup();
	}

	/** The line shown under the course's name in the open list. */
	private static String detail(DrawerContainerActivity library, String course) {
		List<String> texts = Screens.texts(library);
		return texts.get(texts.indexOf(course) + 1);
	}

	@Test
	public void storePagesOpenACourseToSubscribe() {
		String userName = UUID.randomUUID() + "@mail.example";
		ActivityController<DrawerContainerActivity> controller = signUpToStore(userName);
		DrawerContainerActivity library = controller.get();
		Screens.waitFor(() -> "Subscribed".equals(detail(library, "GK Hindi Quiz")));
		ListView store = openStore(library);
		store.setSelection(store.getCount() - 1);
		Screens.waitFor(() -> store.getCount() >= 13);
		store.performItemClick(null, 10, 0);
		Intent about = shadowOf(library).getNextStartedActivity();
		assertEquals("Bank PO Reasoning", ((LibraryBook) about.getSerializableExtra("libraryBook")).getName());
		assertFalse(about.getBooleanExtra("isSubscribed", true));
		Activity aboutCourse = Screens.start(about);
		assertTrue(Screens.texts(aboutCourse).containsAll(Arrays.asList("Bank PO Reasoning", "Puzzles, seating and syllogisms.")));
		DiscussionTest.find(aboutCourse.getWindow().getDecorView(), "Subscribe").performClick();
		Screens.waitFor(() -> Screens.server().users.get(userName).groups.contains(4127));
		store.setSelection(10);
		Screens.waitFor(() -> "Subscribed".equals(detail(library, "Bank PO Reasoning")));
		controller.pause().resume();
		library.mDrawerList.performItemClick(null, DrawerContainerActivity.MY_LIBRARY_KEY, 0);
		ListView books = (ListView) library.findViewById(R.id.bookLayout);
		Screens.waitFor(() -> books.getAdapter().getCount() == 3);
		assertTrue(Screens.texts(library).contains("Bank PO Reasoning"));
	}

	@Test
	public void categoryTreeDrillsDownAndListsALeafsCourses() {
		DrawerContainerActivity library = signUpToStore(UUID.randomUUID() + "@mail.example").get();
		View categoriesButton = DiscussionTest.find(library.getWindow().getDecorView(), "Categories");
		assertNotNull(categoriesButton);
		GetCategoryCourses.courseData.clear();
		categoriesButton.performClick();
		ViewGroup drawer = (ViewGroup) library.findViewById(R.id.rightDrawerRelativeLayout);
		ListView categories = (ListView) drawer.findViewById(R.id.rightDrawerList);
		Screens.waitFor(() -> categories.getCount() == 5);
		assertEquals(Arrays.asList("All Courses", "General Knowledge", "Languages", "Exams", "Computers"), names(categories));
		categories.performItemClick(null, 2, 0);
		assertEquals(2, drawer.getChildCount());
		View languages = drawer.getChildAt(1);
		assertEquals("Languages", ((TextView) languages.findViewById(R.id.categoryTxt)).getText());
		assertEquals(Arrays.asList("English", "Hindi"), names((ListView) languages.findViewById(R.id.rightDrawerList)));
		languages.findViewById(R.id.categoryTxtLayout).performClick();
		endSlide(languages);
		assertEquals(1, drawer.getChildCount());
		categories.performItemClick(null, 3, 0);
		ListView exams = (ListView) drawer.getChildAt(1).findViewById(R.id.rightDrawerList);
		assertEquals(Arrays.asList("Banking", "SSC", "Railways"), names(exams));
		exams.performItemClick(null, 2, 0);
		ListView courses = (ListView) library.findViewById(R.id.categoryCoursesLayout);
		Screens.waitFor(() -> courses.getVisibility() == View.VISIBLE && courses.getCount() == 2);
		assertTrue(Screens.texts(library).contains("Railway Group D Science"));
		library.mDrawerList.performItemClick(null, DrawerContainerActivity.MY_LIBRARY_KEY, 0);
		assertEquals(View.INVISIBLE, categoriesButton.getVisibility());
	}

	@Test
	public void searchListsMatchesOrToastsNone() {
		LibraryTest.signIn("store-search");
		DrawerContainerActivity library = LibraryTest.open(1).get();
		EditText query = openSearch(library);
		query.setText("english");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) library.findViewById(R.id.searchResultBooksListView);
		Screens.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getCount() == 2);
		assertTrue(Screens.texts(library).containsAll(Arrays.asList("English Grammar", "English Vocabulary Builder")));
		results.performItemClick(null, 0, 0);
		Intent about = shadowOf(library).getNextStartedActivity();
		assertEquals(AboutCourseActivity.class.getName(), about.getComponent().getClassName());
		assertFalse(about.getBooleanExtra("isSubscribed", true));
		query.setText("astronomy");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.waitFor(() -> "No matching courses found.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptySearchQueryToasts() {
		LibraryTest.signIn("store-search-empty");
		EditText query = openSearch(LibraryTest.open(1).get());
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter search query.", ShadowToast.getTextOfLatestToast());
	}

	private static List<String> names(ListView categories) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < categories.getCount(); i++)
			names.add(((StoreCategoryTO) categories.getItemAtPosition(i)).getName());
		return names;
	}

	/** Runs the view's slide to its end, as the frames of a screen would. */
	private static void endSlide(View view) {
		view.getAnimation().getTransformation(0, new Transformation());
		view.getAnimation().getTransformation(1000, new Transformation());
	}

	private static EditText openSearch(DrawerContainerActivity library) {
		openStore(library).findViewWithTag(1001).performClick();
		assertFalse(library.getSupportActionBar().isShowing());
		return (EditText) library.findViewById(R.id.storeEdtView);
	}
}
