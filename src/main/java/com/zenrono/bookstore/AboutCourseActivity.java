/*
 * Builds a course screen in code from the intent's extras: the course name as the title and
 * heading, its description, and a button. When the user is already subscribed, the button is
 * disabled and reads as done. A tap passes the course to BookStoreUtils.subscribeCourse.
 */
package com.zenrono.bookstore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.util.BookStoreUtils;

/**
 * A store course's details (extras "libraryBook" and "isSubscribed"), with a button that
 * subscribes the user to it.
 */
public class AboutCourseActivity extends Activity {

	private LibraryBook libraryBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The libraryBook extra is required: if it is absent, the next line dereferences null and
		// onCreate cannot finish.
		libraryBook = (LibraryBook) getIntent().getSerializableExtra("libraryBook");
		boolean isSubscribed = getIntent().getBooleanExtra("isSubscribed", false);
		setTitle(libraryBook.getName());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView nameTxt = new TextView(this);
		nameTxt.setText(libraryBook.getName());
		nameTxt.setTextSize(22);
		layout.addView(nameTxt);
		TextView descriptionTxt = new TextView(this);
		descriptionTxt.setText(libraryBook.getDescription());
		layout.addView(descriptionTxt);
		Button subscribeBtn = new Button(this);
		subscribeBtn.setText(isSubscribed ? "Subscribed" : "Subscribe");
		// The button is disabled rather than hidden, so the layout is the same in both states.
		subscribeBtn.setEnabled(!isSubscribed);
		layout.addView(subscribeBtn);
		setContentView(layout);

		subscribeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's label and enabled state are not updated here after the call.
				BookStoreUtils.subscribeCourse(AboutCourseActivity.this, libraryBook);
			}
		});
	}
}
