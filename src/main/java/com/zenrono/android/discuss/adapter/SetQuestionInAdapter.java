/*
 * Binds discussion questions and sponsored entries onto recycled list-row views for an adapter
 * built on BaseAdapterForImageLoading. setQuestion is the entry point. It creates or reuses a
 * QuestionViewHolder kept in the view's tag and switches the row between the ad layout and the
 * question layout. It then fills either the ad fields through setAd, or the writer image, answer
 * count, author, text, time, votes, new badge, share and report controls. Vote clicks update the
 * DiscussQuestionTO and the visible counts at once, then post the vote in a background task. The
 * scale animations and size values are built once in the constructor and shared by every row; the
 * context must be an Activity, because it is cast to one.
 */
package com.zenrono.android.discuss.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.discuss.AnswerListActivity;
import com.zenrono.android.discuss.WriterProfileActivity;
import com.zenrono.android.discuss.common.UnfollowListener;
import com.zenrono.android.discuss.holder.QuestionViewHolder;
import com.zenrono.android.discuss.process.VoteQuestionTask;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discuss.util.DiscussUtil;
import com.zenrono.android.discussion.R;
import com.zenrono.android.inmobi.NativeAdUnit;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SetQuestionInAdapter extends BaseAdapterForImageLoading {
	private Context context;
	
	/**
	 * Placeholder profile pictures, picked per row by the writer's numeric user id modulo 6; for
	 * example, id "14" gives 14 % 6 = 2, which is dummy_profile_pic_3.
	 */
	public int[] initialDrawable = {R.drawable.dummy_profile_pic_1,R.drawable.dummy_profile_pic_2,
			                           R.drawable.dummy_profile_pic_3,R.drawable.dummy_profile_pic_4,
			                           R.drawable.dummy_profile_pic_5,R.drawable.dummy_profile_pic_6};

	/**
	 * When false, the give-answer button is made invisible and the highlighted answer excerpt is
	 * hidden.
	 */
	private boolean showGiveAnswer;
	/**
	 * Icon and text sizes computed once from the screen, then applied to each newly inflated row
	 * in setSizes.
	 */
	private QuestionInfoSize infoSize;
	
	/**
	 * Press animations built once and shared by all rows; fillAfter keeps the end scale after they
	 * finish.
	 */
	private ScaleAnimation shrinkQuestionDown;
	private ScaleAnimation growQuestionDown;	
	private ScaleAnimation shrinkQuestionTop;
	private ScaleAnimation growQuestionTop;
	private Animation growGiveAnswerAnimation;
	private ScaleAnimation shrinkGiveAnswerAnimation;
	private ScaleAnimation growGiveShareAnimation;
	private ScaleAnimation shrinkGiveShareAnimation;
	/**
	 * When true, every click handler below returns without acting and the press animations are not
	 * installed, so rows only display data.
	 */
	private boolean isDemo;
	
	/**
	 * The context is cast to Activity here, so passing a non-Activity context fails at
	 * construction.
	 */
	public SetQuestionInAdapter(Context context, boolean showGiveAnswer){
		this.context = context;
		this.showGiveAnswer = showGiveAnswer;
		if(infoSize==null){
			infoSize = setSizeValues((Activity)context);			
		}
		setQuestionDownVoteAnimation();
		setQuestionUpVoteAnimation();
		setGiveAnswerAnimation();
		setShareAnimation();
		
		// Image-loading options for the inherited loader: results are cached in memory and on
		// disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true)
		.build();	
	}
	
	/**
	 * Same setup as the two-argument constructor, plus the demo flag.
	 */
	public SetQuestionInAdapter(Context context, boolean showGiveAnswer , boolean isDemo){
		this.context = context;
		this.showGiveAnswer = showGiveAnswer;
		this.isDemo= isDemo;
		if(infoSize==null){
			infoSize = setSizeValues((Activity)context);			
		}
		setQuestionDownVoteAnimation();
		setQuestionUpVoteAnimation();
		setGiveAnswerAnimation();
		setShareAnimation();
		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true)
		.build();	
	}
	
	/**
	 * Looks up every child view once per inflated row so later binds reuse the references instead
	 * of searching the tree again.
	 */
	private void setHolder(QuestionViewHolder holder, View view){
		holder.writerImg = (ImageViewRounded)view.findViewById(R.id.writerImg);
		holder.reportDownIcon =  view.findViewById(R.id.reportDownIcon);
		holder.writerInitial = (TextView)view.findViewById(R.id.writerInitial);
		holder.askedByTxt = (TextView)view.findViewById(R.id.askedByTxt);
		holder.answerCountTxt  = (TextView)view.findViewById(R.id.answerCountTxt);		
		holder.downvoteCountTxt = (TextView)view.findViewById(R.id.downvoteCountTxt);
		holder.downvoteTxt = (ImageView)view.findViewById(R.id.downvoteTxt);
		holder.questionTxt = (TextView)view.findViewById(R.id.questionTxt);
		holder.timeTxt = (TextView)view.findViewById(R.id.timeTxt);
		holder.voteTxt =(ImageView)view.findViewById(R.id.voteTxt);
		holder.voteCountTxt = (TextView)view.findViewById(R.id.voteCountTxt);
		holder.giveAnswerLayout = view.findViewById(R.id.giveAnswerLayout);
		holder.answerTxt = (TextView)view.findViewById(R.id.answerTxt);
		holder.shareLayout  = view.findViewById(R.id.shareLayout);
		holder.isNewImageView = view.findViewById(R.id.isNewImageView);
		holder.voteLayout = view.findViewById(R.id.voteLayout);
		holder.downVoteLayout = view.findViewById(R.id.downVoteLayout);
		holder.postedFromImageView = (ImageView)view.findViewById(R.id.postedFromImageView);
		holder.isAnswerView = QuestionViewHolder.IS_NOT_ANSWER_VIEW;
		holder.questionInfoLayout = view.findViewById(R.id.questionInfoLayout);
		
		//for Ad
		holder.installBtn = view.findViewById(R.id.installBtn);
		holder.snapImageView = (ImageView)view.findViewById(R.id.snapImageView);
		holder.adIcon = (ImageView)view.findViewById(R.id.adIcon);
		holder.sponsoredTxt  = view.findViewById(R.id.sponsoredTxt);
		holder.adRatingBarLayout = view.findViewById(R.id.adRatingBarLayout);
		holder.adLoadingProgressBar = view.findViewById(R.id.adLoadingProgressBar);
		holder.questionCompleteLayout  = view.findViewById(R.id.questionCompleteLayout);
	}
	/**
	 * Binds one list item; newView tells whether the view was just inflated and needs a holder, or
	 * is recycled and already carries one in its tag.
	 */
	public void setQuestion(DiscussQuestionTO questionTO, View view, boolean newView, BaseAdapter adapter ){
		QuestionViewHolder holder;
		// Only fresh views get a holder and the size adjustments; a recycled view keeps both from
		// its first bind.
		if(newView){
			holder = new QuestionViewHolder();
			setHolder(holder, view);
			view.setTag(holder);
			setSizes(view);
			LoginLibUtils.log("first", "newview");
		}else{
			holder = (QuestionViewHolder)view.getTag();
		}
		 boolean isAd = questionTO.isAd();
		 // Ad rows hide the question metadata and show the install button, snapshot image, rating
		 // and sponsored label.
		 if(isAd){
			 //display the ad layout
			  holder.questionTxt.setVisibility(View.VISIBLE);
			 holder.questionInfoLayout.setVisibility(View.GONE);
			 holder.installBtn.setVisibility(View.VISIBLE);
			 holder.snapImageView.setVisibility(View.VISIBLE);
			 holder.answerCountTxt.setVisibility(View.GONE);
			 holder.answerTxt.setVisibility(View.GONE);
			 holder.postedFromImageView.setVisibility(View.GONE);
			 holder.timeTxt.setVisibility(View.GONE);
			 holder.adIcon.setVisibility(View.VISIBLE);
			 holder.writerImg.setVisibility(View.GONE);
			 holder.reportDownIcon.setVisibility(View.GONE);
			 holder.sponsoredTxt.setVisibility(View.VISIBLE);
			 holder.adRatingBarLayout.setVisibility(View.VISIBLE);
			 holder.questionCompleteLayout.setVisibility(View.VISIBLE);
			 holder.adLoadingProgressBar.setVisibility(View.GONE);
			 holder.isNewImageView.setVisibility(View.GONE);
			 setAd(view, questionTO, holder, adapter);
		 }else if(holder.installBtn.getVisibility()==View.VISIBLE){
			 holder.questionTxt.setVisibility(View.VISIBLE);
			 holder.questionInfoLayout.setVisibility(View.VISIBLE);
			 holder.installBtn.setVisibility(View.GONE);
			 holder.snapImageView.setVisibility(View.GONE);
			 holder.answerCountTxt.setVisibility(View.VISIBLE);
			 holder.answerTxt.setVisibility(View.VISIBLE);
			 holder.postedFromImageView.setVisibility(View.VISIBLE);
			 holder.timeTxt.setVisibility(View.VISIBLE);
			 holder.adIcon.setVisibility(View.INVISIBLE);
			 holder.writerImg.setVisibility(View.VISIBLE);
			 holder.reportDownIcon.setVisibility(View.VISIBLE);
			 holder.sponsoredTxt.setVisibility(View.GONE);
			 holder.adRatingBarLayout.setVisibility(View.GONE);
			 holder.questionCompleteLayout.setVisibility(View.VISIBLE);
			 holder.adLoadingProgressBar.setVisibility(View.GONE);
			 holder.isNewImageView.setVisibility(View.GONE);
		 }
		 // Question content is bound only for non-ad rows; ad rows were filled by setAd above.
		 if(!isAd){
			 setWriterInitial(view, questionTO,holder);
			 setAnswerCount(view, questionTO, holder);
			 setAskedBy(view, questionTO, holder);
			 setQuestionTxt(view,questionTO ,holder);
			 setTime(view, questionTO, holder);
			 
			 TextView upVoteCountView = holder.voteCountTxt;
			 TextView downVoteCountView = holder.downvoteCountTxt;
			 ImageView upVoteImageView = holder.voteTxt;
			 ImageView downVoteImageView = holder.downvoteTxt;
			 // Both vote setters get all four vote views, because a vote in one direction may also
			 // undo the opposite vote and redraw its count.
			 setUpVoteCount(view,questionTO, downVoteCountView, upVoteCountView, upVoteImageView,downVoteImageView, holder);
			 setDownVoteCount(view,questionTO, downVoteCountView, upVoteCountView, upVoteImageView,downVoteImageView, holder);
			 setShowNew(view, questionTO, holder);
			 setShare(view, questionTO, holder);
			 setReportIcon(view, questionTO, holder);
		 }
		
		
	}
	// for Ad
	private void setAd(View view, final DiscussQuestionTO questionTO, QuestionViewHolder holder , BaseAdapter adapter) {
		// Fills an ad row from the NativeAdUnit attached to the question.
		TextView askedByView = holder.askedByTxt;
		 TextView questionTxt = holder.questionTxt; 
			// With no ad unit yet, the row shows only the loading spinner; a later bind after the
			// unit arrives fills the content.
			if(questionTO.getAdUnit()!=null){
				 final NativeAdUnit adUnit = questionTO.getAdUnit();
				
				 askedByView.setText(adUnit.getTitle());
				 questionTxt.setText(adUnit.getDescription());
				 imageLoader.displayImage(adUnit.getIconUrl(), holder.adIcon, options, animateFirstListener);
				 double ratio = adUnit.getSnapAspectRatio();
				 ViewGroup.LayoutParams lp = holder.snapImageView.getLayoutParams();
				 // The snapshot width is taken as the screen width less four padding units. Its
				 // height then follows the aspect ratio, for example (1080 - 4 * 10) / 1.91 gives
				 // 1040 / 1.91, truncated to 544 pixels.
				 int tempWidth =  context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.questionLayoutPadding)*4;
				 LoginLibUtils.log("widht", tempWidth+ "s");
				lp.height = (int) (tempWidth/ ratio);
			    LoginLibUtils.log("lp.height", lp.height+ "s");
				holder.snapImageView.setLayoutParams(lp);
				imageLoader.displayImage(adUnit.getSnapUrl(), holder.snapImageView, options, animateFirstListener);
				// Replaces any earlier listener on this recycled button, so the landing URL is
				// always that of the current ad.
				holder.installBtn.setOnClickListener(new View.OnClickListener(){
				
					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUnit.getLandingURL()));
						
						context.startActivity(browserIntent);		
						
					}
					
				});
				
				
				//for setting the ad rating if present
				 for (int i = 0 ; i<5 ; i++){

					// Star views are found by resource name, so the layout must define ratingStar0
					// through ratingStar4.
					int starId = context.getResources().getIdentifier( "id/ratingStar"+i , null, context.getPackageName());
		             ImageView ratingImgView =  (ImageView) view.findViewById(starId);
		             ViewGroup.LayoutParams layoutParams = ratingImgView.getLayoutParams();
		             layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);
		             layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);

		        	 // Star i is filled when i + 1 is at most the rating; a rating of 3.5 fills
		        	 // stars 0 to 2 and greys stars 3 and 4.
		        	 if((i+1) <=adUnit.getRating()){
		        		 ratingImgView.setImageResource(R.drawable.course_red_rating_icon);
		        	 }else{
		        		 ratingImgView.setImageResource(R.drawable.course_grey_rating_icon);
		        	 }
				 }
				 
					holder.adLoadingProgressBar.setVisibility(View.GONE);
					holder.questionCompleteLayout.setVisibility(View.VISIBLE);
			}else{
				holder.adLoadingProgressBar.setVisibility(View.VISIBLE);
				holder.questionCompleteLayout.setVisibility(View.GONE);
			}
		
	}

	/**
	 * Wires the report icon to open the report popup for this question, except in demo mode.
	 */
	private void setReportIcon(View view, final DiscussQuestionTO questionTO, QuestionViewHolder holder) {
		View reportView = holder.reportDownIcon;
		// Raises the icon above its siblings so overlapping views do not take its touches.
		reportView.bringToFront();
		reportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isDemo){
					new DiscussUtil().showReportErrorQuestionPopup(questionTO,context);					
				}
			}
		});
	}

	/**
	 * Static so it can be called before an adapter exists; it derives icon and text sizes from the
	 * screen of the given activity.
	 */
	public static  QuestionInfoSize setSizeValues(Activity context){
		LoginLibUtils.setScales(context);
		QuestionInfoSize infoSize = new QuestionInfoSize();
		// Screen width in inches, from pixels over horizontal dpi; 1080 px at 400 dpi gives 2.7
		// inches.
		float widthInch = context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().xdpi;
		int addAnswerIconSize =(int) (32 * LoginLibConstants.scaleX);
		float addAnswerTxtSize = widthInch/28;
		// The icon is 32 scaled units, capped at 50 pixels; with scaleX 2 it would be 64, so it
		// becomes 50.
		if(addAnswerIconSize>50){
			addAnswerIconSize = 50;
		}
		// Text size in inches is the width over 28, capped at 0.09; 2.7 / 28 is about 0.096, so it
		// is lowered to 0.09.
		if(addAnswerTxtSize>.09){
			addAnswerTxtSize = (float)0.09;
		}
		LoginLibUtils.log("iconsize"+LoginLibConstants.scaleX, addAnswerIconSize+"s");
		infoSize.setAddAnswerIconSize(addAnswerIconSize);
		infoSize.setAddAnswerTxtSize(addAnswerTxtSize);

		return infoSize;
	}
	/**
	 * Applies the computed sizes to the action icons and their labels; the text is set in inches
	 * to match the units setSizeValues works in.
	 */
	private void setSizes(View view) {
		View addAnswerIcon = view.findViewById(R.id.addAnswerIcon);
		TextView giveAnswerTxt = (TextView)view.findViewById(R.id.giveAnswerTxt);
		View shareImgIcon = view.findViewById(R.id.shareImgIcon);
		TextView shareTxt = (TextView)view.findViewById(R.id.shareTxt);
		View voteTxt = view.findViewById(R.id.voteTxt);
		TextView voteCountTxt = (TextView)view.findViewById(R.id.voteCountTxt);
		View downvoteTxt = view.findViewById(R.id.downvoteTxt);
		TextView downvoteCountTxt = (TextView)view.findViewById(R.id.downvoteCountTxt);
		
		setParams(addAnswerIcon);
		setParams(shareImgIcon);
		setParams(voteTxt);
		setParams(downvoteTxt);
		shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, infoSize.getAddAnswerTxtSize());
		giveAnswerTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, infoSize.getAddAnswerTxtSize());
		voteCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, infoSize.getAddAnswerTxtSize());
		downvoteCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, infoSize.getAddAnswerTxtSize());
		
	}
	
	/**
	 * Makes the view a square of the computed icon size in pixels.
	 */
	private void setParams(View view){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = infoSize.getAddAnswerIconSize();
		layoutParams.height = infoSize.getAddAnswerIconSize();
		view.setLayoutParams(layoutParams);
		
	}
	/**
	 * Shows the new badge once, then fades it out five seconds later.
	 */
	private void setShowNew(View view, DiscussQuestionTO question, QuestionViewHolder holder) {
		final View tempView = holder.isNewImageView;
		if(question.isShowNew()){
			tempView.setVisibility(View.VISIBLE);
			// Clearing the flag on the model means a later bind of the same question hides the
			// badge instead of starting another timer.
			question.setShowNew(false);
        	final Timer timer = new Timer();
            // The timer's own thread runs the task, so the fade is posted back to the UI thread,
            // which views require.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                	// the task runs once, so its thread is ended here
                	timer.cancel();
                	try {
                		((Activity) context).runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                            	
                            	if(tempView!=null){
                            		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                    alphaAnimation.setDuration(200);
                                    // fillAfter leaves the badge at zero alpha; its visibility
                                    // stays VISIBLE until a later bind sets it GONE.
                                    alphaAnimation.setFillAfter(true);
                            		tempView.startAnimation(alphaAnimation);                                        	
                            	}
                            }
                        });
					} catch (RuntimeException e) {
						LoginLibUtils.logException(e);
					}
                }}, 5000); // 5 Sec delay
           
		}else{
			tempView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the writer profile with a WriterTO built from what the question carries: name, user id
	 * and profile image. Counts and points are passed as zero and the text fields as empty.
	 */
	private void startWriterActivity(DiscussQuestionTO question){
		Intent intent = new Intent(context, WriterProfileActivity.class);
		WriterTO writerTO = new WriterTO();
		writerTO.setName(question.getName());
		writerTO.setAnswersCount(0);
		writerTO.setAboutMe("");
		writerTO.setGender("");
		writerTO.setPoints(0);
		writerTO.setUserId(question.getUserId());
		writerTO.setProfileImg(question.getProfileImg());
		writerTO.setQuestionsCount(0);
		intent.putExtra("writerTO", writerTO);
		context.startActivity(intent);
	}

	/**
	 * Sets the writer avatar, starting from the placeholder so a recycled row never shows the
	 * previous writer while the remote image loads.
	 */
	private void setWriterInitial(View view, final DiscussQuestionTO question, QuestionViewHolder holder) {
		String profileImg = question.getProfileImg();
		int tempColor = initialDrawable[(Integer.parseInt(question.getUserId()))%6];
		ImageViewRounded writerImageView = holder.writerImg;
		// A null, empty or literal "null" path leaves only the placeholder.
		if(profileImg==null||profileImg.length()<=0||profileImg.equalsIgnoreCase("null")){
			writerImageView.setImageResource(tempColor);
		}else{
			String webPath = profileImg;
			// Paths containing this marker are used as full URLs; all others are relative and get
			// the site prefix.
			if(profileImg.contains("facebook")){
				LoginLibUtils.log("profileImg", webPath);
			}else{
				webPath = "http://www.qa-portal.example/" + profileImg;
			}
			writerImageView.setImageResource(tempColor);
			imageLoader.displayImage(webPath, writerImageView, options, animateFirstListener);
		}
		writerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isDemo){
					startWriterActivity(question);					
				}
			}
		});
		holder.writerInitial.setVisibility(View.GONE);
	
	}
	/**
	 * Shows the up-vote count and state, and wires a click that records an up-vote. Clicking an
	 * already up-voted question does nothing, so a vote cannot be withdrawn here.
	 */
	private void setUpVoteCount(final View view, final DiscussQuestionTO questionTO, final TextView downVoteCountView, final TextView upVoteCountView, final ImageView upVoteImageView,final ImageView downVoteImageView, QuestionViewHolder holder) {
		upVoteCountView.setText(questionTO.getUpVoteCount()+"");
		if(questionTO.isUpVoted()){
			upVoteImageView.setImageResource(R.drawable.vote_icon);
		}else{
			upVoteImageView.setImageResource(R.drawable.vote_icon_normal);
		}
		final  View voteLayout = holder.voteLayout;
		voteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isDemo){
					// The model is updated before the request is sent. With 5 up and 2 down while
					// down-voted, a click gives 6 up and 1 down, and the down-vote flag is
					// cleared.
					if(!questionTO.isUpVoted()){
						LoginLibUtils.trackEvent(context, "Question", "UpVoted", "",1L);
						Map<String, String> trackMap = new HashMap<String, String>();
						trackMap.put("Question_ID", questionTO.getQuestionId()+"");
						trackMap.put("Object", "Question");
						LoginLibUtils.trackFlurryEvent("Vote_Up", trackMap);
					questionTO.setUpVoted(true);
					// Hosting screens that implement UnfollowListener are told to update their
					// follow text after an up-vote.
					if(context instanceof UnfollowListener){
						UnfollowListener listener = (UnfollowListener)context;
						listener.setUnFollowText(true);
					}
					if(questionTO.isDownVoted()){
						questionTO.setDownVoteCount(questionTO.getDownVoteCount()-1);
						questionTO.setDownVoted(false);
						downVoteCountView.setText(questionTO.getDownVoteCount()+"");
						downVoteImageView.setImageResource(R.drawable.vote_down_icon_normal);
					}
					upVoteImageView.setImageResource(R.drawable.vote_icon);
					questionTO.setUpVoteCount(questionTO.getUpVoteCount()+1);
					upVoteCountView.setText(questionTO.getUpVoteCount()+"");
					voteQuestion( questionTO.getQuestionId()+"" , "up" );
					}
				}
			}
            
		});   
		// Installed after the click listener; the touch listener returns false, so the click still
		// fires.
		setUpVoteTouchListener(voteLayout);
	}
	/**
	 * Sends the vote in a background task; from Honeycomb on, the thread pool executor is used so
	 * the task does not wait behind other AsyncTasks on the default serial executor.
	 */
	private void voteQuestion(String questionId, String uporDown) {
		LocalVoteQuestionTask task = new LocalVoteQuestionTask(questionId, uporDown, context, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);			
		}else{
			task.execute(new Void[0]);
		}
		
	}
	/**
	 * The counts on screen were already changed before the request, and these empty callbacks
	 * leave them as they are whether the post succeeds or fails.
	 */
	private class LocalVoteQuestionTask extends VoteQuestionTask{
		
		public LocalVoteQuestionTask(String questionId, String upOrDown,
				Context context, boolean isQuestion) {
			super(questionId, upOrDown, context, isQuestion);
		}

		@Override
		public void postSuccessful() {
			
		}
		@Override
		public void postFailed() {
			
		}

	}
	/**
	 * Mirror of setUpVoteCount for down-votes: a down-vote removes an existing up-vote and
	 * decrements its count, and repeat clicks do nothing.
	 */
	private void setDownVoteCount(View view, final DiscussQuestionTO questionTO, final TextView downVoteCountView, final TextView upVoteCountView, final ImageView upVoteImageView,final ImageView downVoteImageView, QuestionViewHolder holder) {
		downVoteCountView.setText(questionTO.getDownVoteCount()+"");
		if(questionTO.isDownVoted()){
			downVoteImageView.setImageResource(R.drawable.vote_down_icon);
		}else{
			downVoteImageView.setImageResource(R.drawable.vote_down_icon_normal);
		}
		final  View voteLayout = holder.downVoteLayout;
		voteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isDemo){
					if(!questionTO.isDownVoted()){
						Map<String, String> trackMap = new HashMap<String, String>();
						trackMap.put("Question_ID", questionTO.getQuestionId()+"");
						trackMap.put("Object", "Question");
						LoginLibUtils.trackFlurryEvent("Vote_Down", trackMap);
						LoginLibUtils.trackEvent(context, "Question", "DownVoted", "",1L);
						questionTO.setDownVoted(true);
						if(questionTO.isUpVoted()){
							questionTO.setUpVoteCount(questionTO.getUpVoteCount()-1);
							questionTO.setUpVoted(false);
							upVoteCountView.setText(questionTO.getUpVoteCount()+"");
							upVoteImageView.setImageResource(R.drawable.vote_icon_normal);
						}
						downVoteImageView.setImageResource(R.drawable.vote_down_icon);
						questionTO.setDownVoteCount(questionTO.getDownVoteCount()+1);
						downVoteCountView.setText(questionTO.getDownVoteCount()+"");
						voteQuestion(questionTO.getQuestionId()+"", "down");
					}
				}
			}
		});		
		setTouchListener(voteLayout);
	}
	/**
	 * Pairs of 200 ms scale animations around the view's centre, grow from 1x to 2x and shrink
	 * back. The up-vote pair below is built the same way.
	 */
	private void setQuestionDownVoteAnimation(){
		shrinkQuestionDown =  new ScaleAnimation(
				2,1,
				2,1,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		shrinkQuestionDown.setDuration(200);
		shrinkQuestionDown.setFillAfter(true);
		
		growQuestionDown = new ScaleAnimation(
				1,2,
				1,2,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		growQuestionDown.setDuration(200);
		growQuestionDown.setFillAfter(true);
	}
	private void setQuestionUpVoteAnimation(){
		shrinkQuestionTop =  new ScaleAnimation(
				2,1,
				2,1,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		shrinkQuestionTop.setDuration(200);
		shrinkQuestionTop.setFillAfter(true);
		
		growQuestionTop = new ScaleAnimation(
				1,2,
				1,2,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		growQuestionTop.setDuration(200);
		growQuestionTop.setFillAfter(true);
	}
	/**
	 * Milder 1x to 1.2x press feedback for the give-answer button; the share pair below uses the
	 * same values.
	 */
	private void setGiveAnswerAnimation(){
		growGiveAnswerAnimation =  new ScaleAnimation(
				1,1.2f,
				1,1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		growGiveAnswerAnimation.setDuration(200);
		growGiveAnswerAnimation.setFillAfter(true);
		
		shrinkGiveAnswerAnimation = new ScaleAnimation(
				1.2f,1,
				1.2f,1,			
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		shrinkGiveAnswerAnimation.setDuration(200);
		shrinkGiveAnswerAnimation.setFillAfter(true);
		
	}
	private void setShareAnimation(){
		growGiveShareAnimation =  new ScaleAnimation(
				1,1.2f,
				1,1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		growGiveShareAnimation.setDuration(200);
		growGiveShareAnimation.setFillAfter(true);
		
		shrinkGiveShareAnimation = new ScaleAnimation(
				1.2f,1,
				1.2f,1,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		shrinkGiveShareAnimation.setDuration(200);
		shrinkGiveShareAnimation.setFillAfter(true);
		
	}
	
	/**
	 * Grows the up-vote control on press and shrinks it on release or cancel, so an interrupted
	 * gesture still returns it to normal size.
	 */
	private void setUpVoteTouchListener( View view) {
		if(!isDemo){
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
						if(growQuestionTop!=null){
							v.startAnimation(growQuestionTop);
						}
									                
					}
					else if ( event.getAction() == MotionEvent.ACTION_UP ) {
						if(shrinkQuestionTop!=null){
							v.startAnimation(shrinkQuestionTop);
						}
					}
					else if ( event.getAction() == MotionEvent.ACTION_CANCEL ) {
						if(shrinkQuestionTop!=null){
							v.startAnimation(shrinkQuestionTop);
						}
					}
					// Returning false leaves the event unconsumed, so the click listener still
					// receives it.
					return false;
				}
			});
		}
	}
	private void setTouchListener( View view) {
		if(!isDemo){
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
						if(growQuestionDown!=null){
							v.startAnimation(growQuestionDown);
						}
									                
					}
					else if ( event.getAction() == MotionEvent.ACTION_UP ) {
						if(shrinkQuestionDown!=null){
							v.startAnimation(shrinkQuestionDown);
						}
					}
					else if ( event.getAction() == MotionEvent.ACTION_CANCEL ) {
						if(shrinkQuestionDown!=null){
							v.startAnimation(shrinkQuestionDown);
						}
					}
					return false;
				}
			});
		}
	 }


	/**
	 * Uses the singular label only for exactly one answer; 0 gives "0 answers" and 1 gives "1
	 * answer".
	 */
	private void setAnswerCount(View view, DiscussQuestionTO questionTO, QuestionViewHolder holder) {
		TextView answerCountView = holder.answerCountTxt;
		if(questionTO.getAnswerCount()==1){
			answerCountView.setText(questionTO.getAnswerCount()+" answer");			
		}else{
			answerCountView.setText(questionTO.getAnswerCount()+" answers");
		}
		setGiveAnswerView(view, questionTO, holder);

	}
	
	/**
	 * In list screens the give-answer button opens the answer list with the keyboard requested,
	 * and records tracking events.
	 */
	private void setGiveAnswerView(View view, final DiscussQuestionTO questionTO, QuestionViewHolder holder) {
		View giveAnswerView = holder.giveAnswerLayout;
		if(showGiveAnswer){
			giveAnswerView.setVisibility(View.VISIBLE);
			giveAnswerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isDemo){
						Intent intent = new Intent(context, AnswerListActivity.class);
						intent.putExtra("question", questionTO);
						intent.putExtra("openKeyboard", true);
						context.startActivity(intent);
						Map<String, String> trackMap = new HashMap<String, String>();
						trackMap.put("Action", "Give_Answer_Clicked");
						trackMap.put("Question_ID", questionTO.getQuestionId()+"");
						LoginLibUtils.trackFlurryEvent("QA_Discussion", trackMap);			
						LoginLibUtils.trackPageView(context,"Add Answer Clicked", false);
					}
				}
			});
			if(!isDemo){
				giveAnswerView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
							if(growGiveAnswerAnimation!=null){
								v.startAnimation(growGiveAnswerAnimation);
							}
										                
						}
						else if ( event.getAction() == MotionEvent.ACTION_UP ) {
							if(shrinkGiveAnswerAnimation!=null){
								v.startAnimation(shrinkGiveAnswerAnimation);
							}
						}
						else if ( event.getAction() == MotionEvent.ACTION_CANCEL ) {
							if(shrinkGiveAnswerAnimation!=null){
								v.startAnimation(shrinkGiveAnswerAnimation);
							}
						}
						return false;
					}
				});				
			}
		}else{
			// INVISIBLE rather than GONE keeps the space in the row, so the layout does not shift
			// between screens.
			giveAnswerView.setVisibility(View.INVISIBLE);
		}
	
	}

	/**
	 * The author name opens the same writer profile as the avatar.
	 */
	private void setAskedBy(View view, final DiscussQuestionTO questionTO,QuestionViewHolder holder) {
		TextView askedByView = holder.askedByTxt;
		askedByView.setText(questionTO.getAskedBy());
		askedByView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isDemo){
					startWriterActivity(questionTO);					
				}
			}
		});
	}	
	/**
	 * Prefers the precomputed display time and falls back to the creation-date text when it is
	 * null or empty.
	 */
	private void setTime(View view, DiscussQuestionTO questionTO, QuestionViewHolder holder) {
		TextView timeView = holder.timeTxt;
		if(questionTO.getShowTime()!=null&&questionTO.getShowTime().length()>0){
			timeView.setText(questionTO.getShowTime());
		}else{
			timeView.setText(questionTO.getQuestionCreationDateShow());

		}
		
		ImageView postedFromImageView = holder.postedFromImageView;
		
		try {
			// A question with no postedFrom shows the browser icon.
			if("mobile".equalsIgnoreCase(questionTO.getPostedFrom())){
				postedFromImageView.setImageResource(R.drawable.mobile_icon);
			}else{
				postedFromImageView.setImageResource(R.drawable.browser_icon);
			}			
		} catch (RuntimeException e) {
		}
		
	}
	
	/**
	 * Renders the question HTML as styled text and turns off focus on it, so it does not take
	 * focus within the row.
	 */
	private void setQuestionTxt(final View view, DiscussQuestionTO questionTO, QuestionViewHolder holder) {
		TextView questionView = holder.questionTxt;
		questionView.setVisibility(View.VISIBLE);
		Spanned qcs = Html.fromHtml(questionTO.getQuestionTxt());
		questionView.setText(noTrailingwhiteLines(qcs));
		questionView.setFocusable(false);
		questionView.setFocusableInTouchMode(false);
		TextView answerText = holder.answerTxt;
		
		// The highlighted answer excerpt appears only when the answer text is non-empty and
		// showGiveAnswer is on.
		if(questionTO.getImpAnswerTxt()!=null&&questionTO.getImpAnswerTxt().length()>0&&showGiveAnswer){
			// Removes image tags and paragraph tags before rendering; if nothing remains, for
			// example an answer made only of an image, the excerpt is hidden.
			String impAnswerTxt = questionTO.getImpAnswerTxt().replaceAll("<img.+?>", "").replaceAll("<p[^>]*?>", "").replaceAll("</p>", "");
			if(impAnswerTxt.length()==0){
				answerText.setVisibility(View.GONE);
			}else{
				// Prefixes the excerpt with a coloured bold label.
				Spanned cs = Html.fromHtml("<font color=\"#4dbf5b\"><b>ANS:</b></font> " + impAnswerTxt);
				answerText.setText(noTrailingwhiteLines(cs));
				answerText.setVisibility(View.VISIBLE);
			}
		}else{
			answerText.setVisibility(View.GONE);
		}
	}
	/**
	 * Strips trailing newlines that HTML conversion leaves after block elements, so rows do not
	 * end with blank lines.
	 */
	private CharSequence noTrailingwhiteLines(CharSequence text) {
		try {
		    // On empty text, charAt(-1) throws; the exception is caught, logged, and the empty
		    // text is returned unchanged.
		    while (text.charAt(text.length() - 1) == '\n') {
		      text = text.subSequence(0, text.length() - 1);
		    }
			
		} catch (RuntimeException e) {
			LoginLibUtils.logException(e);
		}
	    return text;
	  }

	/**
	 * Shares the question through the general share sheet, with a default subject and text when
	 * the model has none.
	 */
	private void shareQuestion(DiscussQuestionTO questionTO){
		String shareSubject = questionTO.getShareSubject();
		String shareText = questionTO.getShareText();
		if(shareSubject==null||shareSubject.length()==0){
			shareSubject = "Check this question.";
		}
		if(shareText==null||shareText.length()==0){
			String questionId = questionTO.getQuestionId()+"";
			String text = noTrailingwhiteLines(Html.fromHtml(questionTO.getQuestionTxt())).toString();
			// Text longer than 30 characters is cut to its first 28; text of exactly 30 is kept
			// whole.
			if(text.length()>30){
				text = text.substring(0, 28);
			}
			// Appends a link built from a fixed template in which QUESTIONID is replaced by the
			// question's id.
			shareText = text+" "+"http://qa-portal.example/How-to-prepare-for-exam-/QUESTIONID-wqsq".replace("QUESTIONID", questionId);
		}
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Question_Id", questionTO.getQuestionId()+"");
		LoginLibUtils.trackFlurryEvent("QA_Share_Started", articleParams);
		LoginLibUtils.startGeneralSharing(context, shareSubject, shareText);
	}

	/**
	 * Wires the share button's click and press feedback; in demo mode the click does nothing and
	 * no touch listener is added.
	 */
	private void setShare(View view,final DiscussQuestionTO questionTO,QuestionViewHolder holder) {
		View shareView = holder.shareLayout;
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isDemo){
					shareQuestion(questionTO);
				}
			}
		});
		if(!isDemo){
			shareView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
						if(growGiveShareAnimation!=null){
							v.startAnimation(growGiveShareAnimation);
						}

					}
					else if ( event.getAction() == MotionEvent.ACTION_UP ) {
						if(shrinkGiveShareAnimation!=null){
							v.startAnimation(shrinkGiveShareAnimation);
						}
					}
					else if ( event.getAction() == MotionEvent.ACTION_CANCEL ) {
						if(shrinkGiveShareAnimation!=null){
							v.startAnimation(shrinkGiveShareAnimation);
						}
					}
					return false;
				}
			});			
		}
	}
}
