/*
 * Computes the app's storage paths once, in a static initializer that runs on first use of the
 * class, so TJMainApplication must already be able to report the package name by then. Most media
 * folders sit under SDCARD_APP_DIR, which is the external storage root plus
 * /Android/data/<package>/Taiji. MUSIC_DIR is a separate folder directly on external storage.
 */
package com.jalnorio.taiji.util;

import android.os.Environment;

import com.jalnorio.taiji.ui.index.TJMainApplication;

/**
 * 文件存储路径
 */

public class StoragePaths {

	public static String RECORD_DIR = null;
	public static String CACHE_DIR = null;
	public static String APP_DIR = null;
	public static String SDCARD_APP_DIR = null;
	public static String ROOT_DIR = null;
	public static String VIDEO_DIR = null;
	public static String IMAGE_DIR = null;
	public static String APK_DIR = null;
	public static String MUSIC_DIR = null;
	
	private static final String SDK_HOST = "http://api.cloud.example";
	private static final String YUNPAN_HOST = "http://cloud.example";
	private static final String INSIDE_HOST = "http://internal.example";
	private static final String YUNPAN_BACKUP_HOST = "http://cloud.example";
	
	static {
		APP_DIR = "/Android/data/" + TJMainApplication.getAppPackageName() + "/Taiji";
		// A fixed internal path string built from the package name, not one read from a Context.
		CACHE_DIR = "/data/data/" + TJMainApplication.getAppPackageName() + "/cache";// app内部缓存目录
		SDCARD_APP_DIR = Environment.getExternalStorageDirectory() + APP_DIR;
		RECORD_DIR = SDCARD_APP_DIR + "/record";
		VIDEO_DIR = SDCARD_APP_DIR + "/video";
		IMAGE_DIR = SDCARD_APP_DIR + "/image";

		MUSIC_DIR = Environment.getExternalStorageDirectory() + "/taiji/taijimuisc/";
    // APK_DIR and MUSIC_DIR end with "/" while the other folders do not, so code that appends file
    // names must allow for the difference.
    APK_DIR = SDCARD_APP_DIR + "/apk/";

	}

}
