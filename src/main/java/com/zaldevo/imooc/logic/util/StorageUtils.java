/*
 * Static file and storage helpers built on java.io.File; directory size and deletion recurse
 * through listFiles.
 */
package com.zaldevo.imooc.logic.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 存储工具：文件与目录的大小、清理、检查，存储空间
 */
public class StorageUtils {

	/**
	 * 字节数转为文字，如 0 为 "0B"，1536 为 "1.5K"
	 */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Units step by 1024 and keep up to two decimals: 5000000 gives 4.77M and 1048576
			// gives 1M.
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * 目录下所有文件的字节数之和，目录不存在时为 0
	 */
	public static long getDirSize(String path) {
		return getSize(new File(path));
	}

	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a missing path or an unreadable directory, which then counts
		// as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void deleteDir(String path) {
		deleteChildren(new File(path));
	}

	private static void deleteChildren(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are emptied first because a non-empty directory cannot be deleted. A
				// plain file path deletes nothing since it has no children, and failed deletes are
				// not reported.
				deleteChildren(child);
				child.delete();
			}
		}
	}

	public static boolean isSdcardAvailable(Context context) {
		// The context is unused.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean fileExists(String path, Context context) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * 用户在设置中选了下载目录时为 true
	 */
	public static boolean hasCustomDownloadDir(Context context) {
		return !TextUtils.isEmpty(EventLogger.getDownloadPath(context));
	}

	public static long getTotalSpace(String path) {
		// File reports 0 for both sizes when the path names no partition, such as a path that does
		// not exist.
		return new File(path).getTotalSpace();
	}

	public static long getAvailableSpace(String path) {
		return new File(path).getUsableSpace();
	}

	/**
	 * 读出流的全部内容（UTF-8），读完关闭流
	 */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// Decoding once at the end keeps multi-byte UTF-8 characters intact when a 1024-byte read
		// splits them.
		return out.toString("UTF-8");
	}
}
