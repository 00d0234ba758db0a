/*
 * Shows a notification list in a popup window anchored just below a given icon view and toggles it
 * open or closed on each icon click, tracking the open state in a boolean.
 * createNotifiicationPopup builds everything the other methods use: it inflates the layout, finds
 * the arrow view and list view, attaches the adapter and click handling, and creates the
 * PopupWindow. showNotificationPopup, dismissNotificationPopup and resetNotificationAdapter all
 * dereference those views, so it has to run first. The notification data lives in static lists and
 * flags on NotificationUtil, chosen by the mini-store mode. Registered broadcast receivers rebuild
 * the adapter from the matching list when a notification arrives.
 */
package com.zenrono.android.setupnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenrono.commonlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SetUpNotificationUtil {

	/**
	 * Open/closed state the icon click toggles on; set true only when a popup exists at show time,
	 * and set false on an explicit dismiss and by the popup's own dismiss listener.
	 */
	private boolean currentStatusOfNotifcationWindow = false;

	/**
	 * Shares the static list object from NotificationUtil rather than a copy; it starts with the
	 * regular list even in mini-store mode until resetNotificationAdapter reassigns it.
	 */
	ArrayList<BankPowerNotification> notifications;

	View notificationIcon;

	Context context;

	/**
	 * Chooses between the mini-store and regular notification lists and new-notification flags
	 * throughout.
	 */
	private boolean isMiniStore;

	private PopupWindow pu;

	private NotificationListAdapter notificationListAdapter;

	private ListView notificationList;

	private View menu_notification_arrow;

	public SetUpNotificationUtil(final Context context, View notificationIcon,
			final boolean isMiniStore) {
		notifications = NotificationUtil.notificationList;
		this.notificationIcon = notificationIcon;
		this.context = context;
		this.isMiniStore = isMiniStore;

		// Each click flips between showing and dismissing based on the tracked state; only the
		// opening path records a tracking event.
		this.notificationIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCurrentStatusOfNotifcationWindow()) {

					dismissNotificationPopup();
				} else {
					showNotificationPopup();
					Map<String, String> trackMap = new HashMap<String, String>();
					trackMap.put("Value", "Notification_Button_Clicked");
					LoginLibUtils.trackFlurryEvent(
							"Notification_Window_Opened", trackMap);

				}

			}
		});
	}

	public void dismissNotificationPopup() {
		// State and arrow are reset even when no popup was ever created; hideArrow still needs the
		// arrow view, which only createNotifiicationPopup assigns.
		setCurrentStatusOfNotifcationWindow(false);
		hideArrow();
		if (pu != null) {
			getPu().dismiss();
		}
	}

	public void showNotificationPopup() {

		try {
			loadNotification();
			menu_notification_arrow.setVisibility(View.VISIBLE);

			showArrow();

			if (getPu() != null) {
				setCurrentStatusOfNotifcationWindow(true);

				int[] location = new int[2];
				notificationIcon.getLocationOnScreen(location);

				// Get the height of the action bar
				int xPos = 0;
				TypedValue tv = new TypedValue();
				int yPos = 0;
				if (context.getTheme().resolveAttribute(
						android.R.attr.actionBarSize, tv, true))
					yPos = TypedValue.complexToDimensionPixelSize(tv.data,
							context.getResources().getDisplayMetrics());

				if (yPos == 0)
					yPos = context.getResources().getDimensionPixelSize(
							R.dimen.abs__action_bar_default_height);

				// Replaces the action bar value just computed: the popup's top sits below the
				// icon's on-screen top plus its measured height plus five dp, e.g. top 100 +
				// height 48 + 10 = 158; xPos stays 0, so the popup starts at the screen's left
				// edge.
				yPos = (int) (location[1]
						+ LoginLibUtils.measureCellHeight(context,
								notificationIcon) + (context.getResources()
						.getDimension(R.dimen.five_dp)));

				// When the current mode's new-notification flag is set, a NotificationUtil is
				// built with the true argument; the flag is then cleared so later openings skip
				// this until it is set again.
				if (isMiniStore) {
					if (NotificationUtil.newMiniStoreNotificationAvailable)
						new NotificationUtil(true, context);
				} else {
					if (NotificationUtil.newNotificationAvailable)
						new NotificationUtil(true, context);

				}
				if (isMiniStore)
					NotificationUtil.newMiniStoreNotificationAvailable = false;
				else
					NotificationUtil.newNotificationAvailable = false;

				getPu().showAtLocation(notificationIcon, Gravity.NO_GRAVITY,
						xPos, yPos);

			}

		}

		catch (RuntimeException e) {

		}

	}

	/**
	 * Centres the arrow under the icon by setting its left margin to the icon's centre x in the
	 * window minus half the arrow's measured width, e.g. icon at 600 with width 80 gives centre
	 * 640, and arrow width 40 gives margin 620.
	 */
	private void showArrow() {
		int arrowWidth = menu_notification_arrow.getMeasuredWidth();
		menu_notification_arrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) menu_notification_arrow
				.getLayoutParams();

		int left = notificationIcon.getLeft();

		int location[] = new int[2];

		notificationIcon.getLocationInWindow(location);
		LoginLibUtils.log("left", "0" + left);
		LoginLibUtils.log("location", "0" + location[0]);
		LoginLibUtils.log("location height", "0" + location[1]);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ notificationIcon.getWidth(), location[1]
				+ notificationIcon.getHeight());
		param.leftMargin = anchorRect.centerX() - arrowWidth / 2;

	}

	private void hideArrow() {
		// INVISIBLE rather than GONE keeps the arrow's space in the popup layout.
		menu_notification_arrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Looks up the platform's status bar height dimension by name; returns 0 when the resource id
	 * is not found.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public PopupWindow createNotifiicationPopup() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is resolved by name in the running app's package, so each app using this
		// class supplies its own notification_list layout.
		int layoutId = context.getResources().getIdentifier(
				"layout/notification_list", null, context.getPackageName());

		View pop = inflater.inflate(layoutId, null, false);
		menu_notification_arrow = pop
				.findViewById(R.id.menu_notification_arrow);

		setNotificationList((ListView) pop.findViewById(R.id.notificationList));

		notificationListAdapter = new NotificationListAdapter(context,
				notifications);

		this.getNotificationList().setAdapter(notificationListAdapter);
		notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Tapped items are dispatched by type, ignoring case: appLink opens the store entry,
			// webLink opens the link, anything else opens NotificationLoadActivity only when the
			// asset id is not -1.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					BankPowerNotification bankPowerNotification = notifications
							.get(position);

					if (bankPowerNotification.getType().equalsIgnoreCase(
							"appLink")) {
						LoginLibUtils.goToAppInMarket(context,
								bankPowerNotification.getLink());
					} else if (bankPowerNotification.getType()
							.equalsIgnoreCase("webLink")) {
						LoginLibUtils.goToLink(context,
								bankPowerNotification.getLink());
					} else {
						if (bankPowerNotification.getAssetId() != -1) {
							Intent intent = new Intent(context,
									NotificationLoadActivity.class);
							intent.putExtra("assetId",
									bankPowerNotification.getAssetId());
							context.startActivity(intent);
						}

					}
				} catch (RuntimeException exception) {
					exception.printStackTrace();
				}
			}
		});

		int width = context.getResources().getDisplayMetrics().widthPixels;

		// Vertical space taken above the popup: default action bar height plus status bar height
		// minus twelve dp.
		int yPos = context.getResources().getDimensionPixelSize(
				R.dimen.abs__action_bar_default_height)
				+ getStatusBarHeight(context)
				- context.getResources().getDimensionPixelSize(
						R.dimen.twelve_dp);

		LoginLibUtils.log("action bar size", yPos + "sas");

		int[] location = new int[2];
		notificationIcon.getLocationOnScreen(location);

		int screenheight = context.getResources().getDisplayMetrics().heightPixels;

		// For this store setting the decor view height replaces the display height, which requires
		// the context to be an Activity.
		if (LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON) {
			screenheight = ((Activity) context).getWindow().getDecorView()
					.getHeight();
		}
		LoginLibUtils.log("screenhti", screenheight + "s");

		// Popup height is the screen height minus that offset, e.g. 1920 - (112 + 72 - 24) = 1760,
		// at full screen width.
		setPu(new PopupWindow(pop, width, screenheight - yPos, true));
		// A background drawable plus outside-touchable lets a touch outside the popup dismiss it.
		getPu().setBackgroundDrawable(
				new BitmapDrawable(context.getResources()));
		getPu().setTouchable(true);
		getPu().setFocusable(true);
		getPu().setOutsideTouchable(true);
		// Keeps the state flag and arrow in sync when the popup closes by an outside touch or back
		// press rather than the icon.
		pu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setCurrentStatusOfNotifcationWindow(false);
				hideArrow();
			}
		});
		return getPu();
	}

	private void loadNotification() {

		new NotificationUtil(context, isMiniStore);

	}

	public boolean isCurrentStatusOfNotifcationWindow() {
		return currentStatusOfNotifcationWindow;
	}

	public void setCurrentStatusOfNotifcationWindow(
			boolean currentStatusOfNotifcationWindow) {
		this.currentStatusOfNotifcationWindow = currentStatusOfNotifcationWindow;
	}

	public View getNotificationIcon() {
		return notificationIcon;
	}

	public void setNotificationIcon(View notificationIcon) {
		this.notificationIcon = notificationIcon;
	}

	public PopupWindow getPu() {
		return pu;
	}

	public void setPu(PopupWindow pu) {
		this.pu = pu;
	}

	public ListView getNotificationList() {
		return notificationList;
	}

	public void setNotificationList(ListView notificationList) {

		this.notificationList = notificationList;

	}

	/**
	 * Swaps in a fresh adapter over the mode's current static list; a NullPointerException, such
	 * as when the list view or arrow has not been created yet, is logged instead of propagating.
	 */
	public void resetNotificationAdapter() {
		try {

			if (isMiniStore)
				notifications = NotificationUtil.miniStoreNotificationList;
			else
				notifications = NotificationUtil.notificationList;

			notificationListAdapter = new NotificationListAdapter(context,
					notifications);

			if (menu_notification_arrow.getVisibility() == View.GONE) {

				if (isMiniStore) {

				} else {

				}

			}

			this.getNotificationList().setAdapter(notificationListAdapter);

		} catch (NullPointerException e) {
			LoginLibUtils.logException(e);
		}
	}

	/**
	 * Each call registers a new receiver on the stored context; this one and the mini-store
	 * variant differ only in the action they listen for, and both rebuild the adapter.
	 */
	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NOTIFICATION_RECEIVED");
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				resetNotificationAdapter();

			}
		};
		context.registerReceiver(broadcastReceiver, intentFilter);
	}

	public void registerMinistoreReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NOTIFICATION_RECEIVED_MINISTORE");
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				resetNotificationAdapter();

			}
		};
		context.registerReceiver(broadcastReceiver, intentFilter);
	}

}
