/*
 * Shows the given courses as one-line rows with each course's name, refilling recycled rows.
 */
package com.zenrono.bookstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.bookstore.objects.LibraryBook;

import java.util.ArrayList;

/**
 * The user's courses on the settings screen, by name.
 */
public class SettingsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LibraryBook> libraryBooks;

	public SettingsAdapter(Context context, ArrayList<LibraryBook> libraryBooks) {
		this.context = context;
		// The list is held by reference, so the caller must notify the adapter after changing it;
		// a null list makes getCount throw.
		this.libraryBooks = libraryBooks;
	}

	@Override
	public int getCount() {
		return libraryBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return libraryBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row uses the same layout, so any recycled view can be refilled.
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(libraryBooks.get(position).getName());
		return convertView;
	}
}
