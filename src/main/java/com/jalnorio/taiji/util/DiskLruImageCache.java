/*
 * Image cache for Volley's ImageLoader with two layers. The in-memory layer is an LruCache sized
 * by bitmap byte counts, and the disk layer is a DiskLruCache keyed by the MD5 hex of each URL.
 * putBitmap stores in memory and, when the disk has no entry for the key yet, also writes a JPEG
 * copy. getBitmap checks disk first and falls back to memory only on a disk miss. The disk cache,
 * its name and its size are static, so each new instance reopens and replaces the shared disk
 * cache.
 */
package com.jalnorio.taiji.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jalnorio.taiji.ui.index.TJMainApplication;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 磁盘级缓存
 */
public class DiskLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	private static DiskLruCache diskCache;
	private static String uniqueName;
	private static int diskCacheSize;

	public DiskLruImageCache(int maxSize, String uniqueName, int diskCacheSize) {

		super(maxSize);
		DiskLruImageCache.uniqueName = uniqueName;
		DiskLruImageCache.diskCacheSize = diskCacheSize;
		try {
			// The app version code serves as the cache version, so a changed version code makes
			// DiskLruCache drop old entries. Each entry has one value, index 0, which holds the
			// JPEG bytes. If opening fails, diskCache keeps whatever it held before.
			diskCache = DiskLruCache.open(
				getDiskCacheDir(TJMainApplication.getAppContext(), DiskLruImageCache.uniqueName),
					getAppVersion(TJMainApplication.getAppContext()), 1, DiskLruImageCache.diskCacheSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Entries are sized in bytes, so maxSize acts as a byte budget for the memory layer.
		return getBitmapSize(key, value);
	}

	protected int getBitmapSize(String key, Bitmap bitmap) {

		// getByteCount is available from API 12; older releases use row bytes times height
		// instead, e.g. 400 bytes per row times 100 rows gives 40000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}

		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {

		Bitmap bitmap;
		String key = hashKeyForDisk(url);

		try {
			DiskLruCache.Snapshot snapshot = diskCache.get(key);
			// A disk miss falls back to the memory layer, while a disk hit decodes the stored JPEG
			// and never consults memory.
			if (snapshot == null) {
				bitmap = get(url);
			}else {
				bitmap = snapshot != null ? BitmapFactory.decodeStream(snapshot.getInputStream(0)) : null;
				snapshot.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {

		put(url, bitmap);
		String key = hashKeyForDisk(url);
		try {
			// An existing disk entry is never overwritten, so the first bitmap stored on disk for
			// a URL stays there.
			if (diskCache.get(key) == null) {
				DiskLruCache.Editor editor = diskCache.edit(key);
				if (editor != null) {
					OutputStream outputStream = editor.newOutputStream(0);
					// Compresses at JPEG quality 100. A failed compress aborts the edit, so no
					// partial entry is committed.
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
						outputStream.close();
						editor.commit();
					}else {
						outputStream.close();
						editor.abort();
					}
				}
				// Flushing after each write keeps the cache journal up to date.
				diskCache.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static File getDiskCacheDir(Context context, String uniqueName){
		String cachePath;
		// Uses the external cache dir when storage is mounted or not removable, and the internal
		// cache dir otherwise; the uniqueName subfolder keeps this cache separate.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath();
		}else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	public int getAppVersion(Context context){

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// If the package lookup fails, version 1 is used.
		return 1;
	}

	public String hashKeyForDisk(String key) {

		String cacheKey;
		try {
			// MD5 yields a 32-character hex key that is usable as a file name. If MD5 is
			// unavailable, the decimal String.hashCode of the URL is used instead.
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(key.getBytes());
			cacheKey = toHexString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}

		return cacheKey;
	}

	private String toHexString(byte[] bytes){

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; ++i){
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Pads one-digit values so every byte takes two characters, e.g. 0x0A gives "a", which
			// becomes "0a".
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}

		return builder.toString();
	}
}
