/*
 * Robolectric tests for the discussion writer screens: another writer's read-only profile, the
 * signed-in user's own profile with its edits, notification switch, logout and picture crop, and
 * the per-writer question and answer lists with paging and pull-to-refresh. State lives on the
 * stub CourseServer from Screens.server(), whose users map is read by email to get ids and saved
 * profile fields. post sends questions and answers straight to the API, so the lists have rows
 * before and after they open. Each list has two rows beyond its content rows, so every count check
 * adds two.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.discuss.AnswerListActivity;
import com.zenrono.android.discuss.UserAnswerListActivity;
import com.zenrono.android.discuss.UserQuestionsListActivity;
import com.zenrono.android.discuss.WriterProfileActivity;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.stub.CourseServer;

import eu.janmuller.android.simplecropimage.CropImage;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Writer profiles, the own profile's edits and picture, and a writer's questions and answers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void profileShowsAWriterAndSavesOwnEditsOnLeaving() {
		CourseServer.User asha = Screens.server().users.get("asha.verma@example.com");
		// Another writer's profile shows the server's counts and bio, with the name field disabled
		// and logout hidden.
		Activity other = open(writer(asha.userId, "Asha Verma")).get();
		assertTrue(Screens.texts(other).containsAll(Arrays.asList("Asha Verma", "SCHOLAR", "420 POINTS", "3 QUESTIONS",
				"2 ANSWERS", "History teacher from Jaipur.")));
		assertFalse(other.findViewById(R.id.writerNameTxt).isEnabled());
		assertEquals(View.GONE, other.findViewById(R.id.logoutTxt).getVisibility());

		String email = Screens.signUp("kiran", false);
		CourseServer.User user = Screens.server().users.get(email);
		ActivityController<WriterProfileActivity> own = open(writer(user.userId, "kiran"));
		// The own profile shows the stored login name of the user just signed up.
		assertEquals("kiran", LoginTask.getBookStoreUserLoginData(own.get()).getName());
		((EditText) own.get().findViewById(R.id.writerNameTxt)).setText("kiran patel");
		((EditText) own.get().findViewById(R.id.aboutWriter)).setText("Learning GK every day.");
		TextView notifications = (TextView) own.get().findViewById(R.id.turnOffNotificationsTxt);
		// Turning notifications off asks for confirmation. After the positive button the label
		// flips and the registration is cleared.
		notifications.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "Turn On Notifications".equals(notifications.getText().toString()));
		assertFalse(LoginLibUtils.isUserRegisteredForNotification(own.get()));
		// Edits are saved only when the screen is torn down. The server then holds the name
		// title-cased, "kiran patel" becoming "Kiran Patel".
		own.pause().stop().destroy();
		Screens.waitFor(() -> "Kiran Patel".equals(user.name));
		assertEquals("Learning GK every day.", user.profile.optString("aboutMe"));

		// Opened with an empty name, the profile still shows the saved name and bio from the
		// server.
		Activity again = open(writer(user.userId, "")).get();
		assertTrue(Screens.texts(again).containsAll(Arrays.asList("Kiran Patel", "Learning GK every day.")));
		// Logout empties the stored user name and starts the package's launcher activity.
		again.findViewById(R.id.logoutTxt).performClick();
		assertEquals("", LoginTask.getBookStoreUserLoginData(again).getUserName());
		assertEquals(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(again.getPackageName())
				.getComponent(), shadowOf(again).getNextStartedActivity().getComponent());
	}

	@Test
	public void pickedPictureIsCroppedAndServedBack() throws Exception {
		String email = Screens.signUp("Kiran", false);
		Activity own = open(writer(Screens.server().users.get(email).userId, "Kiran")).get();
		File picked = new File(own.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A 60 by 40 PNG in the cache directory stands for the picked gallery image.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		own.findViewById(R.id.writerProfileImgView).performClick();
		Intent picker = shadowOf(own).getNextStartedActivityForResult().intent;
		// Returning the file URI to the picker request makes the profile start a crop request.
		shadowOf(own).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cropIntent = shadowOf(own).getNextStartedActivityForResult().intent;
		Activity crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		// The crop screen's own result code and intent are passed back to the profile, which
		// uploads the cropped picture.
		shadowOf(own).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		CourseServer.User user = Screens.server().users.get(email);
		Screens.waitFor(() -> user.profile.has("profileImg") && LoginTask.isUserProfilePicUpload(own));
		assertEquals(user.profile.getString("profileImg"), LoginTask.getBookStoreUserLoginData(own).getProfilePicPath());
		Bitmap served = BitmapFactory.decodeStream(
				new URL("http://www.learning-site.example/" + user.profile.getString("profileImg")).openStream());
		// The served picture is square, 40 by 40, cut from the 60 by 40 source.
		assertEquals(40, served.getWidth());
		assertEquals(40, served.getHeight());
	}

	@Test
	public void writersQuestionsArePagedRefreshedAndEarnPoints() {
		String email = Screens.signUp("Kiran", false);
		// Eleven questions fill one page of ten plus one older row, and a twelfth is posted after
		// the list opens.
		for (int i = 1; i <= 11; i++)
			post("postQuestion", "questionTxt", "Question number " + i + " about rivers?");
		ListView list = list(UserQuestionsListActivity.class, email);
		post("postQuestion", "questionTxt", "Question number 12 about rivers?");
		assertEquals("1 New Questions", refresh(list, 12));
		// Position 1 is the first content row after the header, which is the newest question,
		// number 12.
		list.performItemClick(null, 1, 1);
		DiscussQuestionTO question = (DiscussQuestionTO) shadowOf((Activity) list.getContext()).getNextStartedActivity()
				.getSerializableExtra("question");
		assertEquals("Question number 12 about rivers?", question.getQuestionTxt());
		Activity profile = open(writer(Screens.server().users.get(email).userId, "Kiran")).get();
		// Twelve questions give 24 points, two per question in this data.
		assertTrue(Screens.texts(profile).containsAll(Arrays.asList("24 POINTS", "12 QUESTIONS")));
	}

	@Test
	public void writersAnswersArePagedAndRefreshed() {
		String email = Screens.signUp("Kiran", false);
		for (int i = 1; i <= 11; i++)
			post("postAnswer", "answerTxt", "Answer number " + i);
		ListView list = list(UserAnswerListActivity.class, email);
		post("postAnswer", "answerTxt", "Answer number 12");
		// The answer list shows the same banner text as the question list.
		assertEquals("1 New Questions", refresh(list, 12));
		list.performItemClick(null, 1, 1);
		Intent answers = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(AnswerListActivity.class.getName(), answers.getComponent().getClassName());
		// The question id is 1, the one every post sends.
		assertEquals(1, ((DiscussQuestionTO) answers.getSerializableExtra("question")).getQuestionId());
	}

	@Test
	public void aWritersFirstAnswerShowsOnPullToRefresh() {
		String email = Screens.signUp("Kiran", false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAnswerListActivity.class)
				.putExtra("writerTO", writer(Screens.server().users.get(email).userId, "Kiran"));
		Activity screen = Robolectric.buildActivity(UserAnswerListActivity.class, intent).setup().get();
		// The list is empty at first, so the wait is for the loading bar to hide rather than for
		// rows.
		Screens.waitFor(() -> screen.findViewById(R.id.loadingQuestionProgressBar).getVisibility() == View.GONE);
		post("postAnswer", "answerTxt", "Answer number 1");
		refresh((ListView) screen.findViewById(R.id.userQuestionList), 1);
	}

	/** Opens the writer's list of eleven: the first page of ten at its top, then the older one as its end comes into view. */
	private static ListView list(Class<? extends Activity> screen, String email) {
		CourseServer.User user = Screens.server().users.get(email);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("writerTO", writer(user.userId, "Kiran"));
		ListView list = (ListView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.userQuestionList);
		// Waits for the first page, ten rows plus two, and then runs pending main-looper work
		// before checking that the top is shown.
		Screens.waitFor(() -> list.getAdapter().getCount() >= 10 + 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() <= list.getHeaderViewsCount());
		// Each pass advances the looper 20 ms and selects the second-to-last row, which keeps the
		// list's end in view until the eleventh row arrives.
		Screens.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			list.setSelection(list.getAdapter().getCount() - 2);
			return list.getAdapter().getCount() == 11 + 2;
		});
		return list;
	}

	/** Pulls the list to refresh and returns the new-rows banner. */
	private static String refresh(ListView list, int rows) {
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) list.getContext()).onRefresh();
		// Waits for the rows plus two, then reads the new-rows banner from the screen.
		Screens.waitFor(() -> list.getAdapter().getCount() == rows + 2);
		return ((TextView) ((Activity) list.getContext()).findViewById(R.id.newQuestionTextView)).getText().toString();
	}

	private static void post(String verb, String textKey, String text) {
		// Every post uses app group 3719, group 1 and question 1, with the text under the given
		// key.
		List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("appGroupId", "3719"),
				new BasicNameValuePair("groupId", "1"), new BasicNameValuePair("questionId", "1"),
				new BasicNameValuePair(textKey, text));
		new LoginLibUtils().getDataFromWeb(RuntimeEnvironment.getApplication(), "http://api.example/mobile/questions/" + verb,
				params, -1, false, 1);
	}

	private static ActivityController<WriterProfileActivity> open(WriterTO writerTO) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriterProfileActivity.class).putExtra("writerTO", writerTO);
		ActivityController<WriterProfileActivity> profile = Robolectric.buildActivity(WriterProfileActivity.class, intent).setup();
		// The details layout becomes visible only once the profile has loaded, so callers get a
		// filled screen.
		Screens.waitFor(() -> profile.get().findViewById(R.id.userDetailsLayout).getVisibility() == View.VISIBLE);
		return profile;
	}

	/**
	 * Only the id and name vary. The other fields are empty strings.
	 */
	private static WriterTO writer(String userId, String name) {
		WriterTO writerTO = new WriterTO();
		writerTO.setUserId(userId);
		writerTO.setName(name);
		writerTO.setAboutMe("");
		writerTO.setGender("");
		writerTO.setProfileImg("");
		return writerTO;
	}
}
