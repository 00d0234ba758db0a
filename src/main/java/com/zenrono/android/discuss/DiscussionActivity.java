/*
 * Shows discussion questions as tabbed pages. Three fixed tabs (Unanswered, All Questions,
 * Featured) come before the category headers, which are received in the intent or parsed from
 * push-notification JSON. The pager opens on Featured, or on a tab picked by the index extra.
 * Asking a question starts AskQuestionActivity with the categories alone and the current tab
 * turned into a spinner index. Its result marks one tab to be refreshed when that tab is next
 * selected while online, and the current page also reloads on resuming after a pause while
 * connected.
 */
package com.zenrono.android.discuss;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.zenrono.android.discuss.adapter.DiscussionAdapter;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.AdMobUtils;
import com.zenrono.loginlibrary.util.MixpanelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionActivity extends SherlockActivity {

	
	private PagerSlidingTabStrip tabs;
	private ViewPager mJazzy;
	private DiscussionAdapter discussionAdapter;

	

	/**
	 * Set when a question was posted. It is cleared once the refreshPagerId tab has been selected
	 * and refreshed.
	 */
	private boolean refreshPage;



	/**
	 * True between onPause and the next onResume, so the first resume after creation does not
	 * reload.
	 */
	private boolean isPaused;

	
	/**
	 * Pager tabs: the three fixed entries at indexes 0 to 2, then the categories.
	 */
	private ArrayList<TransferDiscussTO> listOfHeaders;
	/**
	 * The categories alone, copied before the fixed entries are inserted. This is the list sent to
	 * AskQuestionActivity.
	 */
	private ArrayList<TransferDiscussTO> questionListOfHeaders;
	private static final int QUESTION_ADDED = 1002;
	/**
	 * Position from the last onPageSelected, reloaded by onResume.
	 */
	private int currentItem = 0;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null list extra makes addItemsToHeaders throw NullPointerException. It is swallowed
		// here so the JSON fallback below can run.
		try{
			listOfHeaders = (ArrayList<TransferDiscussTO>) getIntent().getExtras().getSerializable(
					"listOfHeaders");
			addItemsToHeaders();
		}
		
		catch(NullPointerException e){
			
		}
		// Header loading comes before setContentView, so finishing for lack of data returns before
		// any view is built.
		if(listOfHeaders==null || listOfHeaders.size()==0){
		String pushNotificationJson = getIntent().getExtras().getString("pushNotificationJson");
		if(pushNotificationJson!=null && pushNotificationJson.length()>0){
		 parseHeaders(pushNotificationJson);
		}
		else{
			finish();
			return;
		}
		}
		// getInt gives 0 when the extra is missing. The bound check counts the three fixed tabs as
		// well.
		selectedIndex = getIntent().getExtras().getInt("index");
		if (selectedIndex < 0
				|| listOfHeaders.size() <= selectedIndex) {
			selectedIndex = 0;
		}
		setContentView(R.layout.discussion_main_layout);
		mJazzy = (ViewPager) findViewById(R.id.discussionPager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.discussionTabs);
		tabs.setIndicatorColorResource(R.color.appColor);
		// The background color is looked up by name at runtime. getIdentifier returns 0 when no
		// such color exists.
		int colorId = getResources().getIdentifier("color/appBackgroundColorForIntroViews", null, getPackageName());
		
		tabs.setBackgroundResource(colorId);
		discussionAdapter = new DiscussionAdapter(this, mJazzy,
				listOfHeaders);
		mJazzy.setAdapter(discussionAdapter);
		mJazzy.setPageMargin(20);
		
		tabs.setViewPager(mJazzy,0);
		// Each selection tracks a page view and records the position. When it lands on the
		// refreshPagerId tab while a refresh is pending and the device is connected, that page
		// reloads once.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				LoginLibUtils.trackPageView(DiscussionActivity.this, "Page " + position + " Swiped ", false);
				currentItem = position;
				if(position == refreshPagerId && refreshPage && LoginLibUtils.isConnected(DiscussionActivity.this)){
					refreshPage=false;
					discussionAdapter.refreshPage(position,true);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Header indexes are shifted by the three fixed tabs
		if(selectedIndex>0){
			// Index 1 opens tab 4. Without a positive index the pager opens on Featured at tab 2.
			mJazzy.setCurrentItem(selectedIndex+3);
		}
		else{
		mJazzy.setCurrentItem(2);
		}
		// A JSONException while building the properties is ignored, and the event is sent with
		// whatever was put.
		JSONObject props = new JSONObject();
		try {
			props.put("Type", "Discussion");
			props.put("groupId",LoginLibUtils.getGroupId(this)+"");
		} catch (JSONException e1) {
		}
		MixpanelUtil.trackMixpanelEvent(this, "Activation", props,false);
		AdMobUtils.loadBannerAd((ViewGroup)findViewById(R.id.adView),this);
	}
	private int selectedIndex;
	/**
	 * Tab to refresh after a post, as a pager index. It is -1 until a result arrives.
	 */
	private int refreshPagerId = -1;
	@Override
	protected void onResume() {
		super.onResume();
		try{
		// Reloads the last selected page only when coming back from a pause while online. isPaused
		// is cleared either way, so a resume while offline skips that reload.
		if (LoginLibUtils.isConnected(this)) {
			if(this.isPaused){
				discussionAdapter.refreshPage(currentItem,true);
			}
			
		}
		}
		
		catch(RuntimeException e){
			LoginLibUtils.logException(e);
		}
		this.isPaused = false;
	}

	/**
	 * Marks the pause and calls the adapter's setRefreshViewTrue before the activity is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.isPaused = true;
		discussionAdapter.setRefreshViewTrue();
	}

	 
	/**
	 * Reads name and groupId from each item of the headers array. A parse error keeps the items
	 * read so far, and the fixed tabs are added in every case.
	 */
	private void parseHeaders(String pushNotificationJson){
		listOfHeaders = new ArrayList<TransferDiscussTO>();
		JSONObject wholeEntity;
		try {
			wholeEntity = new JSONObject(pushNotificationJson);
			JSONArray jsonArray = wholeEntity.getJSONArray("headers");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject headerObject = jsonArray.getJSONObject(i);
				String name = headerObject.getString("name");
				String groupId = headerObject.getString("groupId");
				TransferDiscussTO discussTO = new TransferDiscussTO();
				discussTO.setGroupId(groupId);
				discussTO.setName(name);
				listOfHeaders.add(discussTO);
			}
		} catch (JSONException e) {
			LoginLibUtils. logException(e);
		}
		addItemsToHeaders();
	}
	/**
	 * Copies the categories into questionListOfHeaders first. It then inserts Unanswered (group
	 * -2), All Questions (the app's group id) and Featured (group -3) at indexes 0, 1 and 2. With
	 * categories A and B the tabs become Unanswered, All Questions, Featured, A, B, while the
	 * question list stays A, B.
	 */
	private void addItemsToHeaders(){
		questionListOfHeaders = new ArrayList<TransferDiscussTO>();
		for(int i=0;i<listOfHeaders.size();i++){
			questionListOfHeaders.add(listOfHeaders.get(i));
		}
		
		TransferDiscussTO top = new TransferDiscussTO();
		top.setName("Unanswered");
		top.setGroupId("-2");
		listOfHeaders.add(0,top);
		
		TransferDiscussTO startto = new TransferDiscussTO();
		startto.setName("All Questions");
		startto.setGroupId(LoginLibUtils.getGroupId(this)+"");
		listOfHeaders.add(1,startto);
		
		
		top = new TransferDiscussTO();
		top.setName("Featured");
		top.setGroupId("-3");
		listOfHeaders.add(2,top);
	}

	

	

	
	

	/**
	 * Tabs 0 to 2 map to spinner index 0 (General), and a category tab maps to its index minus 2.
	 * So tab 3, the first category, gives 1, which is that category in AskQuestionActivity's list
	 * with General at 0.
	 */
	public void startAskQuestionActivity() {
		Intent intent = new Intent(this, AskQuestionActivity.class);
	    int index = mJazzy.getCurrentItem();
	    if(index<=2){
	    	index =0;
	    }
	    else{
	    	index = index-2;
	    }
		
        intent.putExtra("index", index);
        intent.putExtra("listOfHeaders", questionListOfHeaders);
        startActivityForResult(intent, QUESTION_ADDED);
	}
	


	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.leaderboard_menu, menu);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			
			ab.setBackgroundDrawable( new ColorDrawable(getResources().getColor(R.color.appColor)));
			
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
			LoginLibUtils.setActionBarTitle("Discussions", ab, this);
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The returned spinner position becomes a tab. General (0) maps to All Questions at 1, and
		// a position p above 0 maps to p + 2, so position 2 refreshes tab 4. A result without data
		// is dropped by the catch.
		case QUESTION_ADDED:
			if (resultCode == RESULT_OK) {
				try{
					refreshPagerId = data.getExtras().getInt("refreshPagerId");
					refreshPagerId = refreshPagerId > 0 ? refreshPagerId + 2 : 1;
					refreshPage=true;
				}
				catch(RuntimeException e){
					
				}
				
			}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} 
		else if (item.getItemId() == R.id.leaderboardStartIcon) {
			startLeaderboardActivity();
		
		}
		else if (item.getItemId() == R.id.profileStartIcon) {
			startWriterProfileActivity();
		}
		else if (item.getItemId() == R.id.askQuestion) {
			// Opens the ask screen and logs the opening with Discussion_Screen as its source
			// value.
			Map<String, String> trackMap = new HashMap<String, String>();
			trackMap.put("Value", "Discussion_Screen");
			startAskQuestionActivity();
			LoginLibUtils.trackFlurryEvent("QA_Ask_Question_Opened", trackMap);
			
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a WriterTO for the signed-in user from the stored login data, with counts and points
	 * at 0 and empty about text and gender, and opens that profile.
	 */
	private void startWriterProfileActivity() {
		Intent intent = new Intent(this, WriterProfileActivity.class);
		UserLoginData data= LoginTask.getBookStoreUserLoginData(this);
		String profileImg = data.getProfilePicPath();
		String name = data.getName();
		String userId = data.getUserId();
		WriterTO writerTO = new WriterTO();
		writerTO.setName(name);
		writerTO.setUserId(userId);
		writerTO.setProfileImg(profileImg);
		LoginLibUtils.log("userId", userId+ "in discusss");
		writerTO.setAnswersCount(0);
		writerTO.setAboutMe("");
		writerTO.setGender("");
		writerTO.setPoints(0);
		writerTO.setQuestionsCount(0);
		intent.putExtra("writerTO", writerTO);
		startActivity(intent);

	}

	private void startLeaderboardActivity() {
		Intent intent = new Intent(this, LeaderboardActivity.class);
	
		startActivity(intent);
		

	}



	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}
    @Override
	public void onBackPressed() {
    	 super.onBackPressed();
    	
	}
}
