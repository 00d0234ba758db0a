/*
 * Switches between the web view and a page's full-screen view by visibility: onShowCustomView puts
 * the page's view into customViewContainer, shows it and hides the web view, and hideCustomView
 * undoes each step. customView doubles as the flag for whether a full-screen view is up, and
 * customViewCallback is what must be told when it goes away.
 */
package com.zenrono.reader.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A WebView that can show a page's full-screen (HTML5 video) view over itself. The view to put on
 * screen is getLayout(), which holds the web view and the layer for the full-screen view.
 */
public class HTML5WebView extends WebView {

	private FrameLayout layout;
	private FrameLayout customViewContainer;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	@SuppressLint("SetJavaScriptEnabled")
	public HTML5WebView(Context context) {
		super(context);
		layout = new FrameLayout(context);
		customViewContainer = new FrameLayout(context);
		customViewContainer.setVisibility(View.GONE);
		// The web view becomes a child of layout here, so callers add getLayout() to their screen;
		// adding the web view itself would fail because it already has a parent.
		layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added second so the container draws above the web view in the FrameLayout.
		layout.addView(customViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A second request while one view is showing is refused at once by telling its
				// callback the view is hidden; the current view stays.
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				customView = view;
				customViewCallback = callback;
				customViewContainer.addView(view);
				customViewContainer.setVisibility(View.VISIBLE);
				HTML5WebView.this.setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
		});
	}

	public FrameLayout getLayout() {
		return layout;
	}

	public void hideCustomView() {
		if (customView == null) {
			return;
		}
		customViewContainer.removeView(customView);
		customViewContainer.setVisibility(View.GONE);
		// Cleared before the callback runs, so a call back into hideCustomView from inside it
		// returns at the guard.
		customView = null;
		customViewCallback.onCustomViewHidden();
		setVisibility(View.VISIBLE);
	}
}
