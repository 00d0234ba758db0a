package com.onelearncommonlibrary.customs;

import android.content.Context;
import android.widget.AdapterView;

/**
 * Row click listener whose subclasses call onClick(Context) first, as the common hook of every
 * list click in the app.
 */
public abstract class ApplicationOnItemClickListener implements AdapterView.OnItemClickListener {

	public void onClick(Context context) {
	}
}
