package com.zenrono.loginlibrary.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * Loads a picture from a URL into an ImageView through the app's image loader (memory and disc
 * cache), showing loadingBitmap until it arrives.
 */
public class BitmapCacheManager {
	private static BitmapCacheManager instance;

	public static synchronized BitmapCacheManager getInstance() {
		if (instance == null) {
			instance = new BitmapCacheManager();
		}
		return instance;
	}

	/**
	 * Returns the picture if it is already in the memory cache, else null; either way the view gets
	 * it.
	 */
	public Bitmap loadBitmap(String url, ImageView imageView, int reqWidth, int reqHeight, Bitmap loadingBitmap) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		if (loadingBitmap != null) {
			BitmapDrawable loadingDrawable = new BitmapDrawable(imageView.getResources(), loadingBitmap);
			builder.showImageOnLoading(loadingDrawable).showImageOnFail(loadingDrawable).showImageForEmptyUri(loadingDrawable);
		}
		imageLoader.displayImage(url, new ImageViewAware(imageView), builder.build(), new ImageSize(reqWidth, reqHeight), null, null);
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, imageLoader.getMemoryCache());
		return cached.isEmpty() ? null : cached.get(0);
	}
}
