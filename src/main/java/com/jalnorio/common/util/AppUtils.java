/*
 * Android helpers that launch the system installer or uninstaller through intents, format a ratio
 * as a percentage, and overwrite a debug text file on external storage.
 */
package com.jalnorio.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;

public class AppUtils {
	/**
	 * .apk是程序安装包 安装应用
	 * 
	 * @param path
	 */
	public static void installApk(Context context, String path) {
		// A path not ending in .apk throws IllegalArgumentException to the caller. A missing file
		// or a failing startActivity is caught below and ignored, so the call just does nothing.
		if (!path.endsWith(".apk"))
			throw new IllegalArgumentException("Invalidate File ...");
		try {
			File apk = new File(path);
			if (!apk.exists()) {
				throw new Exception("The file not found");
			}
			Intent intent = new Intent();
			// Needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);// android.intent.action.VIEW
			intent.setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {

		}
	}

	private static String PACKAGE_PREFIX = "package:";

	/**
	 * confirm uninstall app
	 * 
	 * @param context
	 * @param appPackageName
	 */
	public static void uninstallApp(Context context, String appPackageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE,
				Uri.parse(PACKAGE_PREFIX + appPackageName));
		context.startActivity(intent);
	}

	public static String formatPercent(final double dividend,
			final double divisor) {
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		// Gives at least two fraction digits: formatPercent(1, 3) gives 33.33% in an English
		// locale. A zero divisor yields infinity or NaN, which is formatted rather than thrown.
		percentFormat.setMinimumFractionDigits(2);
		return percentFormat.format(dividend / divisor);
	}

	public static void writeTestLog(String content) {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/a_test";
		content += "\n";
		File file_folder = new File(path);
		file_folder.mkdirs();
		if (!file_folder.exists() || !file_folder.isDirectory())
			return;
		File file = new File(path + "/test.txt");
		FileWriter writer = null;
		try {
			// Only the latest call's text survives, and any failure is swallowed.
			writer = new FileWriter(file, false);// 覆盖模式
			writer.write(content);
			writer.flush();
			writer.close();
		} catch (Exception e) {
		}
	}
}
