/*
 * Flattens the categories and their sub-categories into one row list when constructed, so later
 * changes to the input are not shown. A row's type follows its element's class: category titles
 * use a plain row and sub-categories use a checkable row. The selection is held as sub-category
 * ids in string form, and getSelectedCategories returns that live list.
 */
package com.zenrono.bookstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zenrono.bookstore.to.FirstTimeStoreCateogry;
import com.zenrono.bookstore.to.FirstTimeStoreSubCategory;

import java.util.ArrayList;

/**
 * Each category as a title row followed by its sub-categories; a tap on a sub-category selects or
 * deselects it.
 */
public class FirstTimeCategoryListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Mixes FirstTimeStoreCateogry and FirstTimeStoreSubCategory objects. For example, category A
	 * with subs a1 and a2, followed by B with none, gives rows A, a1, a2, B.
	 */
	private ArrayList<Object> rows = new ArrayList<Object>();
	/**
	 * Ids are kept as strings, e.g. sub-category 12 is stored as "12", so contains and remove
	 * compare string values.
	 */
	private ArrayList<String> selectedCategories = new ArrayList<String>();

	public FirstTimeCategoryListAdapter(Context context, ArrayList<FirstTimeStoreCateogry> categoryList) {
		this.context = context;
		for (FirstTimeStoreCateogry category : categoryList) {
			rows.add(category);
			if (category.getSubCategories() != null) {
				rows.addAll(category.getSubCategories());
			}
		}
	}

	public ArrayList<String> getSelectedCategories() {
		return selectedCategories;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, the list recycles a title row only as a title and a check row only
		// as a check row; the casts in getView rely on this.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof FirstTimeStoreSubCategory ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(((FirstTimeStoreCateogry) rows
					.get(position)).getName());
			return convertView;
		}
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_multiple_choice, null);
		}
		final CheckedTextView nameTxt = (CheckedTextView) convertView.findViewById(android.R.id.text1);
		final String id = ((FirstTimeStoreSubCategory) rows.get(position)).getId() + "";
		nameTxt.setText(((FirstTimeStoreSubCategory) rows.get(position)).getName());
		// The checked state is taken from the selection rather than from the recycled view, so a
		// reused row shows the state of its own sub-category.
		nameTxt.setChecked(selectedCategories.contains(id));
		// The listener is replaced on every bind, so it toggles the id of the row the view
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// remove returns false when the id was absent, so one tap adds the id and the next
				// tap removes it.
				if (!selectedCategories.remove(id)) {
					selectedCategories.add(id);
				}
				nameTxt.setChecked(selectedCategories.contains(id));
			}
		});
		return convertView;
	}
}
