/*
 * Builds and keeps current a writer's profile screen inside a host view: it fills name, about
 * text, points, question and answer counts, level, photo and the logout and notification options
 * from a WriterTO, then refreshes them from a background profile fetch. When the profile is the
 * logged-in user's own, the name and about fields become editable and each edit is saved to local
 * user data at once, while the photo can be replaced through a pick, crop and upload sequence. The
 * host must forward its onResume, onActivityResult and onDestroy calls here, because the pick and
 * crop results come back through the host activity. Shared flags connect these steps: taskRunning
 * prevents a second fetch, profileModified defers the server upload until destruction, and
 * destroyFlag makes a late fetch result leave the views alone.
 */
package com.zenrono.android.discuss.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.discuss.UserAnswerListActivity;
import com.zenrono.android.discuss.UserQuestionsListActivity;
import com.zenrono.android.discuss.process.GetWriterProfileTask;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.BitmapCacheManager;
import com.zenrono.loginlibrary.util.UploadImageToServer;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriterProfileUtils {
	/**
	 * Root of the profile layout; every view lookup below searches under it.
	 */
	private View mainView;
	private Context context;
	private EditText writerProfileNameView;
	private EditText aboutWriterView;
	/**
	 * The watchers currently attached to the two edit fields, kept so a later reset can detach
	 * them before adding new ones.
	 */
	private TextWatcher nameWatcher, aboutWatcher;
	private TextView aboutMeLabel;
	private TextView writerPointsTxtView;
	private TextView levelTxtView;
	private View answerCountLayout;
	private View questionCountLayout;
	private TextView turnOffNotificationsTxt;
	private View logoutTxtView;
	private TextView writerQuestionsTxtView;
	private TextView writerAnswersTxtView;
	private View loadingProgressBar;
	private View userDetailsLayout;
	private ImageViewRounded writerProfileImageView;
	
	/**
	 * Set by either edit watcher and checked in onDestroy, so the profile is sent to the server
	 * only once, when the screen goes away.
	 */
	private boolean profileModified;
	private Bitmap profileBitmap;
	/**
	 * True from the moment a fetch task is built until it reports back, so onResume does not start
	 * a second fetch.
	 */
	private boolean taskRunning=false;
	private UserLoginData userLoginData;
	private String userId;
	private boolean showLogout;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request code for the image picker; the crop step uses REQUEST_CODE_CROP_IMAGE, so
     * onActivityResult can tell the two results apart.
     */
    private final int IMAGE_REQUEST_CODE = 112;
    /**
     * Temporary file on external storage that receives the picked image and is then handed to the
     * crop screen by path.
     */
    private File mFileTemp;
    /**
     * Set in onDestroy so that a fetch finishing afterwards does not touch views that have been
     * unbound.
     */
    private boolean destroyFlag=false;
	
	/**
	 * Without a WriterTO, a non-empty push payload is parsed into one; with neither, it returns
	 * before any view or field is set up, leaving userLoginData null.
	 */
	public WriterProfileUtils(WriterTO writerTO, String pushNotificationJSON, Context context, View mainView,boolean showLogout) {
		this.context = context;
		this.mainView = mainView;
		this.showLogout=showLogout;
		// A screen that shows logout is treated as the user's own screen, so the ad view is hidden
		// there.
		if(showLogout){
			mainView.findViewById(R.id.adView).setVisibility(View.GONE);
		}
		if(writerTO==null){
			if(pushNotificationJSON!=null && pushNotificationJSON.length()!=0){
				
				writerTO = parseProfileJSON(pushNotificationJSON, writerTO);
			}else{
				return;
			}
		}
		// The views are first filled from what is already known, then refreshed when the fetch
		// succeeds.
		if(writerTO!=null){
			userLoginData = LoginTask.getBookStoreUserLoginData(context);
			userId = writerTO.getUserId();
			setLoadingProgressBar();
			resetViews(writerTO);
			// On older platforms execute() is used, while from HONEYCOMB on the task goes to the
			// thread pool executor so it runs alongside other tasks rather than queued behind
			// them.
			if (LoginLibUtils.isConnected(context)) {
				LocalGetWriterProfileTask getWriterProfileTask = new LocalGetWriterProfileTask(userId,
						context,writerTO);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					getWriterProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					getWriterProfileTask.execute();
			} else {
				Toast toast = Toast.makeText(context, "Network not found. "
						+ "Please connect to internet.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (loadingProgressBar != null)
					loadingProgressBar.setVisibility(View.GONE);
			}
			// User ids are compared without regard to case; the same comparison decides self
			// versus other profile throughout this class.
			if(userLoginData.getUserId().equalsIgnoreCase(writerTO.getUserId())){
				LoginLibUtils.trackEvent(context, "SelfProfileActivity", "Launched", "", 1L);
				LoginLibUtils.trackFlurryEvent("Self_Profile_Opened", null);
			}else{
				LoginLibUtils.trackEvent(context,"WriterProfileActivity", "Launched", "", 1L);
				LoginLibUtils.trackFlurryEvent("Profile_Opened", null);
			}
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		}
		
		
	}

	

	/**
	 * Sets a view's height to one third of the screen width left after two profile picture margins
	 * and two text margins; e.g. width 1080 px with margins of 20 and 10 gives (1080 - 40 - 20) /
	 * 3 = 340 px. The view's parent must be a RelativeLayout, or the cast fails.
	 */
	public static void setPointsViewSize(View mainView,Context context){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainView
				.getLayoutParams();
		float sizeOfOneImg=(context.getResources().getDisplayMetrics().widthPixels-
				context.getResources().getDimensionPixelSize(R.dimen.profilePicMargin)*2-
				context.getResources().getDimensionPixelSize(R.dimen.expertTxtMargin)*2)/3.0F;
		layoutParams.height=(int)sizeOfOneImg;
		mainView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same one-third size as setPointsViewSize but applied to both height and width, which makes
	 * the image square.
	 */
	public static void setPointsImgSize(View mainView,Context context){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
		float sizeOfOneImg=(context.getResources().getDisplayMetrics().widthPixels-
				context.getResources().getDimensionPixelSize(R.dimen.profilePicMargin)*2-
				context.getResources().getDimensionPixelSize(R.dimen.expertTxtMargin)*2)/3.0F;
		layoutParams.height=(int)sizeOfOneImg;
		layoutParams.width=(int)sizeOfOneImg;
		mainView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Builds a fresh WriterTO from the push payload, falling back to the logged-in user's name and
	 * id when those keys are missing. Counts and points start at 0 and aboutMe at the empty
	 * string, which is what makes onResume fetch again later. If the payload cannot be parsed at
	 * all, the passed-in value, null from the constructor, is returned; a failure partway returns
	 * the partly filled object.
	 */
	private WriterTO parseProfileJSON(String pushNotificationJSON, WriterTO writerTO){
		try {
			JSONObject profileObj=new JSONObject(pushNotificationJSON);
			UserLoginData userLoginData=LoginTask.getBookStoreUserLoginData(context);
			writerTO=new WriterTO();
			if(profileObj.has("name"))
				writerTO.setName(profileObj.getString("name"));
			else
				writerTO.setName(userLoginData.getName());
			writerTO.setAnswersCount(0);
			writerTO.setAboutMe("");
			writerTO.setGender("");
			writerTO.setPoints(0);
			if(profileObj.has("userId"))
				writerTO.setUserId(profileObj.getString("userId"));
			else
				writerTO.setUserId(userLoginData.getUserId());
			if(profileObj.has("profileImg"))
			writerTO.setProfileImg(profileObj.getString("profileImg"));
			writerTO.setQuestionsCount(0);
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
		return writerTO;
	}
	
	
	/**
	 * Profile fetch whose results are copied onto the WriterTO given at construction, so any
	 * holder of that same object sees the fetched values.
	 */
	private class LocalGetWriterProfileTask extends GetWriterProfileTask {
		

		private WriterTO writerTOtemp;

		public LocalGetWriterProfileTask(String userId, Context context,
				WriterTO writerTOtemp) {
			super(userId, context);
			// The flag is raised at construction, before execute is called, so onResume sees it as
			// soon as the task exists.
			taskRunning=true;
			this.writerTOtemp=writerTOtemp;
		}

		@Override
		public void postSuccessful() {
			taskRunning=false;
			// After onDestroy has run, the views may already be unbound, so a late result changes
			// nothing except clearing taskRunning.
			if(!destroyFlag){
			if (loadingProgressBar != null)
				loadingProgressBar.setVisibility(View.GONE);
			userDetailsLayout.setVisibility(View.VISIBLE);
			// writerTO here is the field inherited from GetWriterProfileTask, not the one in
			// writerTOtemp.
			if(writerTO!=null){
				writerTOtemp.setAboutMe(writerTO.getAboutMe());
				writerTOtemp.setAnswersCount(writerTO.getAnswersCount());
				writerTOtemp.setGender(writerTO.getGender());
				writerTOtemp.setPoints(writerTO.getPoints());
				writerTOtemp.setQuestionsCount(writerTO.getQuestionsCount());
				writerTOtemp.setLevel(writerTO.getLevel());
				writerTOtemp.setLevelColorR(writerTO.getLevelColorR());
				writerTOtemp.setLevelColorG(writerTO.getLevelColorG());
				writerTOtemp.setLevelColorB(writerTO.getLevelColorB());
				writerTOtemp.setProfileImg(writerTO.getProfileImg());
				// An empty fetched name keeps the name already shown, for example the one taken
				// from the push payload.
				if(writerTO.getName()!=null && writerTO.getName().length()>0)
					writerTOtemp.setName(writerTO.getName());
				
				resetViews(writerTOtemp);
			}
			}
		}

		/**
		 * On failure only the spinner is hidden; the views keep the values from the first reset.
		 */
		@Override
		public void postFailed() {
			taskRunning=false;
			if (loadingProgressBar != null)
				loadingProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears focus from both edit fields, e.g. before the screen is left.
	 */
	public void looseAllFocus(){
		looseFocus(writerProfileNameView);
		looseFocus(aboutWriterView);
	}
	
	/**
	 * Turning focusability off drops the current focus, and turning it back on right away keeps
	 * the field tappable.
	 */
	public void looseFocus(EditText view){
		view.setFocusableInTouchMode(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
	}
	
	/**
	 * Order matters: pending edits are uploaded and the view tree is unbound first, then the
	 * profile picture upload is started and the keyboard hidden. Offline, profileModified stays
	 * true and nothing is sent from here.
	 */
	public void onDestroy(WriterTO writerTO){
		destroyFlag=true;
		if(LoginLibUtils.isConnected(context)){
		if(profileModified){
			LoginTask.uploadUserDataToServer(context);
			profileModified=false;
		}}
		// The reference is only cleared; the bitmap itself is not recycled here.
		if(profileBitmap!=null){
			if(!profileBitmap.isRecycled()){
				profileBitmap=null;
			}
		}
		// Unbinding walks the whole layout; any runtime error there is logged so that teardown
		// still continues.
		try{
			unbindDrawables(mainView);
		}catch(RuntimeException ignore){
			LoginLibUtils.logException(ignore);
		}
		// The saved picture is uploaded only for one's own profile, when no upload task is running
		// and the stored state says it has not been uploaded yet.
		if(!UploadImageToServer.taskRunning && !LoginTask.isUserProfilePicUpload(context)){
			if(userLoginData.getUserId().equalsIgnoreCase(writerTO.getUserId())){
			String filepath=LoginTask.getUserProfilePicPath(context);
						if(filepath.length()>0)
							LoginTask.uploadImageToServer(context, filepath);
			}
		}
		hideKeyBoard();
	}
	
	
	/**
	 * Upper-cases the first character and lower-cases the rest, e.g. "jOHN" becomes "John"; an
	 * empty string stays empty.
	 */
	@SuppressLint("DefaultLocale") 
	public String makeFirstCharCapital(String name){
		String newString="";
		if(name.length()>0){
			newString=newString+""+Character.toUpperCase(name.charAt(0));
		}
		if(name.length()>1){
			newString=newString+(name.substring(1)).toLowerCase();
		}
		LoginLibUtils.log("newString", newString+"ss");
		return newString;
	}
	
	/**
	 * When nothing has focus, getCurrentFocus() returns null and the resulting exception is logged
	 * rather than thrown. The context must be an Activity.
	 */
	public void hideKeyBoard(){
		try{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch (RuntimeException ignore) {
			LoginLibUtils.logException(ignore);
		}
	}
	
	/**
	 * Fills the name field and decides whether it is editable. The lookup and key listener are set
	 * up on the first call only, while the text, the watcher and the edit state are set again on
	 * each reset.
	 */
	@SuppressLint("DefaultLocale") 
	private void setWriterProfileNameView(final WriterTO writerTO) {
		if (writerProfileNameView == null) {
			writerProfileNameView = (EditText) mainView.findViewById(R.id.writerNameTxt);
			/* Show the keyboard label instead of enter */
			writerProfileNameView.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);
			/* Hide the keyboard when enter is pressed */
			writerProfileNameView.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
				    		InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				            in.hideSoftInputFromWindow(writerProfileNameView.getWindowToken(), 0);
							handled = true;
						}
					}
					return handled;
				}
			});
		}
		
		// The text set here is no edit, so the watcher that an earlier reset added is taken off first
		writerProfileNameView.removeTextChangedListener(nameWatcher);
		if(writerTO!=null && writerTO.getName()!=null && writerTO.getName().length()>0)
			writerProfileNameView.setText(writerTO.getName());

		// Only the owner gets a watcher; for others the key listener is removed and the field
		// disabled, so it shows the name but takes no input.
		if(userLoginData.getUserId().equalsIgnoreCase(writerTO.getUserId())){
			writerProfileNameView.setCursorVisible(true);
			// Each reset for one's own profile adds a new watcher, and the earlier one has already
			// been removed above, so only one watcher is attached at any time.
			writerProfileNameView.addTextChangedListener(nameWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					
					// The formatted name is only stored; the field's own text is left as typed. An
					// emptied field saves nothing, so the last non-empty name stays stored.
					if(writerProfileNameView.getText()!=null && writerProfileNameView.getText().toString()!=null &&
							writerProfileNameView.getText().toString().length()>0){
						String temp=writerProfileNameView.getText().toString();
						
						// Each space-separated word is capitalised, e.g. "mary ANN" becomes "Mary
						// Ann". A double space yields an empty word and so stays double, while
						// trailing spaces are dropped by split.
						if(temp.contains(" ")){
							String[] nameArray=temp.split(" ");
							temp="";
							for(String name:nameArray){
								temp=temp+makeFirstCharCapital(name)+" ";
							}
							// Removes the single space added after the last word.
							temp=temp.substring(0, temp.length()-1);
						}else{
							temp=makeFirstCharCapital(temp);
						}
						LoginLibUtils.log("temp",temp+"ss");
						LoginTask.setParticularDetailOfUser("name", temp, context);
						profileModified=true;
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
		}
		else {
        	writerProfileNameView.setKeyListener(null);
        	/* Disable the field so that it does not handle key strokes */
        	writerProfileNameView.setEnabled(false);
		}
	}

	
	/**
	 * Same setup pattern as the name field, plus the label that goes with the about text.
	 */
	private void setAboutWriterView(final WriterTO writerTO) {
		if (aboutWriterView == null) {
			aboutWriterView = (EditText) mainView.findViewById(R.id.aboutWriter);
			/* Show the keyboard label instead of enter */
			aboutWriterView.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);
			/* Hide the keyboard when enter is pressed */
			aboutWriterView.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
				    		InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				            in.hideSoftInputFromWindow(aboutWriterView.getWindowToken(), 0);
							handled = true;
						}
					}
					return handled;
				}
			});
		}
		
		if(aboutMeLabel==null){
			aboutMeLabel = (TextView)mainView.findViewById(R.id.aboutMeLabel);
		}
		
		// Detached before setText so that filling in fetched text does not count as a user edit or
		// set profileModified.
		aboutWriterView.removeTextChangedListener(aboutWatcher);
		//show the edit text and label if it's not empty.
		if(writerTO!=null && writerTO.getAboutMe()!=null && writerTO.getAboutMe().length()>0){
			aboutWriterView.setText(writerTO.getAboutMe());
			aboutWriterView.setVisibility(View.VISIBLE);
			aboutMeLabel.setVisibility(View.VISIBLE);
		}
		// else hide the whole group.
		else {
			aboutWriterView.setVisibility(View.GONE);
			aboutMeLabel.setVisibility(View.GONE);
		}
		
		//if it's self-profile
		if(userLoginData.getUserId().equalsIgnoreCase(writerTO.getUserId())){
			aboutWriterView.setCursorVisible(true);
			aboutWriterView.setVisibility(View.VISIBLE);
			aboutMeLabel.setVisibility(View.VISIBLE);
			//set onclickLisetner
			aboutWriterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aboutWriterView.setCursorVisible(true);				}
			});
			//textChanged listener
			aboutWriterView.addTextChangedListener(aboutWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Only non-empty text is saved, so clearing the field entirely leaves the
					// previous about text stored.
					if(aboutWriterView.getText()!=null && aboutWriterView.getText().toString()!=null &&
							aboutWriterView.getText().toString().length()>0){
						LoginTask.setUserAboutMe(context, aboutWriterView.getText().toString());
						profileModified=true;
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		// if it's not self-profile
		else {
        	aboutWriterView.setKeyListener(null);
        	/* Disable the field so that it does not handle key strokes */
        	aboutWriterView.setEnabled(false);
		}
	}

    
	/**
	 * On the first call the three stat layouts and their images are sized to a third of the free
	 * width, and the points view is looked up once.
	 */
	private void setPointsTextView(WriterTO writerTO) {
		if (writerPointsTxtView == null) {
			
			View pointsImgLayout = mainView.findViewById(R.id.pointsImgLayout);
			View questionsImgLayout = mainView.findViewById(R.id.questionsImgLayout);
			View answersImgLayout = mainView.findViewById(R.id.answersImgLayout);
			
			View pointsImg = mainView.findViewById(R.id.pointsImg);
			View questionsImg = mainView.findViewById(R.id.questionsImg);
			View answersImg = mainView.findViewById(R.id.answersImg);
			
			setPointsViewSize(pointsImgLayout, context);
			setPointsViewSize(questionsImgLayout, context);
			setPointsViewSize(answersImgLayout, context);
			
			setPointsImgSize(pointsImg, context);
			setPointsImgSize(questionsImg, context);
			setPointsImgSize(answersImg, context);
						writerPointsTxtView = (TextView) mainView
					.findViewById(R.id.writerPointsTxt);
		}
		// Zero points leaves whatever text the view already has, e.g. the layout's default or a
		// value set earlier.
		if (writerTO != null && writerTO.getPoints() != 0) {
			writerPointsTxtView
					.setText(writerTO.getPoints()+" POINTS");
		}
	}

	/**
	 * Looks the details layout up but does not keep or change it.
	 */
	private void setDiscussionDetailsLayout() {
		mainView.findViewById(R.id.discussionDetailsLayout);
	}

	/**
	 * showLogout is fixed at construction, so each branch runs its lookup once and the views keep
	 * the visibility it set.
	 */
	private void setLogoutTextView(){
		if(showLogout){
			if(logoutTxtView==null){
				logoutTxtView=mainView.findViewById(R.id.logoutTxt);
				logoutTxtView.setVisibility(View.VISIBLE);
				logoutTxtView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LoginLibUtils.logout(context);
					}
				});
			}
			if(turnOffNotificationsTxt==null){
				turnOffNotificationsTxt=(TextView)mainView.findViewById(R.id.turnOffNotificationsTxt);
				turnOffNotificationsTxt.setVisibility(View.VISIBLE);
				
				// The label names the action a tap would take, so it shows the opposite of the
				// current registration state.
				if(!LoginLibUtils.isUserRegisteredForNotification(context)){
					turnOffNotificationsTxt.setText("Turn On Notifications");
					
				}else{
					turnOffNotificationsTxt.setText("Turn Off Notifications");
				}
				turnOffNotificationsTxt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						turnOffClicked();
						
					}
				});
			}
		}else{
			if(logoutTxtView==null){
				logoutTxtView=mainView.findViewById(R.id.logoutTxt);
				logoutTxtView.setVisibility(View.GONE);
			}
			if(turnOffNotificationsTxt==null){
				turnOffNotificationsTxt=(TextView)mainView.findViewById(R.id.turnOffNotificationsTxt);
				turnOffNotificationsTxt.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The state is read once to word the dialog and read again when Yes is pressed, so the toggle
	 * acts on the state at that moment.
	 */
	private void turnOffClicked(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		AlertDialog alertDialog = dialog.create();
		
		// The title and message match the action offered: turning off when registered, turning on
		// when not.
		if(LoginLibUtils.isUserRegisteredForNotification(context)){
		alertDialog.setTitle("Turn Off All Notifications?");
		alertDialog.setMessage("This will turn off all notifications. Are you sure?");
		}else{
			alertDialog.setTitle("Turn On Notifications?");
			alertDialog.setMessage("This will turn on all notifications. You will start receiving notifications.");
		}
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes flips the group notification setting and rewrites the label to offer the
				// reverse action.
				if(LoginLibUtils.isUserRegisteredForNotification(context)){
					LoginLibUtils.putUserNotificationsForGroup(context, false);
					turnOffNotificationsTxt.setText("Turn On Notifications");
				}else{
					LoginLibUtils.putUserNotificationsForGroup(context, true);
					turnOffNotificationsTxt.setText("Turn Off Notifications");
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * A zero question count leaves the existing text. The click listener is set again on every
	 * reset, so it opens the list for the most recent WriterTO.
	 */
	private void setWriterQuestionsTxtView(final WriterTO writerTO) {
		if (writerQuestionsTxtView == null) {
			writerQuestionsTxtView = (TextView) mainView
					.findViewById(R.id.writerQuestionsTxtView);
			
			questionCountLayout = mainView.findViewById(R.id.questionCountLayout);
		}
		if (writerTO != null && writerTO.getQuestionsCount() != 0) {
			writerQuestionsTxtView.setText(writerTO.getQuestionsCount()
					+ " QUESTIONS");
		}
		
		questionCountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startUserQuestionListActivity(writerTO);
				Map<String, String> eventValue = new HashMap<String, String>();
				eventValue.put("Value", "Question_Count_Clicked");
				LoginLibUtils.trackFlurryEvent("Profile_Action", eventValue);
			}
		});
	}
	
	/**
	 * The whole WriterTO goes in the intent under "writerTO", so the list screen can read the
	 * writer from there.
	 */
	private void startUserQuestionListActivity( WriterTO writerTO){
		Intent intent = new Intent(context, UserQuestionsListActivity.class);
		intent.putExtra("writerTO", writerTO);
		context.startActivity(intent);
	}

	private void startUserAnswerListActivity( WriterTO writerTO){
		Intent intent = new Intent(context, UserAnswerListActivity.class);
		intent.putExtra("writerTO", writerTO);
		context.startActivity(intent);
	}
	
	/**
	 * Same pattern as the questions view, but the text is set only for counts above 0, so a
	 * negative count also leaves the existing text.
	 */
	private void setWriterAnswersTxtView(final WriterTO writerTO) {
		if (writerAnswersTxtView == null) {
			writerAnswersTxtView = (TextView) mainView
					.findViewById(R.id.writerAnswersTxtView);
			
			answerCountLayout = mainView.findViewById(R.id.answerCountLayout);
		}
		if (writerTO != null && writerTO.getAnswersCount() > 0) {
			writerAnswersTxtView.setText(writerTO.getAnswersCount()
					+ " ANSWERS");
		}
		
		answerCountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startUserAnswerListActivity(writerTO);
				Map<String, String> eventValue = new HashMap<String, String>();
				eventValue.put("Value", "Answer_Count_Clicked");
				LoginLibUtils.trackFlurryEvent("Profile_Action", eventValue);
			}
		});
		
	}

	/**
	 * Recursively clears each background drawable's callback and empties every ViewGroup once its
	 * children are done, so no drawable keeps a link back to the views.
	 */
	private void unbindDrawables(View view) {
		  if (view != null) {
		    if (view.getBackground() != null) {
		      view.getBackground().setCallback(null);
		    }
		    // AdapterView is skipped because its removeAllViews throws
		    // UnsupportedOperationException.
		    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
		      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		        unbindDrawables(((ViewGroup) view).getChildAt(i));
		      }
		      ((ViewGroup) view).removeAllViews();
		    }
		  }
		}
	
	/**
	 * For one's own profile the image is reloaded on every reset and tapping it starts the photo
	 * change; for other writers it loads only while profileBitmap is still null, so later resets
	 * keep the first image.
	 */
	private void setWriterProfieImageView(final WriterTO writerTO) {
		if (writerProfileImageView == null) {
			writerProfileImageView = (ImageViewRounded) mainView
					.findViewById(R.id.writerProfileImgView);
		}
		if (userLoginData.getUserId().equalsIgnoreCase(writerTO.getUserId())) {
			writerProfileImageView.setImageResource(R.drawable.writer_dummy_photo);
			
			
			if (writerTO != null && writerTO.getProfileImg() != null
					&& writerTO.getProfileImg().length() > 0) {
				Bitmap bitmapLoading = ((BitmapDrawable) context
						.getResources().getDrawable(
								R.drawable.dummy_profile_pic_1)).getBitmap();
				// Stored paths lacking that fixed marker are treated as relative and given the
				// site prefix, while paths containing it are loaded as full URLs. Both are
				// requested at 150 x 150 with a placeholder bitmap shown meanwhile.
				if (!writerTO.getProfileImg().contains("facebook")) {
					profileBitmap = BitmapCacheManager.getInstance().loadBitmap(
							"http://www.learning-site.example/" + writerTO.getProfileImg(),
							writerProfileImageView, 150, 150, bitmapLoading );
				} else {
					LoginLibUtils.log("profileImg", "s"
							+ writerTO.getProfileImg());
					profileBitmap = BitmapCacheManager.getInstance().loadBitmap(
							writerTO.getProfileImg(), writerProfileImageView,
							150, 150, bitmapLoading);
				}
			}
			// Opens a chooser for any image type; the result comes back to the host activity,
			// which has to pass it on to onActivityResult here.
			writerProfileImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_REQUEST_CODE);
					} catch (RuntimeException e) {
						LoginLibUtils.logException(e);
					}
				}
			});
		} else {
			if (writerTO != null && writerTO.getProfileImg() != null
					&& writerTO.getProfileImg().length() > 0) {
				if (profileBitmap==null) {
					Bitmap bitmapLoading = ((BitmapDrawable) context
						.getResources().getDrawable(
								R.drawable.other_writer_dummy_photo))
						.getBitmap();
					profileBitmap = BitmapCacheManager.getInstance().loadBitmap(
						"http://www.learning-site.example/" + writerTO.getProfileImg(),
						writerProfileImageView, 150, 150, bitmapLoading);
					
				}
				
			}
		}
	}
	
	/**
	 * Finds the spinner once and starts its animation, and also caches the details layout that
	 * postSuccessful makes visible.
	 */
	private void setLoadingProgressBar() {
		if (loadingProgressBar == null) {
			loadingProgressBar = mainView
					.findViewById(R.id.loadingWriterDetailsProgressBar);

			DiscussUtils
					.setProgressAnimation(loadingProgressBar);
		}
		
		if(userDetailsLayout==null)
			userDetailsLayout = mainView.findViewById(R.id.userDetailsLayout);
		
	}
	
	/**
	 * Fetches again only when the screen is idle and the about text is the empty string, as it is
	 * for a WriterTO built from a push payload; a null about text does not trigger it.
	 */
	public void onResume(WriterTO writerTO){
		if(!taskRunning && writerTO!=null && writerTO.getAboutMe()!=null && writerTO.getAboutMe().length()==0){
			if (LoginLibUtils.isConnected(context)) {
				LocalGetWriterProfileTask getWriterProfileTask = new LocalGetWriterProfileTask(userId,
						context,writerTO);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					getWriterProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					getWriterProfileTask.execute();
			} else {
				Toast toast = Toast.makeText(context, "Network not found. "
						+ "Please connect to internet.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (loadingProgressBar != null)
					loadingProgressBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fills every part of the screen from one WriterTO; it runs once from the constructor and
	 * again with the merged data after a fetch succeeds.
	 */
	private void resetViews(WriterTO writerTO){
		setWriterProfieImageView(writerTO);
		setWriterProfileNameView(writerTO);
		setAboutWriterView(writerTO);
		setPointsTextView(writerTO);
		setWriterQuestionsTxtView(writerTO);
		setWriterAnswersTxtView(writerTO);
		setWriterLevel(writerTO);
		setLogoutTextView();
		setDiscussionDetailsLayout();
	}
	
	/**
	 * Opens the crop screen on the temporary file with a 1:1 aspect, so the result is square, and
	 * with scaling turned on.
	 */
	private void startCropImage() {

		mFileTemp = new File(Environment.getExternalStorageDirectory(),
				TEMP_PHOTO_FILE_NAME);
		Intent intent = new Intent(context, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);

		intent.putExtra(CropImage.ASPECT_X, 1);
		intent.putExtra(CropImage.ASPECT_Y, 1);

		((Activity) context).startActivityForResult(intent,
				REQUEST_CODE_CROP_IMAGE);
	}
	
	/**
	 * Copies in chunks of at most 1024 bytes until read returns -1; neither stream is closed here,
	 * so the caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
	        throws IOException {

	    byte[] buffer = new byte[1024];
	    int bytesRead;
	    while ((bytesRead = input.read(buffer)) != -1) {
	        output.write(buffer, 0, bytesRead);
	    }
	}
	

	/**
	 * Handles the two results of the photo change chain: the picked image goes to the crop screen,
	 * and the cropped image is shown, saved and uploaded. Results that are cancelled or that
	 * belong to another writer's profile are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data,WriterTO writerTO) {
		if (resultCode != Activity.RESULT_OK) {
			LoginLibUtils.log("resolut not ok", "mara");
			return;
		}else if (!userLoginData.getUserId().equalsIgnoreCase(writerTO.getUserId())){
			LoginLibUtils.log("idhar", "mara");
			return;
		}
		
		switch (requestCode) {
		// The picked content is copied into mFileTemp because CropImage
		// is given a file path rather than a content URI.
		case IMAGE_REQUEST_CODE:
			// The streams are closed by try-with-resources before cropping starts, so the temp
			// file is complete when the crop screen reads it.
			try {
				LoginLibUtils.log("eun","profile imgs");
				try (InputStream input=context.getContentResolver().openInputStream(data.getData());
						OutputStream output=new FileOutputStream(mFileTemp)) {
					copyStream(input, output);
				}
				startCropImage();
			} catch (Exception e) {
				LoginLibUtils.logException(e);
			}
			break;
		// A null path means there is nothing to apply, so the method returns without changing the
		// picture.
		case REQUEST_CODE_CROP_IMAGE:
			try {

				String path = data.getStringExtra(CropImage.IMAGE_PATH);
				if (path == null) {
					return;
				}
				if (profileBitmap!=null) {
                    if (!profileBitmap.isRecycled()) {
                    	profileBitmap = null;
					}
				}
				
				// The bitmap shown is decoded from the temp file, while the path returned by the
				// crop screen is the one stored and uploaded.
				profileBitmap = BitmapFactory
						.decodeFile(mFileTemp.getPath());
				LoginTask.setUserProfilePicPath(context, path);
				writerProfileImageView.setImageBitmap(profileBitmap);
				String filepath=LoginTask.getUserProfilePicPath(context);
					if(filepath.length()>0)
						LoginTask.uploadImageToServer(context, filepath);
				LoginLibUtils.trackPageView(context, "Profile Pic Changed",false);
				LoginLibUtils.trackEvent(context, "DrawerContainerActivity","Profile Pic Changed", "", 1L);
			} catch (Exception e) {
				LoginLibUtils.logException(e);
			}
			break;

		}

	}
	/**
	 * Decodes an image scaled down to roughly 100 px on its longer side in two passes: one reading
	 * only the bounds, and one decoding with a power-of-two sample size. Each pass opens its own
	 * stream, since the first one is used up.
	 */
	public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
	    InputStream input = context.getContentResolver().openInputStream(uri);

	    BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
	    // allocated.
	    onlyBoundsOptions.inJustDecodeBounds = true;
	    onlyBoundsOptions.inDither=true;
	    onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
	    BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
	    input.close();
	    
	    // A size of -1 means the stream could not be decoded as an image, so null is returned.
	    if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
	        return null;

	    int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

	    // The ratio comes from integer division, e.g. a longer side of 450 gives 450 / 100 = 4 and
	    // so a sample size of 4; 100 px or less gives 1.
	    double ratio = (originalSize > 100) ? (originalSize / 100) : 1.0;

	    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	    bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
	    bitmapOptions.inDither=true;
	    bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
	    input = context.getContentResolver().openInputStream(uri);
	    Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
	    input.close();
	    return bitmap;
	}

	/**
	 * Rounds the ratio down to a power of two, e.g. 3.0 gives 2 and 4.0 gives 4; ratios below 1
	 * floor to 0, which highestOneBit keeps at 0, so 1 is returned instead.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio){
	    int k = Integer.highestOneBit((int)Math.floor(ratio));
	    if(k==0) return 1;
	    else return k;
	} 
	
	@SuppressLint("DefaultLocale") 
	private void setWriterLevel(WriterTO writerTO){
		if (levelTxtView==null) {
			levelTxtView=(TextView) mainView.findViewById(R.id.levelTxt);
		}

		// An empty or missing level leaves the previous text and color. Otherwise the level is
		// shown upper-cased on a background built from its three color components.
		if(writerTO.getLevel()!=null && writerTO.getLevel().length()>0){
			levelTxtView.setText(writerTO.getLevel().toUpperCase());
			int color=Color.rgb(writerTO.getLevelColorR(), writerTO.getLevelColorG(), writerTO.getLevelColorB());
			levelTxtView.setBackgroundColor(color);
		}
	}
	
}
