/*
 * Lets a first-time user pick interest categories from a list loaded in the background and saves
 * the choice. loadCategories starts GetFirstTimeStoreCatergoyTask and shows a loading bar. The
 * listener either fills the list through a new adapter or swaps the bar for a tap-to-retry layout
 * that calls loadCategories again. The Done menu item collects the adapter's selected ids, logs
 * one Mixpanel event per id, stores them as a comma-separated string and opens
 * DrawerContainerActivity with categorySelected set.
 */
package com.zenrono.bookstore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.bookstore.adapter.FirstTimeCategoryListAdapter;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.to.FirstTimeStoreCateogry;
import com.zenrono.bookstore.util.GetFirstTimeStoreCatergoyTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.MixpanelUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK check in loadCategories keeps executeOnExecutor, added in Honeycomb, off older devices.
 */
@SuppressLint("NewApi")
public class FirstTimeCategorySelectionActivity extends SherlockActivity {

	private ListView categoryListView;
	private View categoryLoadingBar;
	private View tryViewLayout;
	private ArrayList<FirstTimeStoreCateogry> categoryList;
	/**
	 * Stays null until the first successful load; doneClicked relies on that to ask the user to
	 * wait.
	 */
	private FirstTimeCategoryListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_time_choose_category_layout);
		LoginLibUtils.setScales(this);
		setView();
		loadCategories();
	}
	
	private void setView()
	{
		categoryListView = (ListView)findViewById(R.id.categoryListView);
		categoryLoadingBar = findViewById(R.id.categoryLoadingBar);
		tryViewLayout = findViewById(R.id.tryViewLayout);
		// Both start hidden, and loadCategories, called right after, shows the loading bar.
		tryViewLayout.setVisibility(View.GONE);
		categoryLoadingBar.setVisibility(View.GONE);
		tryViewLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginLibUtils.log("try View","clicked");
				loadCategories();
			}
		});
	}
	
	private void loadCategories()
	{
		LoginLibUtils.log("loadCategory","started");
		// The listener field is initialised when the activity object is built, before onCreate, so
		// it is already non-null on this first call.
		GetFirstTimeStoreCatergoyTask getCatergoyTask = new GetFirstTimeStoreCatergoyTask(FirstTimeCategorySelectionActivity.this, "-10", 0, false, 5, true, listener);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getCatergoyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			getCatergoyTask.execute();
		}
		 
		// Set after the task starts; on a retry this also hides the retry layout that onFailure
		// showed.
		categoryLoadingBar.setVisibility(View.VISIBLE);
		tryViewLayout.setVisibility(View.GONE);
	}
	
	GetFirstTimeStoreCatergoyTask.GetFirstTimeStoreCatergoyTaskListener listener = new GetFirstTimeStoreCatergoyTask.GetFirstTimeStoreCatergoyTaskListener() {
		
		@Override
		public void onSuccess(ArrayList<FirstTimeStoreCateogry> categoryList) {
			setListView(categoryList);
			categoryLoadingBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onFailure() {
			categoryLoadingBar.setVisibility(View.GONE);
			tryViewLayout.setVisibility(View.VISIBLE);
		}
	};
	
	private void setListView(ArrayList<FirstTimeStoreCateogry> categoryList)
	{
		this.categoryList = categoryList;
		adapter = new FirstTimeCategoryListAdapter(this, categoryList);
		categoryListView.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.ask_category_activity_menu, menu);
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appColor)));
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			
			LoginLibUtils.setActionBarTitle("What interests you?", actionBar, this);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		if (item.getItemId() == android.R.id.home) 
		{
			onBackPressed();
		}
		if (item.getItemId() == R.id.doneSelectingCategory) 
		{
			doneClicked();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void doneClicked()
	{
		
		if(adapter!=null){
			
			ArrayList<String> selectedList = adapter.getSelectedCategories();
			// A null or empty selection leaves the user on this screen with a toast.
			if(selectedList == null || selectedList.size()==0){
				LoginLibUtils.showToastInCenter(this, "Please select atleast 1 category.");
			}else{
				String categoryString="";
				
				for(int i=0;i<selectedList.size();i++)
				{
					// Every id gets a trailing comma that is trimmed after the loop: ids "4" and
					// "9" build "4,9," and are stored as "4,9".
					categoryString += selectedList.get(i) +",";
					JSONObject props = new JSONObject();
					try {
						props.put("categoryId", ""+selectedList.get(i));
					} catch (JSONException e) {
					}
					MixpanelUtil.trackMixpanelEvent(this, "Category Selection", props, true);
				}
				// True whenever the list is non-empty, since each id adds at least its comma.
				if(categoryString.length()>0){
					categoryString = categoryString.substring(0, categoryString.length() -1);
					LoginLibUtils.log("categoryString",categoryString);
				}
				
				// Saved before DrawerContainerActivity starts, and finish then removes this screen
				// from the back stack.
				LoginLibUtils.putCategorySelected(this, categoryString);
				Intent intent = new Intent(this,DrawerContainerActivity.class);
				
				intent.putExtra("categorySelected", true);
				startActivity(intent);
				finish();
			}
		}else{
			LoginLibUtils.showToastInCenter(this, "Please wait while categories are loaded.");
		}
		
	}
}
