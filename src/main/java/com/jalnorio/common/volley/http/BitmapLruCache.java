/*
 * Caches bitmaps by URL for Volley's ImageLoader, evicting least recently used entries once their
 * summed kilobytes pass the constructor's limit.
 */
package com.jalnorio.common.volley.http;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	public BitmapLruCache() {
		this(getDefaultCacheSize());
	}

	public BitmapLruCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
	}

	// size of a bitmap in kilobytes
	protected int sizeOfBitmap(String url, Bitmap bitmap) {
        // Truncating division: 40000 bytes count as 39 KB, and a bitmap under 1024 bytes counts as
        // zero.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    
	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	// one eighth of the maximum heap, in kilobytes
	public static int getDefaultCacheSize() {
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// A 64 MB heap gives 65536 KB / 8 = 8192 KB.
		return maxMemory / 8;
	}
	@Override
	protected int sizeOf(String key, Bitmap value) {
		return sizeOfBitmap(key,value);
	}
}
