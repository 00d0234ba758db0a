package com.zenrono.loginlibrary.util;

import android.content.Context;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.json.JSONObject;

/**
 * Stand-in for the Mixpanel analytics service, which is not rebuilt: events are logged.
 */
public class MixpanelUtil {

	public static void trackMixpanelEvent(Context context, String event, JSONObject properties, boolean people) {
		LoginLibUtils.log("Mixpanel", event + " " + properties);
	}

	public static void flushMixpanelEvents(Context context) {
		LoginLibUtils.log("Mixpanel", "flush");
	}
}
