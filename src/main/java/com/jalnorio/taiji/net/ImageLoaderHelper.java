/*
 * Wraps one process-wide Volley ImageLoader, backed by a DiskLruImageCache and the common request
 * queue, and builds listeners that put the loaded, placeholder or error bitmap into an ImageView.
 * Every load overload funnels into imageLoader.get; width and height of 0 ask Volley for no
 * resizing.
 */
package com.jalnorio.taiji.net;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalnorio.common.volley.http.VolleyHelper;
import com.jalnorio.taiji.ui.index.TJMainApplication;
import com.jalnorio.taiji.util.DiskLruImageCache;

public class ImageLoaderHelper {

	/**
	 * One eighth of the app's memory class in bytes: a memory class of 128 gives 128 × 1024 × 1024
	 * / 8, which is 16 MB.
	 */
	private static final int cacheSize = 1024 * 1024 * ((ActivityManager) TJMainApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 8;

	/**
	 * The third argument is 10 MB, that is 1024 × 1024 × 10 bytes.
	 */
	private static DiskLruImageCache diskCache = new DiskLruImageCache(cacheSize, "images", 1024 * 1024 * 10);
	
    public static ImageLoader imageLoader = new ImageLoader(VolleyHelper.getInstance().getRequestQueue(), diskCache);

	public static ImageLoader.ImageListener createImageListener(ImageView view , Bitmap defaultBitmap, Bitmap errorBitmap) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorBitmap != null) {
					view.setImageBitmap(errorBitmap);
				}
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
				if (container.getBitmap() != null) {
					view.setImageBitmap(container.getBitmap());
				} else if (defaultBitmap != null) {
					view.setImageBitmap(defaultBitmap);
				}
			}
		};
	}

	public static ImageLoader.ImageContainer load (String url, ImageLoader.ImageListener listener) {
		return load(url, listener, 0, 0);
	}
	
	public static ImageLoader.ImageContainer load(String url, ImageLoader.ImageListener listener, int maxWidth, int maxHeight) {
		return imageLoader.get(url, listener, maxWidth, maxHeight);
	}

	/**
	 * Both resource ids are decoded to bitmaps on each call, even when the image is already
	 * cached.
	 */
	public static ImageLoader.ImageContainer load(String url, ImageView view, int defaultId, int errorId) {
		return  load(url, createImageListener(view, loadBitmap(defaultId), loadBitmap(errorId)));
	}
	
	public static ImageLoader.ImageContainer load(String url, ImageView view, Bitmap defaultBitmap, Bitmap errorBitmap, int maxWidth, int maxHeigt) {
		return load(url, createImageListener(view, defaultBitmap, errorBitmap), maxWidth, maxHeigt);
	}
	
	public static Bitmap loadBitmap(int id) {
		return BitmapFactory.decodeResource(TJMainApplication.getInstance().getResources(), id);
	}
}
