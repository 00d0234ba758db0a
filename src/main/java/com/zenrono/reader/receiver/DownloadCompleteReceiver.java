/*
 * Reacts to a finished book download in one of two ways. If the app is running and the completion
 * screen is not showing, it forwards the book, the book list and the user's selection to
 * DownloadCompleteActivity. Otherwise it maps the selection to an action type and open mode,
 * builds a JSON payload and a push record with two buttons, and posts it through
 * SendPushNotificationUtil. displayNotification is a separate, simpler poster that relies on the
 * context saved by onReceive.
 */
package com.zenrono.reader.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.reader.pushnotifications.PushNotificationActivity;
import com.zenrono.reader.pushnotifications.SendPushNotificationUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import org.eazegraph.lib.R;

/**
 * Class for picking up the selection and action from user for on completion of the
 * book download.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver
{

    /**
     * Set on each onReceive. It stays null until onReceive has run at least once on this instance.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        Bundle bundle = intent.getExtras();
        String bookName = bundle.getString("bookName");
        ArrayList<StoreBook> storeBooks = bundle.getParcelableArrayList("storeBookList");
        int code = bundle.getInt("selection");
        StoreBook storeBook = bundle.getParcelable("storeBook");
        String actionType = "";
        String action = "";
        // Both flags are static state owned by other classes. When the completion screen is
        // already open, this takes the notification path even while the app runs.
        if (CommonUtils.applicationRunningFlag && !DownloadCompleteActivity.downloadActivityFlag)
        {
            Intent downloadIntent = new Intent(context, DownloadCompleteActivity.class);
            downloadIntent.putExtra("bookName", bookName);
            downloadIntent.putExtra("storeBook", storeBook);
            downloadIntent.putParcelableArrayListExtra("storeBookList", storeBooks);
            downloadIntent.putExtra("selection", code);
            downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is required to start an activity from a receiver's non-activity context.
            downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloadIntent);
        }
        else
        {
            // The selection code picks which of the book's three open actions to use. Flash-card
            // mode maps to "flashCard" and any other mode to "html". A code matching none of them
            // leaves both strings empty, but the notification is still built.
            if (code == LoginLibUtils.UserSelection.REVISE.getCode())
            {
                // storeBook must be present in the extras on this path. It is dereferenced here
                // and again when the JSON is built.
                OpenAction openAction = storeBook.getReviseAction();
                if (openAction == OpenAction.OPEN_FLASH_CARD) action = "flashCard";
                else action = "html";
                actionType = "revise";
            }
            else if (code == LoginLibUtils.UserSelection.STUDY.getCode())
            {
                OpenAction openAction = storeBook.getStudyAction();
                if (openAction == OpenAction.OPEN_FLASH_CARD) action = "flashCard";
                else action = "html";
                actionType = "study";
            }
            else if (code == LoginLibUtils.UserSelection.TEST.getCode())
            {
                OpenAction openAction = storeBook.getTestAction();
                if (openAction == OpenAction.OPEN_FLASH_CARD) action = "flashCard";
                else action = "html";
                actionType = "test";
            }
            // Every selection, including test, targets the same handler activity. The JSON "type"
            // and "action" fields tell it what to open.
            String actionClass = "com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity";
            // Built by concatenation with values inserted as-is, the name quoted, for example
            // {"bookId":"7","type":"study",...,"action":"html","name":"..."}.
            String json = "{" + "\"bookId\":" + "\"" + storeBook.getBookID() + "\"" + "," + "\"type\":" + "\"" + actionType + "\"" + "," + "\"projectId\":" + "\"" + storeBook.getProjectID() + "\"" + "," + "\"parentGroupId\":" + "\"" + storeBook.getParentGroupId() + "\"" + "," + "\"action\":" + "\"" + action + "\"" + "," + "\"name\":" + JSONObject.quote(storeBook.getName()) + "}";

            PushNotificationInfo notificationInfo = new PushNotificationInfo();
            notificationInfo.setActionType(actionType);
            notificationInfo.setActionClass(actionClass);
            // The title comes from the app-name string resource. The message embeds the book name
            // as received.
            notificationInfo.setTitle(context.getResources().getString(R.string.app_name));
            notificationInfo.setMessage("Your book " + bookName + " is downloaded!!");

            LoginLibUtils.log("log", json + "json");
            notificationInfo.setJson(json);

            // The record's own action list is modified in place, so the buttons added below travel
            // with the record.
            ArrayList<PushNotificationAction> actions = notificationInfo.getActions();
            PushNotificationAction pushNotificationAction = new PushNotificationAction();
            pushNotificationAction.setActionClass(actionClass);
            // The primary button reads "Start Test!" for a test selection and "Open Chapter!" for
            // any other.
            if (code == LoginLibUtils.UserSelection.TEST.getCode())
            {
                pushNotificationAction.setActionText("Start Test!");
                pushNotificationAction.setImageResId(com.zenrono.flashlib.R.drawable.test_grey);
            }
            else
            {
                pushNotificationAction.setActionText("Open Chapter!");
                pushNotificationAction.setImageResId(com.zenrono.flashlib.R.drawable.study_grey_notification);
            }

            PushNotificationAction pushNotificationAction1 = new PushNotificationAction();
            pushNotificationAction1.setActionClass("");
            pushNotificationAction1.setImageResId(com.zenrono.flashlib.R.drawable.later);
            pushNotificationAction1.setActionText("Later");
            // The dismiss flag makes SendPushNotificationUtil link this button to the clearing
            // activity instead of the content intent.
            pushNotificationAction1.setDismissAction(true);

            // "Later" is added first, so on the expanded notification it appears before the open
            // button.
            actions.add(pushNotificationAction1);
            actions.add(pushNotificationAction);
            SendPushNotificationUtil sPNU = new SendPushNotificationUtil();
            // Posted without sound or vibration. It also requires the user to be registered for
            // notifications, or nothing appears.
            sPNU.generateNotification(context, notificationInfo, false);
        }
    }

    /**
     * Posts a legacy-style notification with a fixed title and the given text, always with default
     * sound and vibration. It depends on the context saved by an earlier onReceive call.
     */
    public void displayNotification(String msg, PushNotificationInfo notificationInfo)
    {

        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = com.zenrono.flashlib.R.drawable.ic_launcher;// icon from resources
        long when = System.currentTimeMillis();// notification time
        Notification notification = new Notification();
        notification.icon = icon;
        notification.when = when;
        // Same clock-masked id scheme as SendPushNotificationUtil, used as both the notification
        // id and the request code.
        int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
        Intent notificationIntent = new Intent(context, PushNotificationActivity.class);
        notificationIntent.putExtra("pushNotificationInfo", notificationInfo);
        notificationIntent.putExtra("iUniqueId", iUniqueId);
        PushNotificationActivity.setStatusOfNotificationIntent(context, iUniqueId, false);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, iUniqueId, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        notification.contentIntent = pendingIntent;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Sets the title, text and tap intent on the legacy notification in one call, the same
        // intent stored on contentIntent just above.
        notification.setLatestEventInfo(context, "GK Hindi Quiz", msg, pendingIntent);

        notificationManager.notify(iUniqueId,notification);
    }
}
