/*
 * Wraps two SharedPreferences files and one private log file behind static methods. User data
 * lives in USER_PREFS and is wiped on logout by clear, which record also calls, while app state in
 * APP_PREFS survives. getValue reads only the user file, and readValue, read, readPref and
 * getEntry are plain aliases of it. Every write uses commit, which writes synchronously before
 * returning.
 */
package com.zaldevo.imooc.logic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.UserInfo;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地存储：登录用户的信息、应用状态（协议、首次启动、版本、存储路径），以及本地日志文件mooc.txt。
 * 读取的值不会为null，没有时为""。
 */
public class EventLogger {
	/** 登录用户的信息，注销时清空 */
	private static final String USER_PREFS = "mooc_user";
	/** 应用状态，注销时保留 */
	private static final String APP_PREFS = "mooc_app";
	/** 登录凭证，请求时以unTyxlLoginToken发送 */
	private static final String KEY_LOGIN_TOKEN = "learloginType";
	private static final String KEY_POLICY_PENDING = "policyPending";
	private static final String KEY_FIRST_START = "firstStart";
	private static final String KEY_VERSION_NAME = "versionName";
	private static final String KEY_STORAGE_PATH = "storagePath";
	private static final String LOGGED_IN = "1";
	/** LearningRecordServiceImpl.uploadLocalLogs读取并上传的日志文件，每条记录以"@@"开头 */
	private static final String LOG_FILE = "mooc.txt";

	private static SharedPreferences user(Context context) {
		return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	}

	private static SharedPreferences app(Context context) {
		return context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
	}

	public static String getValue(String key, Context context) {
		// Only the login status key gets a non-empty default, so after clear the status reads
		// AppConstants.LOGGED_OUT while every other key reads "".
		String defValue = AppConstants.LOGIN_STATUS_KEY.equals(key) ? AppConstants.LOGGED_OUT : "";
		return user(context).getString(key, defValue);
	}

	public static String readValue(String key, Context context) {
		return getValue(key, context);
	}

	public static String read(String key, Context context) {
		return getValue(key, context);
	}

	public static String readPref(String key, Context context) {
		return getValue(key, context);
	}

	public static String getEntry(String key, Context context) {
		return getValue(key, context);
	}

	/**
	 * 保存登录成功的用户
	 */
	public static void saveUser(UserInfo userInfo, Context context) {
		// The token and login status go into the same commit as the profile fields, so they are
		// stored together.
		user(context).edit()
				.putString(AppConstants.KEY_USER_ID, userInfo.getId())
				.putString(AppConstants.KEY_LOGIN_ID, userInfo.getLoginId())
				.putString(AppConstants.KEY_NICKNAME, userInfo.getNickName())
				.putString(AppConstants.KEY_AVATAR_URL, userInfo.getAvatarUrl())
				.putString(KEY_LOGIN_TOKEN, userInfo.getToken())
				.putString(AppConstants.LOGIN_STATUS_KEY, LOGGED_IN)
				.commit();
	}

	public static void recordUserInfo(UserInfo userInfo, Context context) {
		saveUser(userInfo, context);
	}

	/**
	 * 修改登录用户的一项信息，如昵称、头像
	 */
	public static void saveValue(String key, String value, Context context) {
		// Writes to the user file, so clear removes the value.
		user(context).edit().putString(key, value).commit();
	}

	/**
	 * 注销：清除用户信息
	 */
	public static void clear(Context context) {
		// Only the user file is cleared; the policy, first-start, version and storage path values
		// stay.
		user(context).edit().clear().commit();
	}

	public static void record(Context context) {
		clear(context);
	}

	public static boolean isPolicyPending(Context context) {
		// This flag and the first-start flag both default to true, so a fresh install reads as
		// pending and as a first launch until set to false.
		return app(context).getBoolean(KEY_POLICY_PENDING, true);
	}

	public static void setPolicyPending(boolean pending, Context context) {
		app(context).edit().putBoolean(KEY_POLICY_PENDING, pending).commit();
	}

	public static boolean isFirstLaunch(Context context) {
		return app(context).getBoolean(KEY_FIRST_START, true);
	}

	public static void setFirstStart(boolean firstStart, Context context) {
		app(context).edit().putBoolean(KEY_FIRST_START, firstStart).commit();
	}

	public static String getSavedVersion(Context context) {
		return app(context).getString(KEY_VERSION_NAME, "");
	}

	public static void saveVersionName(String versionName, Context context) {
		app(context).edit().putString(KEY_VERSION_NAME, versionName).commit();
	}

	public static void saveStoragePath(String path, Context context) {
		app(context).edit().putString(KEY_STORAGE_PATH, path).commit();
	}

	/**
	 * "" means no custom directory, which is what StorageUtils.hasCustomDownloadDir checks.
	 */
	public static String getDownloadPath(Context context) {
		return app(context).getString(KEY_STORAGE_PATH, "");
	}

	/**
	 * 生成新的编号，如录像文件名
	 */
	public static String buildId(String type, Context context) {
		// The context is unused; ids of one type are distinct only if the calls are at least a
		// millisecond apart.
		return type + "_" + System.currentTimeMillis();
	}

	/**
	 * 在mooc.txt末尾追加一条记录：事件,用户id,时间
	 */
	public static void logEvent(String event, Context context) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// No line break is written, so records run together and are told apart only by the leading
		// "@@"; the event play for user id 42 appends "@@play,42,<time>".
		String line = "@@" + event + "," + getValue(AppConstants.KEY_USER_ID, context) + "," + time;
		try {
			// MODE_APPEND keeps the earlier records in the app's private files directory.
			FileOutputStream out = context.openFileOutput(LOG_FILE, Context.MODE_APPEND);
			out.write(line.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
