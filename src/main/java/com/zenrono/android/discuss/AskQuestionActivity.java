/*
 * Lets the user post a question under a chosen category. onCreate builds the category list from
 * the intent's header list or, failing that, from its push-notification JSON, with a General entry
 * first, then fills the spinner and wires the post button. A post must pass the asked-count limit
 * and a length check before LocalPostQuestionTask sends it in the background. On success the
 * activity returns the chosen spinner position as refreshPagerId and then shows a share prompt or
 * finishes. listOfHeaders and the spinner share indexes, so position 0 always means General.
 */
package com.zenrono.android.discuss;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.popup.DiscussLimitExceedPopup;
import com.zenrono.android.discuss.popup.FBSharePopup;
import com.zenrono.android.discuss.process.PostQuestionTask;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskQuestionActivity extends SherlockActivity {
	private EditText questionEdtTxt;
	private Spinner questionCategorySpnr;
	/**
	 * Spinner position to preselect. It is read from the intent's index extra and reset to 0 when
	 * out of range.
	 */
	private int selectedIndex = 0;
	/**
	 * Categories for the spinner, with General at index 0 and the caller's headers after it. A
	 * spinner position indexes straight into this list.
	 */
	private List<TransferDiscussTO> listOfHeaders;

	private View postQuestionBtn;
	private View postQuestionBtnProgressBar;
	/**
	 * Rebuilds the list from a JSON object whose headers array holds name and groupId strings,
	 * with General inserted first. On a parse error the entries read so far are kept, so a bad
	 * third entry leaves General plus the first two.
	 */
	private void parseHeaders(String pushNotificationJson){
		listOfHeaders = new ArrayList<TransferDiscussTO>();
		addItemToHeaders();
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
	}
	/**
	 * Inserts General at index 0, tied to the app's own group id. If listOfHeaders is still null
	 * this throws NullPointerException, which onCreate catches before falling back to the JSON
	 * extra.
	 */
	private void addItemToHeaders(){
		TransferDiscussTO general = new TransferDiscussTO();
		general.setName("General");
		general.setGroupId(LoginLibUtils.getGroupId(this)+"");
		listOfHeaders.add(0,general);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question_layout);
		// A missing header list makes addItemToHeaders throw. The catch leaves listOfHeaders null,
		// so the JSON fallback below runs.
		try{
			listOfHeaders = (List<TransferDiscussTO>) getIntent().getExtras().getSerializable(
					"listOfHeaders");
			addItemToHeaders();
		}
		
		catch(NullPointerException e){
			LoginLibUtils. logException(e);
		}
		// Without headers the activity needs the pushNotificationJson extra. With neither, it
		// finishes at once and returns before any view is wired.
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
		// Bundle.getInt gives 0 when the extra is missing, which selects General. An index of 5
		// with four entries is also reset to 0.
		selectedIndex = getIntent().getExtras().getInt("index");
		if (selectedIndex < 0 || listOfHeaders.size() <= selectedIndex) {
			selectedIndex = 0;
		}
		setSpinner();
		setQuestionEdt();
		setPostQuestionBtnProgressBar();
		setPostQuestionBtn();
		LoginLibUtils.trackEvent(this, "AskQuestionActivity", "Launched", "",
				1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void setQuestionEdt() {
		questionEdtTxt = (EditText) findViewById(R.id.questionEdtTxt);
		questionEdtTxt.setVisibility(View.VISIBLE);

	}
	private void setPostQuestionBtnProgressBar(){
		postQuestionBtnProgressBar = findViewById(R.id.postQuestionBtnProgressBar);
		DiscussUtils.setProgressAnimation(postQuestionBtnProgressBar);
		postQuestionBtnProgressBar.setVisibility(View.GONE);
		
	}
	private void setPostQuestionBtn() {
		postQuestionBtn = findViewById(R.id.postQuestionBtn);
		postQuestionBtn.setVisibility(View.VISIBLE );
		postQuestionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPostButtonClick();
				LoginLibUtils.trackEvent(AskQuestionActivity.this, "AskQuestionActivity", "Send Button Clicked", "",
						1);
			}
		});
	}
	/**
	 * Shared by the post button and the action-bar item. The checks run in order: the asked-count
	 * limit, then the length, then the category's group id is resolved and the task starts.
	 */
	private void onPostButtonClick(){
		// At most 3 questions may be asked per group
		if (DiscussUtils.getQuestionAskedCount(this, LoginLibUtils.getGroupId(this)+"") >= 3) {
			showQuestionCountAlert(this);
		} else {
			String questionTxt = questionEdtTxt.getText().toString();
			// Text of 10 characters or fewer is rejected, so a 7-character question is refused
			// while an 11-character one goes through. The text is not trimmed first.
			if (questionTxt.length()<=10) {
				Toast toast = Toast.makeText(this, "Please type your question.",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				int position =questionCategorySpnr.getSelectedItemPosition();
				String groupId = LoginLibUtils.getGroupId(this)+"";
				// Position 0 (General) keeps the app's group id. Any other position takes that
				// header's groupId, so position 2 posts to the second header read from the intent
				// or the JSON.
				if(position>0){
					try{
						groupId = listOfHeaders.get(position).getGroupId();
					
					}
					catch(ArrayIndexOutOfBoundsException e){
						LoginLibUtils.logException(e);
					}
					
				}
				 LoginLibUtils.trackPageView(AskQuestionActivity.this, "Ask Question Clicked", false);
				
		     // The position travels with the task so that postSuccessful can hand it back to the
		     // caller as refreshPagerId.
		     LocalPostQuestionTask localPostQuestionTask = new LocalPostQuestionTask(
						groupId, questionTxt,
						this, position);
				// From Honeycomb on, plain execute runs tasks one at a time on a serial executor.
				// The thread-pool executor lets this post run without waiting behind other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					localPostQuestionTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					localPostQuestionTask.execute(new Void[] {});
				}

			}
		}
	
	}
	/**
	 * Spinner items are the header names in list order, so a spinner position is also an index
	 * into listOfHeaders. The preselection uses the already bounded selectedIndex.
	 */
	private void setSpinner() {
		  List<String> spinnerItems = new ArrayList<String>();
		  for(int i=0;i<listOfHeaders.size();i++){
			  TransferDiscussTO to = listOfHeaders.get(i);
	            spinnerItems.add(to.getName());
		  }

		questionCategorySpnr = (Spinner) findViewById(R.id.questionCategorySpnr);
		  final ArrayAdapter adapter=new ArrayAdapter(this,R.layout.question_spinner_item,spinnerItems);
          questionCategorySpnr.setAdapter(adapter);
          questionCategorySpnr.setSelection(this.selectedIndex);
		
	}

	/**
	 * Styles the action bar and inflates the menu that holds askQuestionItem, which posts through
	 * the same path as the button.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActionBar ab = getSupportActionBar();
		if (ab != null) {

			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(true);

			ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					R.color.appColor)));
			ab.setIcon(R.drawable.temp_launcher);
			LoginLibUtils.setActionBarTitle("Ask Question", ab, this);
		}
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.ask_question_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Unlike the button, posting from this item records no Send Button Clicked event.
		if (item.getItemId() == R.id.askQuestionItem) {
			onPostButtonClick();
			
		}
		return super.onOptionsItemSelected(item);
	}

	
	private void showQuestionCountAlert(Context context) {
		// The reminder's headers are the categories: parseHeaders puts General before them again.
		DiscussLimitExceedPopup exceedPopup = new DiscussLimitExceedPopup(context,listOfHeaders.subList(1, listOfHeaders.size()));
		
		exceedPopup.show();
		
	}
	
	/**
	 * Dismissing or cancelling the share popup finishes the activity, so the result set in
	 * postSuccessful reaches the caller only then. The link is passed as both the subject and the
	 * text.
	 */
	private void showSharePrompt(final Context context, final String subject, final String text) {

		FBSharePopup sharePopup = new FBSharePopup(this, subject, text);
		sharePopup.show();
		
		sharePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
				
			}
		});
		sharePopup.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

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

	/**
	 * Wraps PostQuestionTask with UI: a cancelable progress dialog while posting, then a toast,
	 * the result, tracking and the share-or-finish step once the post succeeds. groupId, context
	 * and discussQuestionTO come from the superclass.
	 */
	private class LocalPostQuestionTask extends PostQuestionTask {
		
		private ProgressDialog mProgressDialog;
		/**
		 * Spinner position of the chosen category, returned as refreshPagerId.
		 */
		private int position;

		public LocalPostQuestionTask(String groupId, String questionText,
				Context context, int position) {
			super(groupId, questionText, context);
			this.position=position;
		}

		@Override
		protected void onPreExecute() {
			// Hides the keyboard and shows a cancelable dialog. Any RuntimeException here is
			// swallowed, so the post still starts even without the dialog.
			try {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(questionEdtTxt.getWindowToken(), 0);

				mProgressDialog = ProgressDialog.show(context, null,
						"Posting Question...");
				mProgressDialog.setCancelable(true);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								try {
									// Cancelling the dialog cancels the task with interruption.
									// AsyncTask then calls onCancelled instead of onPostExecute.
									cancel(true);
								} catch (RuntimeException e) {
								}
							}
						});
			} catch (RuntimeException e) {
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog may be null if onPreExecute failed, or already gone if the user cancelled
			// it.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				try {
					mProgressDialog.dismiss();
				} catch (RuntimeException e) {
					LoginLibUtils.logException(e);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		public void postSuccessful() {
			Toast toast = Toast.makeText(AskQuestionActivity.this,
					"Question Posted", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// The result carries the spinner position, which DiscussionActivity maps to a pager
			// tab.
			Intent data = new Intent();
			 data.putExtra("refreshPagerId", position);
			AskQuestionActivity.this.setResult(RESULT_OK, data);

			LoginLibUtils.trackEvent(AskQuestionActivity.this, "AskQuestionActivity",
					"QuestionPost Successful", "",
					1);
			Map<String, String> trackMap = new HashMap<String, String>();
			trackMap.put("Action", "Question_Asked");
			trackMap.put("Group_Id", groupId);
			LoginLibUtils.trackFlurryEvent("QA_Ask_Question", trackMap);
			LoginLibUtils.trackPageView(AskQuestionActivity.this, "Ask Question Post Successful", false);
			// The count is stored under the app's own group id, the same key onPostButtonClick
			// checks, whatever category was chosen.
			DiscussUtils.setQuestionAskedCount(AskQuestionActivity.this, LoginLibUtils.getGroupId(AskQuestionActivity.this)+"");
			try {
				// Unless the user chose never to be asked again, a share prompt follows, which
				// finishes the activity when closed. Otherwise the activity leaves right away.
				if(FBSharePopup.isShareOnFbEnabled(AskQuestionActivity.this)) {
					String link = "http://discuss.example/How-to-prepare-for-exam-/QUESTIONID-wqsq";
					// The placeholder in the link template is replaced by discussQuestionTO's
					// question id.
					link = link.replace("QUESTIONID", discussQuestionTO.getQuestionId()+"");
					LoginLibUtils.log("link",link);
					showSharePrompt(AskQuestionActivity.this, link, link);
				}else{
					finish();
				}
			} catch (RuntimeException e) {
				LoginLibUtils.logException(e);
			}

			
		
		}

		@Override
		public void postFailed() {
			LoginLibUtils.trackPageView(AskQuestionActivity.this, "Ask Question Post Failed", false);
			
			
		}
	}

}
