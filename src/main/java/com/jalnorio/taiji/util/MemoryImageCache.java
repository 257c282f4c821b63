/*
 * Memory-only Volley image cache. It wraps an LruCache capped at 8 * 1024 * 1024 = 8388608 bytes,
 * which evicts the least recently used bitmaps once the summed byte sizes pass that cap.
 */
package com.jalnorio.taiji.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 内存级图片缓存
 */
public class MemoryImageCache implements ImageLoader.ImageCache {

	// 缓存队列
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// 估算图片大小。
			return bitmapSize(key, bitmap);
		}

		/**
		 * 按每行字节数乘以高度计算图片占用的字节数
		 * @param key　图片的key
		 * @param bitmap　图片bitmap
		 * @return 图片占用的字节数
		 */
		protected int bitmapSize(String key, Bitmap bitmap) {
			// For example, a bitmap 100 pixels high with 400 bytes per row counts as 40000 bytes.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	
	@Override
	public Bitmap getBitmap(String url) {
		return memoryCache.get(url);
	}
	
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
	}
}
