/*
 * Download helpers that hand size formatting and storage lookups to StorageUtils and EventLogger.
 */
package com.zaldevo.imooc.logic.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * 离线下载的文件工具
 */
public class DownloadUtils {

	public static String formatSize(long size) {
		return StorageUtils.formatSize(size);
	}

	/**
	 * 有播放地址的小节可以播放
	 */
	public static boolean isPlayable(String url, Context context) {
		// The context is unused; a null or empty url gives false.
		return !TextUtils.isEmpty(url);
	}

	public static boolean isDownloadAllowed(String url, Context context) {
		return isPlayable(url, context);
	}

	/**
	 * 下载文件的完整路径：设置中选的存储（没选时为外部存储）下的 Android/data/包名/download 目录
	 */
	public static String resolveFilePath(String fileName) {
		Context context = MoocApplication.getAppContext();
		String root = StorageUtils.hasCustomDownloadDir(context) ? EventLogger.getDownloadPath(context)
				: Environment.getExternalStorageDirectory().getPath();
		// With root R, the file a.mp4 becomes R/Android/data/<package name>/download/a.mp4; the
		// same suffix is added under a custom directory too.
		return root + "/Android/data/" + MoocApplication.getAppPackageName() + "/download/" + fileName;
	}
}
