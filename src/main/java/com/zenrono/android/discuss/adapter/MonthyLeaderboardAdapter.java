/*
 * Two-page pager adapter that shows a weekly leaderboard at index 0 and a monthly one at index 1.
 * Every per-page value (writer list, list adapter, inflated view, progress bar) sits in a two-slot
 * array indexed by WEEKLY or MONTHLY. Each page view is inflated once and reused. When a page is
 * instantiated and its list is still empty, a background task fetches the writers. On success the
 * shared list is refilled, the page's list adapter is notified, and the avatars of the first three
 * writers are filled in; on failure the page's progress bar is still hidden.
 */
package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.discuss.WriterProfileActivity;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.process.GetLeaderboardUserTask;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

public class MonthyLeaderboardAdapter extends PagerAdapter
{
    /**
     * Filled by getLeaderboardView; indexes match WEEKLY and MONTHLY.
     */
    private ListView[] leaderboardListView = new ListView[2];


    public static final int WEEKLY = 0;
    public static final int MONTHLY = 1;

    /**
     * Created once in the constructor and never replaced, so every list adapter built for a page
     * reads the same list object that the fetch task later refills.
     */
    private List<WriterTO> userList[] = new List[2];


    private LeaderboardListAdapter[] leaderboardAdapter = new LeaderboardListAdapter[2];


    private ViewPager viewPager;
    private View leaderBoardLayout[] = new View[2];
    private View loadingLeaderboardProgressBar[] = new View[2];
    private View mainView[] = new View[2];;
    private Context context;
    /**
     * Its size sets getCount, so the pager has exactly two pages.
     */
    List<String> headersList;

    public MonthyLeaderboardAdapter(Context context, ViewPager viewPager)
    {
        this.context = context;
        this.viewPager = viewPager;
        headersList = new ArrayList<String>();
        headersList.add("Weekly");
        headersList.add("Monthly");
        userList[WEEKLY] = new ArrayList<WriterTO>();
        userList[MONTHLY] = new ArrayList<WriterTO>();
    } // end of initializing constructor

    @Override
    public CharSequence getPageTitle(int position)
    {
        return headersList.get(position);
    } // end of getPageTitle

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {


        View view = null;

        // Both branches build the view first, because refreshCurrentView only starts a fetch once
        // mainView for that index is set.
        if (position == 0) {

            view = getLeaderboardView(true);
            refreshCurrentView(position);

        } else {

            view = getLeaderboardView(false);
            refreshCurrentView(position);
        }

        container.addView(view);

        // Re-applied on every instantiation; it only turns off the pager's edge glow.
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        return view;
    } // end of instantiateItem

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj)
    {
        // Only detaches the view; the view stays cached in mainView, so getLeaderboardView can add
        // it again later.
        container.removeView((View) obj);
    } // end of destroyItem

    @Override
    public int getCount()
    {
        return headersList.size();
    } // end of getCount

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    } // end of isViewFromObject

    /**
     * Runs after a fetch ends, success or failure. It hides the page's progress bar and then fills
     * at most the first three avatar slots, one per writer present; with two writers only slots 1
     * and 2 are set.
     */
    private void setToppers(boolean isWeekly, final View mainView)
    {

        List<WriterTO> list = null;

        View loadingLeaderboardProgressBar = null;


        if (isWeekly) {

            list = userList[WEEKLY];
            loadingLeaderboardProgressBar = this.loadingLeaderboardProgressBar[WEEKLY];

        } else {

            list = userList[MONTHLY];
            loadingLeaderboardProgressBar = this.loadingLeaderboardProgressBar[MONTHLY];
        }


        loadingLeaderboardProgressBar.setVisibility(View.GONE);

        if (list != null) {

            if (list.size() > 0) {

                setProfileImg(0, isWeekly, mainView);
            }

            if (list.size() > 1) {


                setProfileImg(1, isWeekly, mainView);
            }

            if (list.size() > 2) {

                setProfileImg(2, isWeekly, mainView);
            }
        }
    }

    /**
     * Binds avatar slot position + 1 (views named user1..user3 and userInitial1..userInitial3,
     * looked up by name) to the writer at that index. The leaderboard adapter for that page must
     * already exist, because its colour table, image loader and options are used here.
     */
    private void setProfileImg(final int position, final boolean isWeekly, final View mainView)
    {
        List<WriterTO> list = null;

        LeaderboardListAdapter leaderboardAdapter;

        if (isWeekly) {

            list = userList[WEEKLY];
            leaderboardAdapter = this.leaderboardAdapter[WEEKLY];

        } else {

            list = userList[MONTHLY];
            leaderboardAdapter = this.leaderboardAdapter[MONTHLY];
        }

        int id = context.getResources().getIdentifier("id/user" + (position + 1), null, context.getPackageName());
        int textid = context.getResources().getIdentifier("id/userInitial" + (position + 1), null, context.getPackageName());

        ImageViewRounded imageViewRounded = (ImageViewRounded) mainView.findViewById(id);
        String profileImg = list.get(position).getProfileImg();

        // The colour placeholder is picked from the writer id: id "14" gives 14 % 6 = 2, so entry
        // 2 is used. A non-numeric id makes parseInt throw.
        int tempColor = leaderboardAdapter.initialDrawable[Integer.parseInt(list.get(position).getUserId()) % 6];

        imageViewRounded.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                startWriterActivity(position, isWeekly);
            }
        });

        // A stored value of "null" text counts as no image, so only the colour is shown.
        if (profileImg != null && profileImg.length() > 0 && !profileImg.equalsIgnoreCase("null")) {

            imageViewRounded.setImageResource(tempColor);

            String webPath = "";

            // Relative paths are prefixed with the app's web host. Paths containing "facebook/"
            // leave webPath empty, so the loader falls back to the colour set by
            // showImageForEmptyUri.
            if (!profileImg.contains("facebook/")) {
                webPath = "http://www.app-host.example/" + profileImg;
            }

            // Options are rebuilt per avatar so the loading, empty and failure images all use this
            // writer's colour; the result is also stored on the shared list adapter.
            leaderboardAdapter.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).showImageOnLoading(tempColor).showImageForEmptyUri(
                    tempColor).showImageOnFail(tempColor).build();
            leaderboardAdapter.imageLoader.displayImage(webPath, imageViewRounded, leaderboardAdapter.options, leaderboardAdapter.animateFirstListener);

        } else {

            imageViewRounded.setImageResource(tempColor);
        }

        ((TextView) mainView.findViewById(textid)).setVisibility(View.GONE);
    }

    /**
     * Shared by avatar taps and list row taps; position indexes the page's writer list directly,
     * and the writer is handed to the profile screen under the key "writerTO".
     */
    private void startWriterActivity(final int position, final boolean isWeekly)
    {
        List<WriterTO> list = null;
        if (isWeekly) {

            list = userList[WEEKLY];

        } else {

            list = userList[MONTHLY];
        }

        Intent intent = new Intent(context, WriterProfileActivity.class);

        intent.putExtra("writerTO", list.get(position));

        context.startActivity(intent);
    }

    /**
     * Ties a fetch to the page view it should update. The isWeekly flag and the weeklyuserList and
     * monthlyUserList results are read from the parent task.
     */
    private class LocalGetLeaderboardTask extends GetLeaderboardUserTask
    {
        private View mainView;

        public LocalGetLeaderboardTask(String groupId, Context context, boolean isWeekly, View mainView)
        {
            super(groupId, context, isWeekly);

            this.mainView = mainView;

            LoginLibUtils.log("list", "started");
        }

        @Override
        public void postSuccessful()
        {
            List<WriterTO> list = null;
            LeaderboardListAdapter leaderboardAdapter = null;
            if (isWeekly) {

                LoginLibUtils.log("list", "success weekly");
                list = userList[WEEKLY];
                leaderboardAdapter = MonthyLeaderboardAdapter.this.leaderboardAdapter[WEEKLY];

            } else {

                LoginLibUtils.log("list", "success monthly");
                list = userList[MONTHLY];
                leaderboardAdapter = MonthyLeaderboardAdapter.this.leaderboardAdapter[MONTHLY];
            }


            if (isWeekly) {

                // weeklyuserList replaces the shared list, so a second fetch started before the
                // first ended adds no second batch.
                list.clear();
                list.addAll(weeklyuserList);

                leaderboardAdapter.notifyDataSetChanged();

                setToppers(isWeekly, mainView);

            } else {

                list.clear();
                list.addAll(monthlyUserList);

                leaderboardAdapter.notifyDataSetChanged();

                setToppers(isWeekly, mainView);
            }
        }

        @Override
        public void postFailed()
        {
            LoginLibUtils.showToastInCenter(context, "No Data Found");

            // The list is left as it was, so any writers already loaded keep their avatars, and
            // the spinner is hidden.
            setToppers(isWeekly, mainView);

        }

    }

    /**
     * Page 0 is weekly and any other index is monthly; currentItem also indexes mainView directly,
     * so only 0 or 1 is valid.
     */
    public void refreshCurrentView(int currentItem)
    {
        List<WriterTO> list = null;
        boolean isWeekly;

        if (currentItem == 0) {

            isWeekly = true;
            list = userList[WEEKLY];

        } else {

            isWeekly = false;
            list = userList[MONTHLY];

        }

        LoginLibUtils.log("list", "i am called");

        // Only fetch when the list is still empty and its page view exists
        if (LoginLibUtils.isConnected(context) && list != null && list.size() == 0 && mainView[currentItem] != null) {

            LoginLibUtils.log("list", "not null");

            String groupId = "" + LoginLibUtils.getGroupId(context);

            LocalGetLeaderboardTask localGetLeaderboardTask = new LocalGetLeaderboardTask(groupId, context, isWeekly, mainView[currentItem]);

            // From Honeycomb on, AsyncTask runs tasks one after another by default; the
            // thread-pool executor lets the weekly and monthly fetches run at the same time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                localGetLeaderboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {

                localGetLeaderboardTask.execute();
            }
        }
        if (list == null) {

            LoginLibUtils.log("list", "null");

        } else if (list.size() == 0) {

            LoginLibUtils.log("list", "0");
        }
    }

    /**
     * Reuses the page's cached view when one exists and inflates a new one otherwise. Each call
     * still creates a fresh list adapter over the shared list and overwrites every per-page slot,
     * so later fetch results go to the latest adapter.
     */
    private View getLeaderboardView(final boolean isWeekly)
    {
        View mainView;
        if (isWeekly && this.mainView[WEEKLY] != null) {

            mainView = this.mainView[WEEKLY];

        } else if (!isWeekly && this.mainView[MONTHLY] != null) {

            mainView = this.mainView[MONTHLY];

        } else {

            mainView = View.inflate(context, R.layout.leaderboard_layout, null);

        }


        ListView leaderboardListView = (ListView) mainView.findViewById(R.id.leaderboardListView);

        LoginLibUtils.log("list", "initialized");

        List<WriterTO> list;
        if (isWeekly) {
            list = userList[WEEKLY];

        } else {

            list = userList[MONTHLY];

        }


        LeaderboardListAdapter leaderboardAdapter = new LeaderboardListAdapter(context, list, isWeekly);

        leaderboardListView.setAdapter(leaderboardAdapter);

        View leaderBoardLayout = mainView.findViewById(R.id.leaderBoardLayout);

        // Raised so this layout is drawn above its siblings in the inflated page.
        leaderBoardLayout.bringToFront();

        leaderboardListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                startWriterActivity(position, isWeekly);
            }
        });

        View loadingLeaderboardProgressBar = mainView.findViewById(R.id.loadingLeaderboardProgressBar);

        DiscussUtils.setProgressAnimation(loadingLeaderboardProgressBar);


        // Logged each time a page view is built, so reusing a cached page counts again.
        LoginLibUtils.trackEvent(context, "Leaderboard", "Launched", "", 1L);
        LoginLibUtils.trackFlurryEvent("Leaderboard_Opened", null);

        if (isWeekly) {

            list = userList[WEEKLY];

            this.leaderboardAdapter[WEEKLY] = leaderboardAdapter;
            this.leaderboardListView[WEEKLY] = leaderboardListView;
            this.leaderBoardLayout[WEEKLY] = leaderBoardLayout;
            this.loadingLeaderboardProgressBar[WEEKLY] = loadingLeaderboardProgressBar;
            this.mainView[WEEKLY] = mainView;

        } else {

            this.leaderboardAdapter[MONTHLY] = leaderboardAdapter;
            this.leaderboardListView[MONTHLY] = leaderboardListView;
            this.leaderBoardLayout[MONTHLY] = leaderBoardLayout;
            this.loadingLeaderboardProgressBar[MONTHLY] = loadingLeaderboardProgressBar;
            this.mainView[MONTHLY] = mainView;
        }

        return mainView;
    }
}
