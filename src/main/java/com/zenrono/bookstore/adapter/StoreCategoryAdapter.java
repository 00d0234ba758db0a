/*
 * Lists the given categories as one-line rows showing their names and refills recycled rows;
 * getItem returns the StoreCategoryTO itself, so a click handler can read it.
 */
package com.zenrono.bookstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.android.bookstore.to.StoreCategoryTO;

import java.util.ArrayList;

/**
 * Rows of one level of the store's category tree, by name.
 */
public class StoreCategoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<StoreCategoryTO> categoryList;

	public StoreCategoryAdapter(Context context, ArrayList<StoreCategoryTO> categoryList) {
		this.context = context;
		// Held by reference, so changes to the list appear only after notifyDataSetChanged.
		this.categoryList = categoryList;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not a category id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(categoryList.get(position).getName());
		return convertView;
	}
}
