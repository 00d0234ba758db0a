/*
 * Shows a list of notifications by reading the list it was given on every call, so changes to that
 * same list appear once the adapter is told to refresh, while a new list object assigned elsewhere
 * is not seen.
 */
package com.zenrono.android.setupnotification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.commonlibrary.R;

import java.util.ArrayList;

/**
 * Rows of the notification popup: each notification's title and message.
 */
public class NotificationListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BankPowerNotification> notifications;

	public NotificationListAdapter(Context context, ArrayList<BankPowerNotification> notifications) {
		this.context = context;
		this.notifications = notifications;
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and both text views are overwritten, so no text from a previous
		// notification remains.
		if (convertView == null)
			convertView = View.inflate(context, R.layout.notification_list_row, null);
		BankPowerNotification notification = notifications.get(position);
		((TextView) convertView.findViewById(R.id.notificationRowTitleTxtView)).setText(notification.getTitle());
		((TextView) convertView.findViewById(R.id.notificationRowMessageTxtView)).setText(notification.getMessage());
		return convertView;
	}
}
