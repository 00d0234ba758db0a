/*
 * Shows a yes/no popup when the question limit is reached. On yes, it schedules a reminder alarm
 * for the current group through a static setAlarm method looked up at run time. A registration
 * flag for the current hour, kept in the group's "discussStats_" preferences, blocks a second
 * alarm within that hour. The flag is written only after the alarm call returns without error. The
 * list of groups passed in becomes the alarm's JSON payload.
 */
package com.zenrono.android.discuss.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

public class DiscussLimitExceedPopup extends GeneralPopup{
	private int popupWidth = 700;
	private int popupHeight = 800;
	List<TransferDiscussTO> list;
	public DiscussLimitExceedPopup(Context context, List<TransferDiscussTO> list) {
		super(context);
		this.list = list;
		setPopupWidthAndHeight(popupWidth, popupHeight);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				
			}
		});

	}
	

	/**
	 * Yes dismisses before registering, so the popup closes even when the alarm setup fails; such
	 * errors are only logged.
	 */
	private void setButtonView(View view) {

		View noBtn = view.findViewById(R.id.noBtn);
		final View yesBtn = view.findViewById(R.id.yesBtn);

		noBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				registerForNotification(list);
			}
		});
		
	}
	

	private void registerForNotification(List<TransferDiscussTO> list)
	{
		// Registration happens at most once per hour per group, because the flag key carries the
		// hour and the day of the year.
		if (!isUserRegisteredForNotification(context, LoginLibUtils.getGroupId(context))) {
			LoginLibUtils.log("sasa", "limit exceed no");
			try {
				// the alarm class lives in the host app, so it is reached by reflection
				Class<?> forName = Class
				.forName("com.zenrono.reader.pushnotifications.AskQuestionNotificationAlarm");
				// Integer.class, not int.class, has to match the target signature; the int group
				// id is boxed when it is placed in args.
				Class<?>[] parameterTypes = { Context.class, Integer.class, String.class };

				Method method = forName.getMethod("setAlarm", parameterTypes);
				Object[] args = { context, LoginLibUtils.getGroupId(context), "" };
				
				// For two entries the payload reads {"headers":[{"name":"A", "groupId":"1"}
				// ,{"name":"B", "groupId":"2"}  ]}. JSONObject.quote escapes each value, and an
				// empty list gives {"headers":[]}.
				String json = "{\"headers\":[";
				for(int i = 0;i<list.size();i++)
				{
					if(i > 0)
						json = json+",";
					json = json+"{\"name\":"+JSONObject.quote(String.valueOf(list.get(i).getName()))+", \"groupId\":"+JSONObject.quote(String.valueOf(list.get(i).getGroupId()))+"}  ";
				}
				json = json+"]}";
				LoginLibUtils.log("json", json+"s");
				args[2] = json;
				
				// The null receiver means setAlarm must be static, and any exception it throws
				// arrives wrapped in InvocationTargetException. Every caught failure skips setting
				// the flag, so a later yes can try again.
				method.invoke(null, args);

				putUserRegisteredForNotification(context, true, "" + LoginLibUtils.getGroupId(context));
			} catch (ClassNotFoundException e) {
				LoginLibUtils.logException(e);
			} catch (IllegalArgumentException e) {
				LoginLibUtils.logException(e);
			} catch (NoSuchMethodException e) {
				LoginLibUtils.logException(e);
			} catch (IllegalAccessException e) {
				LoginLibUtils.logException(e);
			} catch (InvocationTargetException e) {
				LoginLibUtils.logException(e);
			}
		}
		
	}
	
	/**
	 * Reads and writes use the same file, since "discussStats_" plus an int equals "discussStats_"
	 * plus its decimal string. The default false applies to every hour not yet written.
	 */
	public static boolean isUserRegisteredForNotification(Context context, int groupId) {
		Context CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences("discussStats_" + groupId,
				Context.MODE_PRIVATE);

		GregorianCalendar calendar = new GregorianCalendar();

		return prefs.getBoolean("registeredForNotification_"
					+ calendar.get(Calendar.HOUR_OF_DAY) + "_" + calendar.get(Calendar.DAY_OF_YEAR),
					false);
	}
	
	public static void putUserRegisteredForNotification(Context context, boolean isRegistered, String groupId) {
		Context CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences("discussStats_" + groupId,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = prefs.edit();
		GregorianCalendar calendar = new GregorianCalendar();

		edit.putBoolean("registeredForNotification_" + calendar.get(Calendar.HOUR_OF_DAY) + "_"
				+ calendar.get(Calendar.DAY_OF_YEAR), isRegistered);
		edit.commit();
	}

	@Override
	protected ViewGroup createView() {
		View view = View.inflate(context, R.layout.discuss_limit_reached, null);
		setButtonView(view);
		return (ViewGroup) view;
	}

}
