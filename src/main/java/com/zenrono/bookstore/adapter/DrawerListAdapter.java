/*
 * Supplies four fixed titles to the drawer list and draws each one as a newly inflated one-line
 * row. The course count starts from the list passed in and is changed through setUserCourseCount,
 * which redraws the list. The settings row gets its own click handler, which passes the activity's
 * current library to the next screen.
 */
package com.zenrono.bookstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrono.bookstore.SettingsActivity;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.registration.DrawerContainerActivity;

import java.util.ArrayList;

/**
 * Rows of the left drawer: profile, library (with the course count), store and settings. The
 * settings row opens SettingsActivity itself.
 */
public class DrawerListAdapter extends ArrayAdapter<String> {

	private Context context;
	private int userCourseCount = 0;

	public DrawerListAdapter(Context context, int resource, Boolean openDiscover, ArrayList<LibraryBook> libraryBooks) {
		// These positions must match DrawerContainerActivity's MY_LIBRARY_KEY and SETTINGS_KEY,
		// which getView compares against.
		super(context, resource, new String[] { "My Profile", "My Courses", "Store", "Settings" });
		this.context = context;
		if (libraryBooks != null)
			userCourseCount = libraryBooks.size();
	}

	public void setUserCourseCount(int userCourseCount) {
		this.userCourseCount = userCourseCount;
		// Makes the list call getView again, so the new count appears.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because every row is new, a click handler set on the settings row is never carried to
		// another position through recycling.
		View view = View.inflate(context, android.R.layout.simple_list_item_1, null);
		TextView titleTxt = (TextView) view.findViewById(android.R.id.text1);
		titleTxt.setText(getItem(position));
		// For example, 3 courses show as "My Courses (3)"; with 0 courses the plain title stays.
		if (position == DrawerContainerActivity.MY_LIBRARY_KEY && userCourseCount > 0) {
			titleTxt.setText(getItem(position) + " (" + userCourseCount + ")");
		}
		if (position == DrawerContainerActivity.SETTINGS_KEY) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SettingsActivity.class);
					// Casts the context, so this adapter must be created with a
					// DrawerContainerActivity.
					intent.putExtra("libraryBooks", ((DrawerContainerActivity) context).getUserLibraryBooks());
					context.startActivity(intent);
				}
			});
		}
		return view;
	}
}
