/*
 * Maps list positions onto a list of books for one of three screens. Store lists can get a search
 * row at the top, and the library gets an add-course row at the end. getLeadingRows supplies the
 * offset that getCount, getItem and getView all share. getItem returns null for any position
 * outside the books, and getView draws that position as the add-course row. setListRefreshing
 * shows or hides a footer view that the caller supplies and this adapter keeps.
 */
package com.zenrono.bookstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.bookstore.SearchViewHandler;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.loginlibrary.common.LoginLibConstants;

import java.util.List;

/**
 * Course rows. Type 0 is the user's library, with a trailing "add course" row; type 1 the store or a
 * category, led by the search row when LoginLibConstants.SHOW_SEARCH_IN_STORE is set; type 2 search
 * results.
 */
public class BookLayoutAdapter extends BaseAdapter {

	private Context context;
	private List<LibraryBook> books;
	/**
	 * Either 0, 1 or 2. Only 0 adds the trailing row, and only 1 can add the search row or the
	 * Subscribed labels.
	 */
	private int type;
	private View searchStoreLayout;
	private View searchView;
	private boolean listRefreshing = false;
	private View footerView;

	public BookLayoutAdapter(Context context, List<LibraryBook> books, int type) {
		this.context = context;
		this.books = books;
		this.type = type;
	}

	public void setSearchStoreLayout(View searchStoreLayout) {
		this.searchStoreLayout = searchStoreLayout;
	}

	/**
	 * Returns 1 only for store lists with the search flag on; every book position is shifted by
	 * this amount.
	 */
	private int getLeadingRows() {
		return (type == 1 && LoginLibConstants.SHOW_SEARCH_IN_STORE) ? 1 : 0;
	}

	@Override
	public int getCount() {
		// Example with 5 books: a store list with search shown counts 6, a library counts 6 with
		// the add-course row last, and search results count 5.
		return books.size() + getLeadingRows() + (type == 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		int index = position - getLeadingRows();
		// Position 0 of a store list with search gives index -1, and the library's last row gives
		// index books.size(); both return null.
		return (index >= 0 && index < books.size()) ? books.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getLeadingRows() == 1 && position == 0) {
			// Built once and then reused, so the search row keeps its state while the list
			// scrolls.
			if (searchView == null) {
				searchView = new SearchViewHandler(context, searchStoreLayout).getView();
			}
			return searchView;
		}
		// A recycled search view is never refilled as a book row, because it lacks the two text
		// views looked up below.
		if (convertView == null || convertView == searchView) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
		}
		TextView nameTxt = (TextView) convertView.findViewById(android.R.id.text1);
		TextView detailTxt = (TextView) convertView.findViewById(android.R.id.text2);
		LibraryBook book = (LibraryBook) getItem(position);
		if (book == null) {
			nameTxt.setText("+ Add Course");
			detailTxt.setText("Find more courses in the store");
		} else {
			nameTxt.setText(book.getName());
			// Store rows also check the activity's library, so when type is 1 the context must be
			// a DrawerContainerActivity; contains depends on LibraryBook's equals.
			List<LibraryBook> library = type == 1 ? ((DrawerContainerActivity) context).getUserLibraryBooks() : null;
			boolean subscribed = book.isUserSubscribed() || (library != null && library.contains(book));
			// Only store rows show Subscribed; library and search rows always show the
			// description.
			detailTxt.setText((type == 1 && subscribed) ? "Subscribed" : book.getDescription());
		}
		return convertView;
	}

	public boolean isListRefreshing() {
		return listRefreshing;
	}

	/**
	 * Shows the given footer while the next page loads; false hides the footer last shown.
	 */
	public void setListRefreshing(boolean listRefreshing, View footer) {
		this.listRefreshing = listRefreshing;
		// A null footer keeps the one stored last, so a caller can hide it later without passing
		// it again.
		if (footer != null) {
			footerView = footer;
		}
		if (footerView != null) {
			footerView.setVisibility(listRefreshing ? View.VISIBLE : View.GONE);
		}
	}

	public boolean isNoNewDataAvailable() {
		return false;
	}
}
