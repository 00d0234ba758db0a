/*
 * Drives sign-in and sign-up through the app's own screens. fromIntro walks from
 * BookSplashActivity to the store intro and taps a button to reach a form. fill types the name,
 * email and password and taps the submit button, after which submit waits for the next activity
 * and toastAfterSubmit waits for a toast. Existing accounts are made with Screens.signUp and then
 * signed out, so the forms sign in as known server users. Results are checked on the screens, in
 * stored login data, and in the server's users map, whose course groups the tests poll with
 * waitFor.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gradestack.android.gkhindi.R;
import com.zenrono.bookstore.BookSplashActivity;
import com.zenrono.bookstore.FirstTimeCategorySelectionActivity;
import com.zenrono.bookstore.GSGetStartedSignupActivity;
import com.zenrono.bookstore.GSSignupActivity;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.registration.GSBookStoreSignupActivity;
import com.zenrono.bookstore.to.FirstTimeStoreCateogry;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.UUID;

/** Sign-in and sign-up from the store intro, the intro pager, the email step and the first categories. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void signInSubscribesAndOpensCategorySelection() {
		// The account is created and signed out first, so this sign-in is for an existing user.
		String email = signUp();
		Activity form = fromIntro(R.id.signInBtn);
		// The sign-in form hides the name field, so an empty name is submitted below.
		assertEquals(View.GONE, form.findViewById(R.id.nameEdtTxtLayout).getVisibility());
		Activity categories = submit(form, "", email, "secret");
		assertTrue(categories instanceof FirstTimeCategorySelectionActivity);
		// The stored login's user name is the email itself.
		assertEquals(email, LoginTask.getBookStoreUserLoginData(categories).getUserName());
		// Course subscription to group 3719 shows up on the server after the categories screen
		// opens, so it is polled.
		Screens.waitFor(() -> Screens.server().users.get(email).groups.contains(3719));
	}

	@Test
	public void signInErrorsShowToasts() {
		String email = signUp();
		Activity form = fromIntro(R.id.signInBtn);
		// Each case reads the toast from a fresh reset: empty email, then empty password, then a
		// wrong password.
		assertEquals("Please enter your email-id.", toastAfterSubmit(form, "", "", "secret"));
		assertEquals("Please enter password.", toastAfterSubmit(form, "", email, ""));
		assertEquals("Incorrect password. Please try again.", toastAfterSubmit(form, "", email, "wrong"));
	}

	@Test
	public void signUpMakesTheAccount() {
		// A random address keeps this sign-up from colliding with accounts made by other tests.
		String email = UUID.randomUUID() + "@mail.example";
		Activity categories = submit(fromIntro(R.id.signupBtn), "Asha", email, "secret");
		assertTrue(categories instanceof FirstTimeCategorySelectionActivity);
		// The name typed on the form is stored on the server account.
		assertEquals("Asha", Screens.server().users.get(email).name);
		Screens.waitFor(() -> Screens.server().users.get(email).groups.contains(3719));
	}

	@Test
	public void signUpWithTakenAddressShowsServerMessage() {
		String email = signUp();
		// Signing up with an address already in use shows the server's message as a toast.
		assertEquals("This email-id is already registered. Please sign in.",
				toastAfterSubmit(fromIntro(R.id.signupBtn), "Asha", email, "other"));
	}

	@Test
	public void forgotPasswordAsksTheServer() {
		String email = signUp();
		// Opens the form directly with loginType 0 and the email extra, skipping the intro.
		Activity form = Screens.start(new Intent(RuntimeEnvironment.getApplication(), GSBookStoreSignupActivity.class)
				.putExtra("loginType", 0).putExtra("email", email));
		EditText address = (EditText) form.findViewById(R.id.usernameEdtTxt);
		address.setText("unknown-" + email);
		form.findViewById(R.id.forgotPasswordBtn).performClick();
		// An unknown address only shows a toast, and no dialog appears.
		Screens.waitFor(() -> "No account found for this email-id.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		address.setText(email);
		form.findViewById(R.id.forgotPasswordBtn).performClick();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// A known address gets a dialog naming it, and the server marks the profile with
		// passwordReset.
		assertEquals("An email has been sent to " + email + ". Please reset your password.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(Screens.server().users.get(email).profile.optBoolean("passwordReset"));
	}

	@Test
	public void facebookSignInMakesTheUser() {
		// This button goes straight to the categories screen without any form.
		Activity categories = fromIntro(R.id.signupWithFacebook);
		assertTrue(categories instanceof FirstTimeCategorySelectionActivity);
		String userName = LoginTask.getBookStoreUserLoginData(categories).getUserName();
		// The user made this way gets a user name with the fixed prefix checked here.
		assertTrue(userName.startsWith("facebook-"));
		Screens.waitFor(() -> Screens.server().users.get(userName).groups.contains(3719));
	}

	@Test
	public void introPagerEmailStepOpensLoginOrSignUp() {
		String email = signUp();
		Activity pager = Robolectric.buildActivity(GSSignupActivity.class).setup().get();
		ViewPager intro = (ViewPager) pager.findViewById(R.id.gsIntroPager);
		// The intro pager has four pages, and Get Started jumps to the last one, index 3.
		assertEquals(4, intro.getAdapter().getCount());
		pager.findViewById(R.id.getStartedTxt).performClick();
		Screens.waitFor(() -> pager.findViewById(R.id.emailEdtTxt) != null);
		assertEquals(3, intro.getCurrentItem());
		// On the email page the page dots are hidden.
		assertEquals(View.GONE, pager.findViewById(R.id.dotView1).getVisibility());
		// An address that already has an account opens the form with loginType 0 (sign in); a new
		// one gets 1 (sign up).
		assertEquals(0, emailStep(pager, email).getIntent().getIntExtra("loginType", -1));
		assertEquals(1, emailStep(pager, "new-" + email).getIntent().getIntExtra("loginType", -1));
		((EditText) pager.findViewById(R.id.emailEdtTxt)).setText("");
		// An empty email is refused with a toast before anything else happens.
		pager.findViewById(R.id.contineButton).performClick();
		assertEquals("Please enter your email-id.", ShadowToast.getTextOfLatestToast());
		// With no active network, Continue shows a toast, and the test waits for the button to be
		// visible before checking it.
		shadowOf((ConnectivityManager) pager.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) pager.findViewById(R.id.emailEdtTxt)).setText("other-" + email);
		pager.findViewById(R.id.contineButton).performClick();
		Screens.waitFor(() -> pager.findViewById(R.id.contineButton).getVisibility() == View.VISIBLE);
		assertEquals("Network not found. Please connect to internet.", ShadowToast.getTextOfLatestToast());
		// Offline, no form may open; earlier forms were already taken off the started-activity
		// queue by Screens.next.
		assertEquals(null, shadowOf(pager).getNextStartedActivity());
	}

	@Test
	public void getStartedEmailStepSignsUpToTheCourse() {
		Screens.server();
		String email = UUID.randomUUID() + "@mail.example";
		Activity step = Robolectric.buildActivity(GSGetStartedSignupActivity.class).setup().get();
		// From this screen a new address leads to the sign-up form, loginType 1.
		Activity form = emailStep(step, email);
		assertEquals(1, form.getIntent().getIntExtra("loginType", -1));
		assertTrue(submit(form, "Asha", email, "secret") instanceof FirstTimeCategorySelectionActivity);
		Screens.waitFor(() -> Screens.server().users.get(email).groups.contains(3719));
	}

	@Test
	public void categoriesFromServerThenLibrary() {
		Screens.server();
		Activity activity = Robolectric.buildActivity(FirstTimeCategorySelectionActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.categoryListView);
		Screens.waitFor(() -> list.getAdapter() != null);
		// The first category comes from the server, and the list is also cached to
		// firstTimeCategories.txt on external storage.
		assertEquals("General Knowledge", ((FirstTimeStoreCateogry) list.getAdapter().getItem(0)).getName());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName()
				+ "/firstTimeCategories.txt").exists());
		shadowOf(activity).clickMenuItem(R.id.doneSelectingCategory);
		// Pressing Done with nothing chosen only shows a toast and starts nothing.
		assertEquals("Please select atleast 1 category.", ShadowToast.getTextOfLatestToast());
		// Tapping row 1 selects a category, after which Done opens the library with
		// categorySelected set and the preference storing "11".
		list.getChildAt(1).performClick();
		shadowOf(activity).clickMenuItem(R.id.doneSelectingCategory);
		Intent library = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrawerContainerActivity.class.getName(), library.getComponent().getClassName());
		assertTrue(library.getBooleanExtra("categorySelected", false));
		assertEquals("11", LoginLibUtils.getPrefs(activity).getString("categorySelected", ""));
	}

	private static String signUp() {
		// Signs out after creating the account, so the device starts the test with no user.
		return Screens.signUp("Kiran", true);
	}

	/** From the launcher to the store intro, then the tapped button's form. */
	static Activity fromIntro(int button) {
		Screens.server();
		// The splash screen starts the intro by itself, so next waits for it instead of tapping
		// anything.
		Activity intro = Screens.next(Robolectric.buildActivity(BookSplashActivity.class).setup().get());
		intro.findViewById(button).performClick();
		return Screens.next(intro);
	}

	private static void fill(Activity form, String name, String email, String password) {
		((EditText) form.findViewById(R.id.nameEdtTxt)).setText(name);
		((EditText) form.findViewById(R.id.usernameEdtTxt)).setText(email);
		((EditText) form.findViewById(R.id.passwordEditText)).setText(password);
		// The same button id submits the form in both sign-in and sign-up modes, and the name is
		// typed even when its field is hidden.
		form.findViewById(R.id.signupBtn).performClick();
	}

	static Activity submit(Activity form, String name, String email, String password) {
		fill(form, name, email, password);
		return Screens.next(form);
	}

	private static String toastAfterSubmit(Activity form, String name, String email, String password) {
		// Resetting first means the wait can only be met by a toast from this submit, not by one
		// left over from an earlier case.
		ShadowToast.reset();
		fill(form, name, email, password);
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types the email and taps Continue; returns the form that opens. */
	private static Activity emailStep(Activity activity, String email) {
		((EditText) activity.findViewById(R.id.emailEdtTxt)).setText(email);
		activity.findViewById(R.id.contineButton).performClick();
		Activity form = Screens.next(activity);
		// Both the sign-in and sign-up paths of the email step open this same form class, told
		// apart by its loginType extra.
		assertTrue(form instanceof GSBookStoreSignupActivity);
		return form;
	}
}
