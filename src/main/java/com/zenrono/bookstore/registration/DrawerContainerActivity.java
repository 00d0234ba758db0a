/*
 * Hosts the signed-in user's three main screens: the course library, the store and the profile.
 * The left drawer switches between them and the right drawer browses store categories. onCreate
 * builds every view and starts background loads of the library, the store and the category tree.
 * selectItem then shows one of four content lists (library, full store, one category's courses,
 * profile) and sets the flags that the back button, onResume and the try-again button read. The
 * AsyncTask subclasses do their parsing off the UI thread. Their onPostExecute or taskCompleted
 * callbacks merge results into the shared lists userLibraryBooks, allBooks and
 * currentDisplayedCategoryBooks on the UI thread and refresh the adapters.
 */
package com.zenrono.bookstore.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nineoldandroids.view.ViewHelper;
import com.zenrono.android.bookstore.to.StoreCategoryTO;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.common.WriterProfileUtils;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.inmobi.NativeAdUnit;
import com.zenrono.android.setupnotification.SetUpNotificationUtil;
import com.zenrono.bookstore.AboutCourseActivity;
import com.zenrono.bookstore.GSSignupActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.adapter.BookLayoutAdapter;
import com.zenrono.bookstore.adapter.DrawerListAdapter;
import com.zenrono.bookstore.adapter.StoreCategoryAdapter;
import com.zenrono.bookstore.dialog.SendFeedbackDialog;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.util.BookStoreUtils;
import com.zenrono.bookstore.util.GetCategoryCourses;
import com.zenrono.bookstore.util.GetCatergoyTask;
import com.zenrono.bookstore.util.LibraryCourseParserUtil;
import com.zenrono.bookstore.util.SubscribeUserToCourseUtil;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.hack.interfaces.ClassInitializeHandler;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.login.ProjectMetaDataTask;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.loginlibrary.util.MixpanelUtil;
import com.zenrono.loginlibrary.util.UploadImageToServer;
import com.onelearncommonlibrary.customs.ApplicationOnItemClickListener;

import de.timroes.android.listview.EnhancedListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for the drawer screens. Most state lives in fields that inner tasks and listeners read
 * back, so the order of calls in onCreate matters.
 */
public class DrawerContainerActivity extends SherlockActivity
{

	/**
	 * The library reload started by onResume or by the try-again button. It is kept in a field so
	 * onPause can cancel it while it is still pending or running.
	 */
	LoadLibraryData resumeLoadLibraryTask;
	/**
	 * The user's library list. The adapter draws one extra trailing row after the books, the "add
	 * course" row, whose position equals userLibraryBooks.size().
	 */
	EnhancedListView bookLayout;
	ListView allBooksLayout;
	ListView categoryCoursesLayout;
	private DrawerLayout mDrawerLayout;
	private ClassInitializeHandler classInitializeHandler;
	private RelativeLayout drawerRelativeLayout;
	public ListView mDrawerList;
	private DrawerListAdapter drawerListAdapter;
	/**
	 * The drawer key of the section now on screen. selectItem writes it, and loaders read it to
	 * decide whether their spinner and try-again views belong to the visible screen.
	 */
	private int selectedNavigationItemIndex;
	private WriterTO writerTO;
	private TextView titleTxt;

	private WriterProfileUtils profileUtils;

	private BookLayoutAdapter allBooksAdapter;

	/**
	 * These keys are drawer row positions and also indexes into mDrawerTitles. SETTINGS_KEY only
	 * has a row position, which the drawer click listener ignores.
	 */
	public static final int MY_PROFILE_KEY = 0;
	public static final int MY_LIBRARY_KEY = 1;
	public static final int DISCOVER_KEY = 2;
	public static final int SETTINGS_KEY = 3;

	/**
	 * Store courses, with each loaded page appended in arrival order. After the first page this
	 * same list object is handed to the store adapter, so later appends appear once
	 * notifyDataSetChanged is called.
	 */
	private List<LibraryBook> allBooks = new ArrayList<LibraryBook>();

	/**
	 * Books of the category now shown in categoryCoursesLayout. setCourses clears the list and
	 * setCoursesLocally fills it from cached course data.
	 */
	private List<LibraryBook> currentDisplayedCategoryBooks = new ArrayList<LibraryBook>();

	/**
	 * Set when the user opened the store from the library's "add course" row. onBackPressed then
	 * returns to the library, and selectItem clears it on arriving there.
	 */
	public boolean addStarted = false;
	/**
	 * Result of the latest background library parse. doInBackground writes it and onPostExecute
	 * merges it into userLibraryBooks.
	 */
	private ArrayList<LibraryBook> libraryBooks = new ArrayList<LibraryBook>();

	/**
	 * Ensures the first library load triggers exactly one store load. Later library reloads leave
	 * the store alone.
	 */
	private boolean discoverLoadingStarted = false;
	/**
	 * The list behind the library adapter. Swipe-dismiss, undo and the merge in LoadLibraryData
	 * all edit it in place, and contains and indexOf on it decide whether a store book counts as
	 * subscribed.
	 */
	private ArrayList<LibraryBook> userLibraryBooks = new ArrayList<LibraryBook>();
	/**
	 * True between onPause and the next onResume, so the first onResume after onCreate does not
	 * start a second library load.
	 */
	private boolean pauseFlag = false;
	private boolean openDrawer;

	private int previousSelectedNavigationItemIndex = 0;

	private RelativeLayout actionBarLayout;

	private View notificationIcon;

	private SetUpNotificationUtil setUpNotificationUtil;

	private View indicator;

	private View searchStoreLayout;
	private View userProfileCompleteLayout;
	private View myLibraryCompleteLayout;
	private View getCourseTryAgainLayout;

	/**
	 * Next view id for a category panel. It goes up by one for every panel, root included, so each
	 * panel added to the right drawer gets its own id.
	 */
	private int listId = 1212;

	private RelativeLayout rightDrawerRelativeLayout;

	private ArrayList<StoreCategoryTO> storeCategoryList = new ArrayList<StoreCategoryTO>();
	private StoreCategoryAdapter storeCategoryAdapter;
	private View categoryProgressLoadingBar;
	private View categoryBackIcon;
	/**
	 * Category id of the displayed category, or -1 when none is shown. Results from
	 * setCoursesLocally only land while this still matches the id they were fetched for.
	 */
	private int currentDisplayedCategoryKey = 0;
	private StoreCategoryTO currentDisplayedCategory = null;
	private BookLayoutAdapter categoryBookAdapter;
	private View openCatregoriesView;
	private View sendFeedBackLayout;
	private View couponCodeLayout;
	/**
	 * A boxed Boolean. setActivity sets it to false before onCreate unboxes it in the || below and
	 * in the if checks.
	 */
	private Boolean openDiscoverFlag;
	private View libraryLoadingProgressBar;

	private BookLayoutAdapter userBooksAdapter;

	/**
	 * One parser instance reused for every store page load.
	 */
	private LibraryCourseParserUtil discoverlibraryCourseParserUtil;

	private View writerProfileLayout;

	private View swipeHelpView;

	private UserLoginData userLoginData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_library_container);
		myLibraryCompleteLayout = findViewById(R.id.myLibraryCompleteLayout);
		userProfileCompleteLayout = findViewById(R.id.userProfileCompleteLayout);
		getCourseTryAgainLayout = findViewById(R.id.getCourseTryAgainLayout);
		getCourseTryAgainLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (LoginLibUtils.isConnected(DrawerContainerActivity.this))
				{
					loadCurrentListViewData();
				}
				else
				{
					LoginLibUtils.showToastInCenter(DrawerContainerActivity.this, "Please connect to internet");
				}

			}

		});
		// This must run before the openDiscoverFlag check below, because it sets that Boolean to
		// false. Unboxing a null there would throw. It also creates the library views and starts
		// the first library load.
		setActivity();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerRelativeLayout = (RelativeLayout) findViewById(R.id.drawerRelativeLayout);
		rightDrawerRelativeLayout = (RelativeLayout) findViewById(R.id.rightDrawerRelativeLayout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the
		// drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		// The count is only logged.
		int userCoursesCount = LoginLibUtils.getUserCoursesCount(getApplicationContext());
		LoginLibUtils.log("useroursescount", userCoursesCount + "s");

		// This one-time flag is cleared as soon as it is read, so only this launch opens straight
		// into the store.
		if (CommonPushNotificationActivity.getSubscribeNotification(this))
		{
			CommonPushNotificationActivity.putSubscribeNotification(this, false);
			openDiscoverFlag = true;
		}

		try
		{

			// A categorySelected extra also opens the store; without it the flag set above stays. A
			// missing extras bundle throws, and the catch keeps the earlier value.
			openDiscoverFlag = openDiscoverFlag || getIntent().getExtras().getBoolean("categorySelected");
		}
		catch (RuntimeException e)
		{

		}

		// set up the drawer's list view with items and click listener

		drawerListAdapter = new DrawerListAdapter(this, 0, openDiscoverFlag, getUserLibraryBooks());

		mDrawerList.setAdapter((drawerListAdapter));
		mDrawerList.setSelector(R.drawable.topic_selected__background);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// One section is always selected here, which also leaves currentDisplayedCategoryKey at -1
		// before the first onResume.
		if (openDiscoverFlag)
		{
			selectItem(DrawerContainerActivity.DISCOVER_KEY);
			setListviewSelection(mDrawerList, DrawerContainerActivity.DISCOVER_KEY);
			mDrawerList.setItemChecked(DrawerContainerActivity.DISCOVER_KEY, true);
		}
		else
		{
			selectItem(DrawerContainerActivity.MY_LIBRARY_KEY);
			setListviewSelection(mDrawerList, DrawerContainerActivity.MY_LIBRARY_KEY);
			mDrawerList.setItemChecked(DrawerContainerActivity.MY_LIBRARY_KEY, true);
		}

		// Clearing this flag lets the profile branch of selectItem start a pending profile-picture
		// upload.
		UploadImageToServer.taskRunning = false;

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
		{

			@Override
			public void onDrawerStateChanged(int newState)
			{

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
				if (drawerView == drawerRelativeLayout)
				{
					// The drawer icon narrows as the left drawer opens. For example, slideOffset
					// 0.5 gives scale 0.75, and a fully open drawer gives 0.5.
					ViewHelper.setScaleX(indicator, 1 - (slideOffset / 2));

				}

				bookLayout.clearAnimation();

			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				bookLayout.setTag(false);

				// Opening either drawer closes the other one, so at most one is open at a time.
				// openDrawer does the same for taps on the action bar.
				if (drawerView == drawerRelativeLayout)
				{
					mDrawerLayout.closeDrawer(rightDrawerRelativeLayout);

				}
				else if (drawerView == rightDrawerRelativeLayout)
				{
					mDrawerLayout.closeDrawer(drawerRelativeLayout);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
			}
		});

		try
		{
			// The launcherClass extra is optional. Without it the handler stays null, the
			// exception is only logged, and every later use checks for null.
			classInitializeHandler = (ClassInitializeHandler) getIntent().getExtras().getSerializable("launcherClass");
		}
		catch (RuntimeException e)
		{
			LoginLibUtils.logException(e);

		}
		LoginLibUtils.trackEvent(this, "DrawerContainerActivity", "Launched", "", 1);
		// Registered once here and unregistered in onDestroy.
		registerSubscriptionReceivers(this);

		// The root category panel and its adapter must exist before the category task is started.
		// That task's taskCompleted fills storeCategoryList and notifies storeCategoryAdapter.
		setStoreCategoryLayout();
		setStoreCategory(false, 0, false, 1);
		setSendFeedBackLayout();
		setCouponCodeLayout();
		PushNotificationUtil.openPushNotificationInfo(this);

	}

	/**
	 * Reuses a drawer row layout for the feedback entry: it sets the row's label and icon, and a
	 * tap opens the feedback dialog.
	 */
	private void setSendFeedBackLayout()
	{
		sendFeedBackLayout = findViewById(R.id.sendFeedBackLayout);
		TextView category = (TextView) sendFeedBackLayout.findViewById(R.id.company);
		category.setText("Send Feedback");
		ImageView icon = (ImageView) sendFeedBackLayout.findViewById(R.id.image);
		icon.setImageResource(R.drawable.send_feedback_icon);
		sendFeedBackLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SendFeedbackDialog sendFeedbackDialog = new SendFeedbackDialog(DrawerContainerActivity.this);
				sendFeedbackDialog.show();

			}
		});
	}

	private void setCouponCodeLayout()
	{
		couponCodeLayout = findViewById(R.id.couponCodeLayout);
		couponCodeLayout.setVisibility(View.GONE);
	}

	/**
	 * Handler for the try-again button. In the library it starts a timed reload. In the store it
	 * reloads the chosen category's courses if that category has any, and otherwise fetches more
	 * store courses.
	 */
	private void loadCurrentListViewData()
	{
		if (selectedNavigationItemIndex == MY_LIBRARY_KEY)
		{
			resumeLoadLibraryTask = new LoadLibraryData(true);
			resumeLoadLibraryTask.execute();
		}
		else if (selectedNavigationItemIndex == DISCOVER_KEY)
		{
			if (currentDisplayedCategory != null)
			{
				ArrayList<Integer> courses = currentDisplayedCategory.getCourses();
				if (courses != null && courses.size() > 0)
				{
					mDrawerLayout.closeDrawer(rightDrawerRelativeLayout);
					setCourses(currentDisplayedCategory);
				}

			}
			else
			{
				refreshDiscoverListView(true);
			}
		}

		// The spinner is shown and try-again hidden right away. Each loader hides the spinner
		// again when it finishes on the visible screen.
		libraryLoadingProgressBar.setVisibility(View.VISIBLE);
		getCourseTryAgainLayout.setVisibility(View.INVISIBLE);

	}

	/**
	 * Runs after the list's next layout pass, so rows exist when selected. getChildAt counts only
	 * visible children, so the row found is the wanted one only while the list is scrolled to the
	 * top.
	 */
	private void setListviewSelection(final ListView list, final int pos)
	{
		list.post(new Runnable()
		{
			@Override
			public void run()
			{
				list.setSelection(pos);
				View v = list.getChildAt(pos);
				if (v != null)
				{
					v.requestFocus();
				}
			}
		});
	}

	/**
	 * Calls a static checkForNotifications(Context, ArrayList) by reflection, passing null for the
	 * list. Any failure, including the class not being on the classpath, is logged and ignored.
	 */
	private void invokeCheckForNotification()
	{
		try
		{

			Class<?> utils_util_class = Class.forName("com.zenrono.reader.utils.Utils");

			Method method = utils_util_class.getMethod("checkForNotifications", Context.class, ArrayList.class);
			method.invoke(null, this, null);
		}
		catch (Exception e)
		{
			LoginLibUtils.logException(e);
		}

	}

	/**
	 * Copies all bytes in 1024-byte chunks until read returns -1. Neither stream is closed, so the
	 * caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Builds the profile view on the first call only. Later calls find userLoginData already
	 * cached and do nothing, so the profile is not refreshed here. onResume refreshes it instead.
	 */
	private void setProfileActivity()
	{
		LoginLibUtils.log("profile", "activity");
		LoginLibUtils.trackEvent(this, "DrawerContainerActivity", "Profile Opened", "", 1);
		if (userLoginData == null)
		{

			userLoginData = LoginTask.getBookStoreUserLoginData(this);

			if (writerProfileLayout == null)
			{

				String profileImg = userLoginData.getProfilePicPath();
				String name = userLoginData.getName();
				String userId = userLoginData.getUserId();
				writerTO = new WriterTO();
				writerTO.setName(name);
				writerTO.setUserId(userId);
				writerTO.setProfileImg(profileImg);
				LoginLibUtils.log("userId", userId + "in discusss");
				LoginLibUtils.log("userId", profileImg + "in discusss");

				// Counters and text fields start empty. Only the name, user id and picture path
				// come from the stored login.
				writerTO.setAnswersCount(0);
				writerTO.setAboutMe("");
				writerTO.setGender("");
				writerTO.setPoints(0);
				writerTO.setQuestionsCount(0);

				writerProfileLayout = findViewById(R.id.writerProfileLayout);
				profileUtils = new WriterProfileUtils(writerTO, "", this, writerProfileLayout, true);
			}
			if (profileUtils != null)
			{
				profileUtils.onResume(writerTO);
			}

		}

	}

	/**
	 * Routes drawer taps into selectItem after a login check.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The settings row is ignored here. mDrawerTitles has only three entries, so index 3
			// must never reach selectItem.
			if (position != DrawerContainerActivity.SETTINGS_KEY)
			{
				UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(DrawerContainerActivity.this);
				// A stored login with a non-empty user name counts as signed in. Guests may open
				// only the store, and the other rows show the registration popup instead.
				if ((userLoginData != null && userLoginData.getUserName().length() > 0) || position == DISCOVER_KEY)
				{

					setListviewSelection(mDrawerList, position);
					mDrawerList.setItemChecked(position, true);
					if (position == DISCOVER_KEY)
					{
						LoginLibUtils.trackPageView(DrawerContainerActivity.this, "Discover Courses Screen", false);
					}
					else if (position == MY_LIBRARY_KEY)
					{
						LoginLibUtils.trackPageView(DrawerContainerActivity.this, "My Library Screen", false);

					}
					else if (position == MY_PROFILE_KEY)
					{
						LoginLibUtils.trackPageView(DrawerContainerActivity.this, "My Profile Screen Left Drawer", false);
					}

					selectItem(position);
				}
				else
				{
					BookStoreUtils.showRegistrationPopup(DrawerContainerActivity.this);
				}

			}

		}
	}

	/**
	 * The profile view's picture picking comes back here. profileUtils exists only once the
	 * profile has been opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (profileUtils != null)
		{
			profileUtils.onActivityResult(requestCode, resultCode, data, writerTO);
		}
	}

	/**
	 * Teardown runs in a fixed order: profile cleanup, detaching views, the sign-up broadcast,
	 * flushing analytics and removing the subscription receiver.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{

			// profileUtils is null when the profile was never opened. The resulting exception is
			// caught and printed.
			profileUtils.onDestroy(writerTO);
		}
		catch (RuntimeException e)
		{

			e.printStackTrace();
		}
		try
		{
			// Starts from the content root, so the whole view tree built from my_library_container
			// is detached.
			unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
		}

		catch (RuntimeException e)
		{
			LoginLibUtils.logException(e);
		}

		UserLoginData data = LoginTask.getBookStoreUserLoginData(this);
		// The CLOSE_SIGNUP broadcast goes out only for a signed-in user.
		if (data != null && data.getUserName() != null && data.getUserName().length() > 0)
		{
			Intent intent = new Intent("CLOSE_SIGNUP");
			this.sendBroadcast(intent);
		}
		MixpanelUtil.flushMixpanelEvents(this);
		if (subscriptionReceiver != null)
			unregisterReceiver(subscriptionReceiver);
	}

	/**
	 * Walks the tree depth-first, clearing each background's callback and then removing the
	 * children of each group.
	 */
	private void unbindDrawables(View view)
	{
		if (view != null)
		{
			if (view.getBackground() != null)
			{
				view.getBackground().setCallback(null);
			}
			// AdapterViews are skipped because removeAllViews is not supported on them and throws.
			if (view instanceof ViewGroup && !(view instanceof AdapterView))
			{
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				{
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * Part of onCreate, run before the drawer exists: it registers logout receivers, sets the
	 * discover flag to false, starts the spinner and builds the three content lists.
	 */
	private void setActivity()
	{
		LoginLibUtils.registerLogoutReceivers(this);
		openDiscoverFlag = false;
		setProgressBar();
		setOnBookLayout();
	}

	private void setProgressBar()
	{
		libraryLoadingProgressBar = findViewById(R.id.libraryLoadingProgressBar);
		DiscussUtils.setProgressAnimation(libraryLoadingProgressBar);
		libraryLoadingProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Back is handled in a fixed order: leave search mode, close the notification popup, undo an
	 * "add course" trip, return to the library. Only in the library does it fall through to the
	 * default, which finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		if (!getSupportActionBar().isShowing())
		{
			getSupportActionBar().show();
			if (searchStoreLayout != null)
			{
				searchStoreLayout.setVisibility(View.GONE);
			}

		}
		else if ((setUpNotificationUtil != null && setUpNotificationUtil.isCurrentStatusOfNotifcationWindow()))
		{
			setUpNotificationUtil.dismissNotificationPopup();
		}
		else if (addStarted)
		{
			libraryLoadingProgressBar.setVisibility(View.GONE);
			// The click goes through DrawerItemClickListener with position MY_LIBRARY_KEY, so the
			// login check and page tracking apply as for a real tap.
			mDrawerList.performItemClick(mDrawerList.getChildAt(0), MY_LIBRARY_KEY, 0);
			addStarted = false;
		}

		else if (selectedNavigationItemIndex != MY_LIBRARY_KEY)
		{
			selectItem(MY_LIBRARY_KEY);
		}
		else
		{
			super.onBackPressed();

		}
	}

	/**
	 * Removes the swipe help overlay from its parent DrawerLayout. It returns true only when the
	 * overlay was visible and has been removed.
	 */
	private boolean hideSwipeView()
	{
		boolean returnValue = false;
		if (swipeHelpView != null && swipeHelpView.getVisibility() == View.VISIBLE)
		{
			swipeHelpView.setVisibility(View.GONE);
			DrawerLayout tempDrawerLayout = (DrawerLayout) swipeHelpView.getParent();
			tempDrawerLayout.removeView(swipeHelpView);
			swipeHelpView = null;
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Builds the library, store and category lists and fills the library from intent extras,
	 * falling back to offline data. It then starts a network library load in every case.
	 */
	private void setOnBookLayout()
	{
		bookLayout = (EnhancedListView) findViewById(R.id.bookLayout);
		allBooksLayout = (ListView) findViewById(R.id.allBookLayout);

		allBooksAdapter = new BookLayoutAdapter(this, new ArrayList<LibraryBook>(), 1);
		searchStoreLayout = findViewById(R.id.searchStoreLayout);
		allBooksAdapter.setSearchStoreLayout(searchStoreLayout);
		categoryCoursesLayout = (ListView) findViewById(R.id.categoryCoursesLayout);

		// This adds the header and footer, and runs before setAdapter because older platform
		// versions reject header or footer views added after an adapter is set.
		setScrollListener(allBooksLayout);

		allBooksLayout.setAdapter(allBooksAdapter);

		try
		{

			// A missing extras bundle throws NullPointerException, which sends control to the
			// offline parse below.
			setUserLibraryBooks((ArrayList<LibraryBook>) getIntent().getExtras().getSerializable("libraryBooks"));
			if (getUserLibraryBooks() != null && getUserLibraryBooks().size() > 0)
			{

				userBooksAdapter = new BookLayoutAdapter(this, getUserLibraryBooks(), 0);
				bookLayout.setAdapter(userBooksAdapter);
				libraryLoadingProgressBar.setVisibility(View.GONE);
				// The drawer is built after this, from the same books
				if (drawerListAdapter != null)
					drawerListAdapter.setUserCourseCount(userLibraryBooks.size());
			}
		}

		catch (NullPointerException e)
		{
			try
			{
				// Reads library data already stored on the device, type 1 as in the network
				// library load. If that fails too, the list stays empty and the spinner keeps
				// running until the network load ends.
				userLibraryBooks = (ArrayList<LibraryBook>) new LibraryCourseParserUtil().parseProjectMetaDataOffline(
						DrawerContainerActivity.this, 1);
				if (getUserLibraryBooks() != null && getUserLibraryBooks().size() > 0)
				{

					userBooksAdapter = new BookLayoutAdapter(this, getUserLibraryBooks(), 0);
					bookLayout.setAdapter(userBooksAdapter);
					libraryLoadingProgressBar.setVisibility(View.GONE);
					if (drawerListAdapter != null)
						drawerListAdapter.setUserCourseCount(userLibraryBooks.size());
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			LoginLibUtils.logException(e);

		}

		// The network load runs even when books came from extras or offline data. Its
		// onPostExecute merges in any new books without removing old ones.
		LoadLibraryData loadLibraryTask = new LoadLibraryData(false);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{

			loadLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{

			loadLibraryTask.execute();
		}

		setBookLayoutListView();
		allBooksLayout.setOnItemClickListener(new ApplicationOnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Store positions count the header from setListFooterView. Without the search
				// flag, position 1 becomes book index 0. With it, position 0 is ignored and
				// position 2 becomes index 0.
				if (LoginLibConstants.SHOW_SEARCH_IN_STORE)
				{
					if (position == 0)
					{
						return;
					}
					position--;
				}
				super.onClick(DrawerContainerActivity.this);

				if (classInitializeHandler != null)
				{
					classInitializeHandler.initializeClasses();
				}
				// The resulting index points into allBooks, in the same order the store adapter
				// shows it.
				allBookLayoutOnItemClick(position - 1);
			}
		});

		allBooksLayout.setItemsCanFocus(true);

		// The category list has no added header, so only the search flag shifts its positions.
		// With the flag on, position 1 becomes index 0.
		categoryCoursesLayout.setOnItemClickListener(new ApplicationOnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				super.onClick(DrawerContainerActivity.this);
				if (LoginLibConstants.SHOW_SEARCH_IN_STORE)
				{
					if (position == 0)
					{
						return;
					}
					position--;
				}
				onclickAnimation();
				if (classInitializeHandler != null)
				{
					classInitializeHandler.initializeClasses();
				}
				categoryBookLayoutOnItemClick(position);
			}
		});
		// Both store lists start hidden. selectItem and setCourses decide which list is visible.
		categoryCoursesLayout.setVisibility(View.GONE);
		allBooksLayout.setVisibility(View.GONE);
	}

	/**
	 * Wires the library list's tap, long-press, and swipe-to-unsubscribe behaviour.
	 */
	private void setBookLayoutListView()
	{
		bookLayout.setOnItemClickListener(new ApplicationOnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				super.onClick(DrawerContainerActivity.this);
				if (classInitializeHandler != null)
				{
					classInitializeHandler.initializeClasses();
				}
				bookLayoutOnItemClick(position);

			}

		});

		bookLayout.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{

				// The bound check keeps the "add course" row from opening the re-sync popup.
				if (position < getUserLibraryBooks().size())
				{
					showReSyncPopup(getUserLibraryBooks().get(position));
				}
				return true;
			}

		});

		bookLayout.setShouldSwipeCallback(new EnhancedListView.OnShouldSwipeCallback()
		{
			@Override
			public boolean onShouldSwipe(EnhancedListView listView, int position)
			{
				// the trailing "add course" row can't be swiped away
				return position != userLibraryBooks.size();
			}

		});

		bookLayout.setDismissCallback(new EnhancedListView.OnDismissCallback()
		{

			@Override
			public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position)
			{
				// The book is removed at once and the list redrawn. The server is only told later,
				// in discard.
				final LibraryBook deletedItem = userLibraryBooks.get(position);

				userLibraryBooks.remove(deletedItem);
				userBooksAdapter.notifyDataSetChanged();

				return new EnhancedListView.Undoable()
				{

					@Override
					public void undo()
					{
						// Undo puts the same book back at its old position, so the list looks as
						// it did before the swipe.
						userLibraryBooks.add(position, deletedItem);
						userBooksAdapter.notifyDataSetChanged();
					}

					@Override
					public String getTitle()
					{
						return "Course '" + deletedItem.getName() + "' unsubscribed";
					}

					@Override
					public void discard()
					{
						// Runs once the undo chance is over. It sends the unsubscribe request for
						// the book's group, resets the stored group id to -1 and deletes the
						// stored library file for this user.
						UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(DrawerContainerActivity.this);

						SubscribeUserToCourseUtil subscribeUserToCourseUtil = new SubscribeUserToCourseUtil(
								userLoginData.getUserName(), userLoginData.getPassword(), deletedItem.getGroupId() + "",
								false, DrawerContainerActivity.this);
						subscribeUserToCourseUtil.execute();
						LoginLibUtils.setGroupId(-1, DrawerContainerActivity.this);
						userBooksAdapter.notifyDataSetChanged();

						// The file path is external storage, then
						// Android/data/<package>/userLibrary<userId>.txt.
						String fileName = "userLibrary" + userLoginData.getUserId();
						String jsonPath = Environment.getExternalStorageDirectory() + "/Android/data/"
								+ getPackageName() + "/" + fileName + ".txt";

						File file = new File(jsonPath);
						if (file.exists())
						{
							file.delete();
						}
					}
				};
			}
		});

		bookLayout.enableSwipeToDismiss();

	}

	/**
	 * Long-press dialog. Sync marks the course's group for syncing and runs the metadata task off
	 * the UI thread.
	 */
	private void showReSyncPopup(final LibraryBook libraryBook)
	{

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Re-sync the course?");

		alertDialog.setMessage("This will update the course to the latest.");

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Sync", new DialogInterface.OnClickListener()
		{
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				LoginLibUtils.setSync(true, DrawerContainerActivity.this, libraryBook.getGroupId() + "");
				LocalProjectMetaDataTask projectMetaDataTask = new LocalProjectMetaDataTask(libraryBook.getGroupId() + "",
						DrawerContainerActivity.this, libraryBook);

				// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread
				// pool lets this run alongside other loads. The same check appears at every task
				// start in this class.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{

					projectMetaDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{

					projectMetaDataTask.execute();
				}

			}
		});

		alertDialog.show();
	}

	/**
	 * Re-downloads a course's metadata without leaving this screen.
	 */
	private class LocalProjectMetaDataTask extends ProjectMetaDataTask
	{
		Context context;
		private LibraryBook libraryBook;

		public LocalProjectMetaDataTask(String groupId, Context context, LibraryBook libraryBook)
		{
			super(true, context, null, groupId, true);

			this.groupId = groupId;
			this.context = context;
			this.libraryBook = libraryBook;

		}

		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			return super.doInBackground(params);
		}

		/**
		 * This override ends a re-sync with only a toast naming the course.
		 */
		@Override
		protected void startPostLoginActivity(CourseCategory courseCategory)
		{

			LoginLibUtils.showToastInCenter(context, "Course " + libraryBook.getCourseName() + " Synced");
		}

	}

	private void onclickAnimation()
	{
		ScaleAnimation shrink = new ScaleAnimation(1f, .9f, 1f, .9f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		shrink.setDuration(200);
		shrink.setFillAfter(false);

	}

	/**
	 * Position size() is the trailing "add course" row. Any smaller position opens that library
	 * course.
	 */
	public void bookLayoutOnItemClick(int position)
	{

		if (position == getUserLibraryBooks().size())
		{
			// The click is sent through the drawer listener with position DISCOVER_KEY, so it
			// opens the store. addStarted is set afterwards because selectItem on the library
			// would clear it.
			mDrawerList.performItemClick(mDrawerList.getChildAt(1), DISCOVER_KEY, 0);
			addStarted = true;
		}
		else
		{
			startPostLoginActivity(getUserLibraryBooks().get(position));
		}

	}

	/**
	 * Ad rows open their landing URL in a browser. When the ad unit is missing, the tap is only
	 * logged.
	 */
	public void allBookLayoutOnItemClick(int position)
	{
		LibraryBook tempBook = allBooks.get(position);
		if (tempBook.isAd())
		{

			NativeAdUnit tempAdUnit = tempBook.getAdUnit();
			if (tempAdUnit != null)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempAdUnit.getLandingURL()));
				startActivity(browserIntent);
			}
			else
			{
				LoginLibUtils.log("tempAdUnit", "is null");
			}

		}
		else
		{

			// contains and indexOf use LibraryBook equality. When the user already owns the
			// course, the library's own instance is passed on instead of the store copy.
			if (userLibraryBooks != null && getUserLibraryBooks().contains(allBooks.get(position)))
			{
				tempBook = getUserLibraryBooks().get(getUserLibraryBooks().indexOf(allBooks.get(position)));
			}

			startCourseDetailActivity(tempBook);
		}

	}

	/**
	 * Same lookup as the store list, but over the books of the displayed category.
	 */
	public void categoryBookLayoutOnItemClick(int position)
	{
		LibraryBook tempBook = currentDisplayedCategoryBooks.get(position);
		if (userLibraryBooks != null && getUserLibraryBooks().contains(currentDisplayedCategoryBooks.get(position)))
		{
			tempBook = getUserLibraryBooks().get(
					getUserLibraryBooks().indexOf(currentDisplayedCategoryBooks.get(position)));
		}
		startCourseDetailActivity(tempBook);
	}

	/**
	 * Guests who pick the profile are sent to sign-up, and this activity finishes.
	 */
	private void startIntroSignupActivity()
	{
		LoginLibUtils.showToastInCenter(this, "Please login/singup first.");
		Intent postSplashIntent = new Intent(this, GSSignupActivity.class);
		postSplashIntent.putExtra("turnToPage", 3);
		startActivity(postSplashIntent);
		finish();
	}

	/**
	 * Swaps the content from the library and store container to the profile container, then builds
	 * or refreshes the profile.
	 */
	private void startUserProfileActivity()
	{

		myLibraryCompleteLayout.setVisibility(View.GONE);
		userProfileCompleteLayout.setVisibility(View.VISIBLE);
		setProfileActivity();

	}

	/**
	 * isSubscribed is true only when the user's library contains the book by equality. A null
	 * library counts as not subscribed.
	 */
	private void startCourseDetailActivity(LibraryBook libraryBook)
	{
		Intent intent = new Intent(this, AboutCourseActivity.class);
		intent.putExtra("libraryBook", libraryBook);
		if (getUserLibraryBooks() != null)
		{
			if (getUserLibraryBooks().contains(libraryBook))
			{
				intent.putExtra("isSubscribed", true);
			}
			else
			{
				intent.putExtra("isSubscribed", false);

			}
		}
		else
		{
			intent.putExtra("isSubscribed", false);

		}
		startActivity(intent);
	}

	/**
	 * Stores the course's group id before PostLoginActivity starts, with the course name as its
	 * title.
	 */
	private void startPostLoginActivity(LibraryBook libraryBook)
	{

		LoginLibUtils.setGroupId(-2, this);
		LoginLibUtils.setGroupId(libraryBook.getGroupId(), this);
		Intent loginActivityIntent = new Intent(this, PostLoginActivity.class);
		loginActivityIntent.putExtra("title", libraryBook.getName());
		loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(loginActivityIntent);
	}

	/**
	 * Cancelling the resume reload means its onPostExecute never runs, so no merge happens while
	 * the screen is paused.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		CommonUtils.applicationRunningFlag = false;
		pauseFlag = true;
		try
		{
			if (resumeLoadLibraryTask != null
					&& (resumeLoadLibraryTask.getStatus() == AsyncTask.Status.RUNNING || resumeLoadLibraryTask.getStatus() == AsyncTask.Status.PENDING))
			{
				resumeLoadLibraryTask.cancel(true);
			}
		}
		catch (RuntimeException e)
		{

			LoginLibUtils.logException(e);
		}
		catch (Exception e)
		{

			LoginLibUtils.logException(e);
		}
	}

	/**
	 * Each return to the screen refreshes the profile, reloads the library after a pause, and
	 * re-shows whichever store view was showing.
	 */
	@Override
	protected void onResume()
	{

		super.onResume();
		invokeCheckForNotification();
		CommonUtils.applicationRunningFlag = true;
		try
		{

			// profileUtils is null until the profile has been opened. The exception is caught and
			// printed.
			profileUtils.onResume(writerTO);
		}
		catch (RuntimeException e)
		{

			e.printStackTrace();
		}

		if (pauseFlag)
		{
			resumeLoadLibraryTask = new LoadLibraryData(true);
			resumeLoadLibraryTask.execute();
		}

		pauseFlag = false;
		if (classInitializeHandler != null)
		{
			classInitializeHandler.initializeClasses();
		}

		// After onCreate, selectItem has set the key to -1. Once setCourses shows category 7, the
		// key is 7 and resuming reloads that category. With no category, an empty store list is
		// fetched again.
		if (currentDisplayedCategoryKey != -1)
		{
			if (currentDisplayedCategory != null)
			{
				setCourses(currentDisplayedCategory);

			}
		}
		else if (selectedNavigationItemIndex == DISCOVER_KEY
				&& (allBooks == null || (allBooks != null && allBooks.size() < 1)))
		{
			refreshDiscoverListView(true);
			allBooksLayout.setVisibility(View.VISIBLE);
			libraryLoadingProgressBar.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Called when the options menu is created. It colours the bar, hides the home item, then
	 * builds the custom action bar and the notification icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{

			bar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));
		}
		MenuItem homeMenu = menu.findItem(android.R.id.home);
		if (homeMenu != null)
		{

			LoginLibUtils.log("log", "ddasd");
			homeMenu.setVisible(false);
		}
		setActionBar();
		setupNotification();
		return true;

	}

	/**
	 * Replaces the action bar with a custom layout. It holds the title, the left-drawer toggle and
	 * the right-drawer category button.
	 */
	protected void setActionBar()
	{
		ActionBar actionBar = getSupportActionBar();

		// The layout is looked up by name at run time through getIdentifier.
		int resId = getResources().getIdentifier("layout/drawer_action_bar", null, getPackageName());

		actionBarLayout = (RelativeLayout) View.inflate(this, resId, null);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setDisplayHomeAsUpEnabled(false);

		titleTxt = (TextView) actionBarLayout.findViewById(R.id.titleTxt);

		// selectItem ran before titleTxt existed, so its setTitle calls were dropped. The store
		// title is set again here when the activity opened in the store.
		if (openDiscoverFlag)
		{
			setTitle(mDrawerTitles[DISCOVER_KEY]);
		}

		if (openDrawer)
		{

			// The drawer is opened after one second on the UI thread, because TimerTask runs on
			// the timer's own thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{

					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							openDrawer(drawerRelativeLayout);

						}
					});

				}
			}, 1000);
		}

		indicator = actionBarLayout.findViewById(R.id.side_drawer_open_indicatorImg);

		View optionsView = actionBarLayout.findViewById(R.id.indicatorLayout);

		// The toggle hides the keyboard first, then closes the left drawer if it is open, or opens
		// it.
		optionsView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				hideKeyBoard();
				if (mDrawerLayout.isDrawerOpen(drawerRelativeLayout))
				{
					mDrawerLayout.closeDrawer(drawerRelativeLayout);
				}
				else
				{
					hideSwipeView();
					openDrawer(drawerRelativeLayout);

				}

			}
		});

		openCatregoriesView = actionBarLayout.findViewById(R.id.menu_openCategory);
		// The category button is visible only in the store. selectItem also switches it whenever
		// the section changes.
		if (selectedNavigationItemIndex == DISCOVER_KEY)
		{
			openCatregoriesView.setVisibility(View.VISIBLE);
		}
		openCatregoriesView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				hideKeyBoard();

				if (mDrawerLayout.isDrawerOpen(rightDrawerRelativeLayout))
				{
					mDrawerLayout.closeDrawer(rightDrawerRelativeLayout);
				}
				else
				{
					hideSwipeView();
					// If the first category load brought nothing, a retry starts, this time with
					// toasts and priority 5 instead of the startup call's 1.
					if (storeCategoryList.size() == 0)
					{
						setStoreCategory(false, 0, true, 5);
					}
					openDrawer(rightDrawerRelativeLayout);
				}

			}
		});

	}

	/**
	 * Opening either drawer closes the other one first.
	 */
	private void openDrawer(View view)
	{

		if (view == drawerRelativeLayout)
		{
			mDrawerLayout.closeDrawer(rightDrawerRelativeLayout);
			mDrawerLayout.openDrawer(drawerRelativeLayout);
		}
		else if (view == rightDrawerRelativeLayout)
		{
			mDrawerLayout.closeDrawer(drawerRelativeLayout);
			mDrawerLayout.openDrawer(rightDrawerRelativeLayout);
		}

	}

	/**
	 * With no focused view, getCurrentFocus returns null. The exception is caught, so the
	 * profile's focus is then not cleared either.
	 */
	public void hideKeyBoard()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (profileUtils != null)
			{

				profileUtils.looseAllFocus();
			}
		}
		catch (RuntimeException e)
		{
			LoginLibUtils.logException(e);
		}

	}

	private void setupNotification()
	{

		// The icon id is looked up by name inside the custom action bar, so setActionBar must have
		// run first.
		int resId = getResources().getIdentifier("id/menu_notification", null, getPackageName());
		notificationIcon = actionBarLayout.findViewById(resId);
		notificationIcon.setVisibility(View.VISIBLE);
		if (openDiscoverFlag)
		{

			notificationIcon.setVisibility(View.GONE);
		}

		// Builds the notification popup around the icon and registers its receivers.
		setUpNotificationUtil = new SetUpNotificationUtil(this, notificationIcon, true);
		setUpNotificationUtil.registerMinistoreReceivers();
		setUpNotificationUtil.createNotifiicationPopup();
		setUpNotificationUtil.resetNotificationAdapter();
		// After one second, on the UI thread, the popup opens if the "show notification" flag is
		// set. The flag is cleared first, so it opens only once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				// the task runs once, so its thread is ended here
				timer.cancel();
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						if (CommonPushNotificationActivity.getshowNotification(DrawerContainerActivity.this))
						{
							CommonPushNotificationActivity.putshowNotification(DrawerContainerActivity.this, false);
							setUpNotificationUtil.showNotificationPopup();
							Map<String, String> trackMap = new HashMap<String, String>();
							trackMap.put("Value", "Opened_Through_Notification");
							LoginLibUtils.trackFlurryEvent("Notification_Window_Opened", trackMap);
						}

					}
				});

			}
		}, 1000);

	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem homeMenu = menu.findItem(android.R.id.home);
		if (homeMenu != null)
		{

			LoginLibUtils.log("log", "ddasdsasasasa");
			homeMenu.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Switches the visible content to the given drawer key. It clears any shown category, sets the
	 * title, the action bar icons and the spinner, and starts a load when that section's list is
	 * empty.
	 */
	private void selectItem(int position)
	{

		mDrawerLayout.closeDrawer(drawerRelativeLayout);

		// Previous selection is only updated when the position differs from the last stored
		// previous position.
		if (previousSelectedNavigationItemIndex != position)
		{
			previousSelectedNavigationItemIndex = selectedNavigationItemIndex;
		}
		// Showing a section always leaves any category view, so onResume and the try-again button
		// stop reloading that category.
		currentDisplayedCategoryKey = -1;
		currentDisplayedCategory = null;

		categoryCoursesLayout.setVisibility(View.INVISIBLE);
		if (position == MY_PROFILE_KEY)
		{
			libraryLoadingProgressBar.setVisibility(View.INVISIBLE);
			UserLoginData data = LoginTask.getBookStoreUserLoginData(this);
			if (data != null && data.getName() != null)
			{
				setTitle("Hi " + data.getName());
			}
			else
			{
				setTitle("My Profile");
			}

		}

		else
		{
			// mDrawerTitles is indexed by drawer key, so only 0 to 2 are valid here.
			setTitle(mDrawerTitles[position]);
		}

		if (position == MY_LIBRARY_KEY)
		{
			if (notificationIcon != null)
			{
				notificationIcon.setVisibility(View.VISIBLE);
			}
			if (openCatregoriesView != null)
			{
				openCatregoriesView.setVisibility(View.INVISIBLE);
			}
			selectedNavigationItemIndex = MY_LIBRARY_KEY;

			userProfileCompleteLayout.setVisibility(View.GONE);
			myLibraryCompleteLayout.setVisibility(View.VISIBLE);
			getCourseTryAgainLayout.setVisibility(View.INVISIBLE);

			if (getUserLibraryBooks() != null && getUserLibraryBooks().size() > 0)
			{
				libraryLoadingProgressBar.setVisibility(View.INVISIBLE);
			}
			else
			{
				libraryLoadingProgressBar.setVisibility(View.VISIBLE);
			}

			// An empty library starts another load here. A library that is already filled keeps
			// its data.
			if (getUserLibraryBooks() == null || getUserLibraryBooks().size() == 0)
			{
				LoadLibraryData loadLibraryTask = new LoadLibraryData(false);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{

					loadLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{

					loadLibraryTask.execute();
				}

			}
			addStarted = false;

			allBooksLayout.setVisibility(View.GONE);
			bookLayout.setVisibility(View.VISIBLE);

		}
		else if (position == DISCOVER_KEY)
		{

			if (notificationIcon != null)
			{
				notificationIcon.setVisibility(View.GONE);
			}
			if (openCatregoriesView != null)
			{
				openCatregoriesView.setVisibility(View.VISIBLE);
			}

			userProfileCompleteLayout.setVisibility(View.GONE);
			myLibraryCompleteLayout.setVisibility(View.VISIBLE);

			selectedNavigationItemIndex = DISCOVER_KEY;

			if (allBooks != null && allBooks.size() > 0)
			{
				libraryLoadingProgressBar.setVisibility(View.INVISIBLE);
			}
			else
			{
				libraryLoadingProgressBar.setVisibility(View.VISIBLE);
			}

			// A toast is wanted only when the store is still empty, that is, on the first visible
			// load. Later page loads stay silent.
			boolean showToast = true;
			if (allBooks != null && allBooks.size() > 0)
			{
				showToast = false;
			}
			getCourseTryAgainLayout.setVisibility(View.INVISIBLE);

			if (allBooks == null || allBooks.size() == 0)
			{
				refreshDiscoverListView(showToast);
			}

			categoryCoursesLayout.setVisibility(View.INVISIBLE);
			bookLayout.setVisibility(View.GONE);
			allBooksLayout.setVisibility(View.VISIBLE);

		}
		else if (position == MY_PROFILE_KEY)
		{
			if (notificationIcon != null)
			{
				notificationIcon.setVisibility(View.GONE);
			}
			if (openCatregoriesView != null)
			{
				openCatregoriesView.setVisibility(View.INVISIBLE);
			}

			selectedNavigationItemIndex = MY_PROFILE_KEY;
			UserLoginData loginTo = LoginTask.getBookStoreUserLoginData(this);
			// Signed-in users see the profile. Everyone else goes to sign-up, and this activity
			// finishes.
			if (loginTo != null && loginTo.getUserName().length() > 0)
			{
				startUserProfileActivity();
				// A stored profile picture that is not marked as uploaded is sent now, unless an
				// upload is already running. An empty path skips the upload.
				if (!UploadImageToServer.taskRunning && !LoginTask.isUserProfilePicUpload(this))
				{
					String userProfilePicPath = LoginTask.getUserProfilePicPath(this);
					if (userProfilePicPath.length() > 0)
					{
						LoginTask.uploadImageToServer(this, userProfilePicPath);
					}

				}

			}
			else
			{
				startIntroSignupActivity();

			}

		}

	}

	/**
	 * Titles go to the custom action bar's text view. Calls made before setActionBar has run are
	 * dropped.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		if (titleTxt != null)
		{
			titleTxt.setText(title);
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Indexed by drawer key: 0 is the profile, 1 the library and 2 the store.
	 */
	private String[] mDrawerTitles = { "My Profile", "My Courses", "Store" };

	/**
	 * Loads the user's library off the UI thread and merges it into userLibraryBooks. setTimeOut
	 * is passed on to the parser.
	 */
	private class LoadLibraryData extends AsyncTask<Void, Integer, Void>
	{
		private boolean setTimeOut = false;

		public LoadLibraryData(boolean setTimeOut)
		{
			this.setTimeOut = setTimeOut;
			// The constructor runs on the UI thread of each caller. For an empty library on the
			// library screen, it shows the spinner and hides try-again before the task starts.
			if (selectedNavigationItemIndex == MY_LIBRARY_KEY
					&& (userLibraryBooks == null || userLibraryBooks != null && userLibraryBooks.size() == 0))
			{
				getCourseTryAgainLayout.setVisibility(View.INVISIBLE);
				libraryLoadingProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{

				boolean showToast = false;
				// The parser may show a toast only while the library is still empty, so silent
				// refreshes stay quiet.
				if (userLibraryBooks == null || userLibraryBooks != null && userLibraryBooks.size() == 0)
				{
					showToast = true;
				}
				libraryBooks = (ArrayList<LibraryBook>) new LibraryCourseParserUtil().parseLibraryJSON(
						DrawerContainerActivity.this, 1, setTimeOut, showToast);

			}
			catch (Exception e)
			{
				LoginLibUtils.logException(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// With no adapter yet, the parsed list becomes the library and gets a new adapter.
			// onPostExecute runs only after onCreate returns, so drawerListAdapter exists by then.
			if (userBooksAdapter == null && libraryBooks != null)
			{
				setUserLibraryBooks(libraryBooks);
				drawerListAdapter.setUserCourseCount(userLibraryBooks.size());
				userBooksAdapter = new BookLayoutAdapter(DrawerContainerActivity.this, getUserLibraryBooks(), 0);
				bookLayout.setAdapter(userBooksAdapter);

			}
			else if (libraryBooks != null && getUserLibraryBooks() != null && userBooksAdapter != null)
			{
				// Later loads only add books that are not already present by equality. Books
				// missing from the new result stay, and adding them one by one keeps the existing
				// order.
				for (LibraryBook book : libraryBooks)
				{
					if (!getUserLibraryBooks().contains(book))
					{
						getUserLibraryBooks().add(book);
						userBooksAdapter.notifyDataSetChanged();
					}
				}
				drawerListAdapter.setUserCourseCount(userLibraryBooks.size());

			}

			// The first completed library load also starts the first store page, without a toast.
			if (!discoverLoadingStarted)
			{
				refreshDiscoverListView(false);
				discoverLoadingStarted = true;
			}
			if (selectedNavigationItemIndex == MY_LIBRARY_KEY)
			{
				libraryLoadingProgressBar.setVisibility(View.INVISIBLE);
			}

		}

	}

	public ArrayList<LibraryBook> getUserLibraryBooks()
	{
		return userLibraryBooks;
	}

	public void setUserLibraryBooks(ArrayList<LibraryBook> userLibraryBooks)
	{
		this.userLibraryBooks = userLibraryBooks;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}

	/**
	 * Adds paging to the store list. When the user scrolls down to within three rows of the end,
	 * the next store page is loaded.
	 */
	private void setScrollListener(ListView listView)
	{

		final View listFooterView = setListFooterView(listView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			private int previousTopItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Only changes of the top row count, and only downward movement when online. For
				// example, top row 15 with 6 visible rows out of 23 gives 21 >= 20, so a page is
				// requested.
				if (firstVisibleItem != previousTopItem)
				{
					if (firstVisibleItem >= previousTopItem && LoginLibUtils.isConnected(DrawerContainerActivity.this))
					{
						// load the next page when the end of the list comes close
						if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 3 && allBooks.size() > 0
								&& !allBooksAdapter.isListRefreshing())
						{
							if (allBooksAdapter != null)
							{
								allBooksAdapter.setListRefreshing(true, listFooterView);
							}

							refreshDiscoverListView(true);
						}
					}
					previousTopItem = firstVisibleItem;
				}

			}
		});

	}

	/**
	 * Adds the hidden paging footer and a header row to the list. The header shifts every store
	 * position by one, and the footer is returned for the adapter to show while a page loads.
	 */
	private View setListFooterView(ListView listView)
	{

		final View view = View.inflate(this, R.layout.list_footer_view, null);
		// An empty click listener makes the footer clickable, so a tap on it is not handled as a
		// list item click.
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});
		listView.addFooterView(view);
		view.setVisibility(View.GONE);
		View headerView = View.inflate(this, R.layout.list_header_view, null);
		View progressBar = view.findViewById(R.id.footerProgressBar);
		DiscussUtils.setProgressAnimation(progressBar);
		// The "no more courses" state is checked only once, when the footer is built.
		if (allBooksAdapter != null && allBooksAdapter.isNoNewDataAvailable())
		{
			TextView footerTextView = (TextView) view.findViewById(R.id.footerTextView);
			footerTextView.setText("No More Courses.");
			progressBar.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		}
		listView.addHeaderView(headerView);
		return view;
	}

	/**
	 * Starts one store page load. The showToast flag lets the parser show a toast.
	 */
	private void refreshDiscoverListView(boolean showToast)
	{
		LoadDiscoverBooksData loadDiscoverBooksTask = new LoadDiscoverBooksData(showToast);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{

			loadDiscoverBooksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{

			loadDiscoverBooksTask.execute();
		}
	}

	/**
	 * Fetches one page of store courses, type 0 as against the library's 1, and appends it to
	 * allBooks.
	 */
	private class LoadDiscoverBooksData extends AsyncTask<Void, Integer, Void>
	{

		private List<LibraryBook> tempBooks = new ArrayList<LibraryBook>();

		private boolean showToast;

		public LoadDiscoverBooksData(boolean showToast)
		{
			this.showToast = showToast;
			if (selectedNavigationItemIndex == DISCOVER_KEY)
			{
				getCourseTryAgainLayout.setVisibility(View.INVISIBLE);
				if (allBooks == null || (allBooks != null && allBooks.size() == 0))
				{
					libraryLoadingProgressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			try
			{
				// The parser is created on first use and kept for all later pages.
				if (discoverlibraryCourseParserUtil == null)
				{
					discoverlibraryCourseParserUtil = new LibraryCourseParserUtil();
				}
				tempBooks = discoverlibraryCourseParserUtil.parseLibraryJSON(DrawerContainerActivity.this, 0, false,
						showToast);
			}
			catch (Exception e)
			{

				LoginLibUtils.logException(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (allBooksAdapter != null)
			{
				allBooksAdapter.setListRefreshing(false, null);
			}
			// The first page replaces the empty placeholder adapter from setOnBookLayout with one
			// over allBooks itself. Later pages only append and notify.
			if (allBooks == null || (allBooks != null && allBooks.size() == 0))
			{

				addTempBookstoAllBooks();
				libraryLoadingProgressBar.setVisibility(View.GONE);
				allBooksAdapter = new BookLayoutAdapter(DrawerContainerActivity.this, allBooks, 1);
				searchStoreLayout = findViewById(R.id.searchStoreLayout);
				allBooksAdapter.setSearchStoreLayout(searchStoreLayout);
				allBooksLayout.setAdapter(allBooksAdapter);
			}
			else
			{
				addTempBookstoAllBooks();
				if (allBooksAdapter != null)
				{
					allBooksAdapter.notifyDataSetChanged();
				}

				if (selectedNavigationItemIndex == DISCOVER_KEY && currentDisplayedCategory == null)
				{
					allBooksLayout.setVisibility(View.VISIBLE);
				}

			}

			// Spinner and try-again views change only while the full store list is the visible
			// screen. If allBooks is still empty after the load, try-again appears.
			if (selectedNavigationItemIndex == DISCOVER_KEY && currentDisplayedCategory == null)
			{
				libraryLoadingProgressBar.setVisibility(View.INVISIBLE);
				if (allBooks == null || allBooks != null && allBooks.size() == 0)
				{
					getCourseTryAgainLayout.setVisibility(View.VISIBLE);
				}

				allBooksLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * A failed parse can leave tempBooks null, and the NullPointerException from addAll is
		 * logged, so nothing is appended.
		 */
		private void addTempBookstoAllBooks()
		{

			try
			{
				allBooks.addAll(tempBooks);

			}
			catch (NullPointerException e)
			{
				LoginLibUtils.logException(e);
			}

		}
	}

	/**
	 * Receives COURSE_SUBSCRIBED broadcasts so the store list can show the new subscription.
	 */
	private BroadcastReceiver subscriptionReceiver;

	public void registerSubscriptionReceivers(Activity activity)
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("COURSE_SUBSCRIBED");

		subscriptionReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				try
				{

					// Marks the first store book whose group id matches the groupId extra, then
					// stops. Missing extras or a non-numeric id throw, and the catch ignores them.
					String groupId = intent.getExtras().getString("groupId");
					if (groupId == null || groupId.length() == 0)
					{
						return;
					}

					for (int i = 0; i < allBooks.size(); i++)
					{

						if (allBooks.get(i).getGroupId() == Integer.parseInt(groupId))
						{
							allBooks.get(i).setUserSubscribed(true);
							allBooksAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
				catch (RuntimeException e)
				{
				}

			}
		};

		activity.registerReceiver(subscriptionReceiver, intentFilter);

	}

	/**
	 * Sets up the root category panel that is already in the layout. It starts with no back icon
	 * and an adapter over storeCategoryList, which is still empty.
	 */
	private void setStoreCategoryLayout()
	{
		categoryProgressLoadingBar = findViewById(R.id.categoryProgressLoadingBar);
		categoryBackIcon = findViewById(R.id.categoryBackIcon);
		View categoryTxtLayout = findViewById(R.id.categoryTxtLayout);

		categoryTxtLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

			}
		});
		categoryBackIcon.setVisibility(View.INVISIBLE);
		ListView currentListView = (ListView) findViewById(R.id.rightDrawerList);

		View rightDrawerListParentLayout = findViewById(R.id.rightDrawerListParentLayout);
		storeCategoryAdapter = new StoreCategoryAdapter(this, storeCategoryList);
		currentListView.setAdapter(storeCategoryAdapter);
		// The root panel also takes an id from listId, so it and every panel pushed later have
		// distinct ids.
		rightDrawerListParentLayout.setId(listId++);
		setCategoryItemClickListner(currentListView, rightDrawerListParentLayout, storeCategoryList, "CATEGORIES");

		setListviewSelection(currentListView, 0);
		currentListView.setItemChecked(0, true);
	}

	/**
	 * Handles taps on one category panel. It calls itself for each sub-panel it creates, so panels
	 * can nest to any depth.
	 */
	private void setCategoryItemClickListner(final ListView currentListView, final View prevListParent,
			final ArrayList<StoreCategoryTO> categoryList, String name)
	{

		currentListView.setSelector(R.drawable.category_background);

		currentListView.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> prevlistView, View view, int position, long id)
			{

				final StoreCategoryTO categoryTO = categoryList.get(position);
				// -10 is the id that LocalGetCategoryTask gives the added "All Courses" entry.
				// Tapping that entry closes the drawer and shows the full store.
				if (categoryTO.getCategoryId() == Integer.parseInt("-10"))
				{
					mDrawerLayout.closeDrawer(rightDrawerRelativeLayout);
					setListviewSelection(currentListView, position);
					currentListView.setItemChecked(position, true);
					selectItem(DISCOVER_KEY);
				}
				else if (categoryTO.getNextSet() != null && categoryTO.getNextSet().size() > 0)
				{
					// A category with subcategories pushes a new panel on top of the right drawer,
					// with a back icon and the category name as header.
					final View listViewParentLayout = View.inflate(DrawerContainerActivity.this,
							R.layout.category_list_layout, null);
					listViewParentLayout.setId(listId++);

					ListView listView = (ListView) listViewParentLayout.findViewById(R.id.rightDrawerList);
					final ArrayList<StoreCategoryTO> nextSet = categoryTO.getNextSet();
					StoreCategoryAdapter adapter = new StoreCategoryAdapter(DrawerContainerActivity.this, nextSet);
					listView.setAdapter(adapter);
					TextView categoryTxt = (TextView) listViewParentLayout.findViewById(R.id.categoryTxt);
					View categoryBackIcon = listViewParentLayout.findViewById(R.id.categoryBackIcon);
					final View categoryTxtLayout = listViewParentLayout.findViewById(R.id.categoryTxtLayout);

					final View categoryProgressLoadingBar = listViewParentLayout
							.findViewById(R.id.categoryProgressLoadingBar);
					categoryProgressLoadingBar.setVisibility(View.INVISIBLE);

					categoryBackIcon.setVisibility(View.VISIBLE);
					categoryTxt.setText(categoryTO.getName());

					rightDrawerRelativeLayout.addView(listViewParentLayout);
					int location[] = new int[2];
					rightDrawerRelativeLayout.getLocationOnScreen(location);

					// Both animations move by one panel width over 300 ms. For a width of 300 and
					// left 0, the old panel goes from 0 to -300 and the new one from 300 to 0.
					TranslateAnimation prev = new TranslateAnimation(prevListParent.getLeft(),
							prevListParent.getLeft() - prevListParent.getWidth(), 0, 0);
					prev.setDuration(300);
					prev.setFillAfter(false);
					prevListParent.setAnimation(prev);

					TranslateAnimation curr = new TranslateAnimation(prevListParent.getWidth(), 0, 0, 0);
					curr.setDuration(300);
					curr.setFillAfter(false);
					listViewParentLayout.setAnimation(curr);

					final AnimationSet moveAnimation = new AnimationSet(false);
					moveAnimation.setDuration(300);

					moveAnimation.addAnimation(prev);
					moveAnimation.addAnimation(curr);
					curr.start();
					curr.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
						}
					});
					setCategoryItemClickListner(listView, listViewParentLayout, nextSet, categoryTO.getName());

					// The header slides the two panels back the other way. The pushed panel is
					// removed only when its animation ends, so it does not vanish mid-slide.
					categoryTxtLayout.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							listViewParentLayout.clearAnimation();
							prevListParent.clearAnimation();
							TranslateAnimation prev = new TranslateAnimation(prevListParent.getLeft()
									- prevListParent.getWidth(), prevListParent.getLeft(), 0, 0);
							prev.setDuration(300);
							prev.setFillAfter(false);
							prevListParent.setAnimation(prev);

							TranslateAnimation curr = new TranslateAnimation(listViewParentLayout.getLeft(),
									listViewParentLayout.getLeft() + listViewParentLayout.getWidth(), 0, 0);
							curr.setDuration(300);
							curr.setFillAfter(false);
							listViewParentLayout.setAnimation(curr);

							final AnimationSet moveAnimation = new AnimationSet(false);
							moveAnimation.setDuration(300);

							moveAnimation.addAnimation(prev);
							moveAnimation.addAnimation(curr);
							curr.start();
							curr.setAnimationListener(new Animation.AnimationListener()
							{

								@Override
								public void onAnimationStart(Animation animation)
								{
								}

								@Override
								public void onAnimationRepeat(Animation animation)
								{
								}

								@Override
								public void onAnimationEnd(Animation animation)
								{
									rightDrawerRelativeLayout.removeView(listViewParentLayout);
								}
							});

						}
					});
				}
				else
				{

					// A leaf category with course ids closes the drawer and shows its courses. A
					// leaf without courses does nothing.
					ArrayList<Integer> courses = categoryTO.getCourses();
					if (courses != null && courses.size() > 0)
					{
						mDrawerLayout.closeDrawer(rightDrawerRelativeLayout);
						setCourses(categoryTO);
					}
				}
			}
		});

	}

	/**
	 * Merges each category result into storeCategoryList and refreshes the root panel.
	 */
	private class LocalGetCategoryTask extends GetCatergoyTask
	{

		public LocalGetCategoryTask(Context context, String storeId, int timeout, boolean showToast, int priority,
				boolean parseOffline)
		{
			super(context, storeId, timeout, showToast, priority, parseOffline);
		}

		@Override
		public void taskCompleted()
		{

			// The "All Courses" entry with id -10 is added first, and only when the list is empty
			// and the result has categories, so it always stays at the top.
			if (categoryList.size() > 0 && storeCategoryList.size() == 0)
			{
				StoreCategoryTO categoryTO = new StoreCategoryTO();
				categoryTO.setCategoryId(Integer.parseInt("-10"));
				categoryTO.setName("All Courses");
				storeCategoryList.add(categoryTO);
			}
			// contains uses equality, so repeated loads, such as the retry from the category
			// button, add no duplicates.
			for (int i = 0; i < categoryList.size(); i++)
			{
				if (!storeCategoryList.contains(categoryList.get(i)))
				{
					storeCategoryList.add(categoryList.get(i));
				}
			}
			if (storeCategoryList.size() > 0 && categoryProgressLoadingBar != null)
			{
				categoryProgressLoadingBar.setVisibility(View.INVISIBLE);
			}

			storeCategoryAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Starts the category load off the UI thread, with store id "-10" and the given timeout,
	 * toast, priority and offline flags.
	 */
	private void setStoreCategory(boolean parseOffline, int timeout, boolean showToast, int priority)
	{

		GetCatergoyTask getCategoryTask = new LocalGetCategoryTask(this, "-10", timeout, showToast, priority,
				parseOffline);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{

			getCategoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{

			getCategoryTask.execute();
		}

	}

	/**
	 * Moves cached courses of the given ids into currentDisplayedCategoryBooks and returns the ids
	 * still missing. For ids 5, 7 and 9 with 5 and 9 cached, it adds those two books and returns
	 * [7].
	 */
	private ArrayList<Integer> setCoursesLocally(ArrayList<Integer> courses, int categoryId)
	{

		// When the user has since moved to another category, nothing is added and the ids come
		// back unchanged.
		if (currentDisplayedCategoryKey == categoryId)
		{
			ArrayList<Integer> tempCourses = new ArrayList<Integer>();
			for (int i = 0; i < courses.size(); i++)
			{

				if (GetCategoryCourses.courseData.containsKey(courses.get(i)))
				{
					currentDisplayedCategoryBooks.add(GetCategoryCourses.courseData.get(courses.get(i)));
				}
				else
				{
					tempCourses.add(courses.get(i));
				}
			}
			// setCourses clears categoryBookAdapter, so the first call for a category builds a new
			// adapter and later calls only notify it.
			if (categoryBookAdapter == null)
			{
				categoryBookAdapter = new BookLayoutAdapter(this, currentDisplayedCategoryBooks, 1);
				categoryBookAdapter.setSearchStoreLayout(searchStoreLayout);

				categoryCoursesLayout.setAdapter(categoryBookAdapter);
			}
			else
			{
				categoryBookAdapter.notifyDataSetChanged();

			}

			if (currentDisplayedCategoryBooks.size() > 0)
			{
				libraryLoadingProgressBar.setVisibility(View.INVISIBLE);
			}
			courses = tempCourses;
		}
		return courses;

	}

	/**
	 * Shows one category's courses: cached ones at once, and the rest fetched in the background
	 * when online.
	 */
	private void setCourses(StoreCategoryTO categoryTO)
	{
		libraryLoadingProgressBar.setVisibility(View.VISIBLE);
		currentDisplayedCategoryKey = categoryTO.getCategoryId();
		currentDisplayedCategory = categoryTO;
		// The adapter is cleared so setCoursesLocally builds a new one for this category.
		categoryBookAdapter = null;

		if (currentDisplayedCategoryBooks == null)
		{
			currentDisplayedCategoryBooks = new ArrayList<LibraryBook>();
		}
		currentDisplayedCategoryBooks.clear();
		ArrayList<Integer> courses = categoryTO.getCourses();

		LoginLibUtils.log("course size initial", courses.size() + "");
		categoryCoursesLayout.setVisibility(View.VISIBLE);
		allBooksLayout.setVisibility(View.INVISIBLE);
		bookLayout.setVisibility(View.INVISIBLE);
		ArrayList<Integer> tempCourses = setCoursesLocally(courses, categoryTO.getCategoryId());
		LoginLibUtils.log("course size after", courses.size() + "");
		// Callers pass only categories with at least one course. All cached hides the spinner,
		// none cached keeps it showing, and a mix leaves it as setCoursesLocally set it.
		if (tempCourses.size() == 0)
		{
			libraryLoadingProgressBar.setVisibility(View.INVISIBLE);
		}
		if (courses.size() == tempCourses.size())
		{
			libraryLoadingProgressBar.setVisibility(View.VISIBLE);
		}
		if (tempCourses != null && tempCourses.size() > 0)
		{
			if (LoginLibUtils.isConnected(this))
			{
				LocalGetCategoryCourses localGetCategoryCourses = new LocalGetCategoryCourses(this, tempCourses,
						categoryTO.getCategoryId());

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{

					localGetCategoryCourses.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{

					localGetCategoryCourses.execute();
				}
			}
			else
			{
				// Offline with courses still missing, the spinner hides and try-again appears,
				// whose handler calls setCourses again.
				libraryLoadingProgressBar.setVisibility(View.INVISIBLE);
				getCourseTryAgainLayout.setVisibility(View.VISIBLE);

				LoginLibUtils.showToastInCenter(this, "Please connect to internet.");

			}

		}

	}

	/**
	 * Background fetch of a category's missing courses. When it finishes, the newly available ones
	 * are moved into the displayed list.
	 */
	private class LocalGetCategoryCourses extends GetCategoryCourses
	{

		private int categoryId;

		public LocalGetCategoryCourses(Context context, ArrayList<Integer> courses, int categoryId)
		{
			super(context, courses);
			// The spinner shows only while the user is looking at a category in the store.
			if (selectedNavigationItemIndex == DISCOVER_KEY && currentDisplayedCategory != null)
			{
				getCourseTryAgainLayout.setVisibility(View.INVISIBLE);
				libraryLoadingProgressBar.setVisibility(View.VISIBLE);
			}
			this.categoryId = categoryId;
		}

		@Override
		public void taskCompleted()
		{

			// setCoursesLocally picks up any of the fetched courses now in
			// GetCategoryCourses.courseData. Results for a category the user has left are dropped,
			// since the ids no longer match.
			if (libraryBooks.size() > 0)
			{
				setCoursesLocally(courses, categoryId);
			}

			if (selectedNavigationItemIndex == DISCOVER_KEY && currentDisplayedCategory != null)
			{
				libraryLoadingProgressBar.setVisibility(View.INVISIBLE);
				// If the category still has no books after the fetch, it is treated as a
				// connection problem and try-again appears.
				if (currentDisplayedCategoryBooks.size() <= 0)
				{
					LoginLibUtils.showToastInCenter(DrawerContainerActivity.this, "Please connect to internet.");
					getCourseTryAgainLayout.setVisibility(View.VISIBLE);

				}
			}

		}
	}

}
