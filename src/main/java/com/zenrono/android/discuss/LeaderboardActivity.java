package com.zenrono.android.discuss;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.zenrono.android.discuss.adapter.MonthyLeaderboardAdapter;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * The course's leaderboard: Weekly and Monthly pages. Selecting a page fetches it again if it is
 * still empty.
 */
public class LeaderboardActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboard_pager_layout);
		ViewPager pager = (ViewPager) findViewById(R.id.leaderboardPager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.leaderboardTabs);
		tabs.setIndicatorColorResource(R.color.appColor);
		final MonthyLeaderboardAdapter leaderboardAdapter = new MonthyLeaderboardAdapter(this, pager);
		pager.setAdapter(leaderboardAdapter);
		tabs.setViewPager(pager, 0);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				leaderboardAdapter.refreshCurrentView(position);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			LoginLibUtils.setActionBarTitle("Leaderboard", actionBar, this);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
