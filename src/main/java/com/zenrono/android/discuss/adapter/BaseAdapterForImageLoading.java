package com.zenrono.android.discuss.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenrono.android.discussion.R;

/**
 * Base of the discussion adapters and row binders that load writer pictures: the image loader, its
 * display options and the six placeholder pictures picked by user id. As an adapter it is empty;
 * list adapters override the row methods.
 */
public class BaseAdapterForImageLoading extends BaseAdapter {
	public int[] initialDrawable = {R.drawable.dummy_profile_pic_1, R.drawable.dummy_profile_pic_2,
			R.drawable.dummy_profile_pic_3, R.drawable.dummy_profile_pic_4,
			R.drawable.dummy_profile_pic_5, R.drawable.dummy_profile_pic_6};

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
