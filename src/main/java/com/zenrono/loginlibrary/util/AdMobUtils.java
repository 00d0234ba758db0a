package com.zenrono.loginlibrary.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Banner ads are not rebuilt: the banner's place is hidden and no ad is shown.
 */
public class AdMobUtils {

	public static void loadBannerAd(ViewGroup adView, Context context) {
		adView.setVisibility(View.GONE);
	}
}
