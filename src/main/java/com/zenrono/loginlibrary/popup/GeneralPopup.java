/*
 * Subclasses supply the content through createView and the size through setPopupWidthAndHeight,
 * which must be called before the dialog is first shown because onCreate reads it.
 */
package com.zenrono.loginlibrary.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;

/**
 * A popup whose content its subclass creates, sized in 800x1280 reference units.
 */
public abstract class GeneralPopup extends Dialog {

	protected Context context;
	private int popupWidth;
	private int popupHeight;

	public GeneralPopup(Context context) {
		super(context);
		this.context = context;
	}

	public void setPopupWidthAndHeight(int popupWidth, int popupHeight) {
		this.popupWidth = popupWidth;
		this.popupHeight = popupHeight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createView());
		// Scales are refreshed just before use since they are shared static values; e.g. 600x400
		// on a 1080x1920 screen gives an 810x600 window.
		LoginLibUtils.setScales(context);
		getWindow().setLayout((int) (popupWidth * LoginLibConstants.scaleX),
				(int) (popupHeight * LoginLibConstants.scaleY));
	}

	protected abstract ViewGroup createView();
}
