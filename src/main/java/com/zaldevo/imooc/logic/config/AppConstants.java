/*
 * Holds the string and number constants shared across the app: broadcast actions, preference and
 * cache keys, preference file names, external cache directories and design-pixel sizes. Several
 * names are plain aliases assigned from another constant, so each alias is the identical string. A
 * sender using one name therefore reaches a receiver registered under the other.
 */
package com.zaldevo.imooc.logic.config;

import android.os.Environment;

/**
 * 常量：广播action、存储key、配置文件名、尺寸规范。
 * 发送方和接收方用了不同名字的常量取同一个值。
 */
public final class AppConstants {

	// 广播
	public static final String ACTION_LOGIN = "com.jalnorio.taiji.LOGIN";
	/**
	 * Same string as ACTION_LOGIN, so a broadcast sent with either name matches a filter built
	 * with the other, and changing ACTION_LOGIN changes both.
	 */
	public static final String ACTION_LOGIN_SUCCESS = ACTION_LOGIN;
	public static final String ACTION_LOGOUT = "com.jalnorio.taiji.LOGOUT";
	public static final String ACTION_LOGOUT_SUCCESS = ACTION_LOGOUT;
	public static final String ACTION_LOGIN_CHANGED = "com.jalnorio.taiji.LOGIN_CHANGED";
	public static final String ACTION_NETWORK_CHANGED = "com.jalnorio.taiji.NETWORK_CHANGED";
	/**
	 * Here the alias is the shorter name pointing at ACTION_NETWORK_CHANGED, so both spellings
	 * stay one action.
	 */
	public static final String ACTION_NETWORK_CHANGE = ACTION_NETWORK_CHANGED;
	public static final String ACTION_SDCARD_CHANGED = "com.jalnorio.taiji.SDCARD_CHANGED";
	public static final String ACTION_COURSE_CHANGED = "com.jalnorio.taiji.COURSE_CHANGED";
	public static final String ACTION_COURSE_UPDATED = "com.jalnorio.taiji.COURSE_UPDATED";
	public static final String ACTION_AVATAR_CHANGED = "com.jalnorio.taiji.AVATAR_CHANGED";
	public static final String ACTION_UPDATE_MESSAGE = "com.jalnorio.taiji.UPDATE_MESSAGE";
	public static final String ACTION_REFRESH = "com.jalnorio.taiji.REFRESH";
	public static final String ACTION_REFRESH_IF_EMPTY = "com.jalnorio.taiji.REFRESH_IF_EMPTY";
	public static final String ACTION_RELOAD = "com.jalnorio.taiji.RELOAD";
	public static final String ACTION_DOWNLOAD_COURSE_UPDATE = "com.jalnorio.taiji.DOWNLOAD_COURSE_UPDATE";
	public static final String ACTION_DOWNLOAD_STATE = "com.jalnorio.taiji.DOWNLOAD_STATE";
	/**
	 * The action string has a DOWNLOAD_ prefix that the field name lacks.
	 * Constants.ACTION_DOWNLOAD_PROGRESS is assigned from this field, so both are the same action.
	 */
	public static final String ACTION_DATA_CHANGED = "com.jalnorio.taiji.DOWNLOAD_DATA_CHANGED";
	public static final String ACTION_DOWNLOAD_REQUEST = "com.jalnorio.taiji.DOWNLOAD_REQUEST";

	// 用户信息key
	public static final String KEY_USER_ID = "userId";
	/**
	 * USER_ID, USER_ID_KEY and MoocConstants.KEY_USER_ID all resolve to "userId", so a value
	 * stored under any of them is read back by the others.
	 */
	public static final String USER_ID = KEY_USER_ID;
	public static final String USER_ID_KEY = KEY_USER_ID;
	public static final String DEFAULT_USER_ID = "0";
	public static final String KEY_LOGIN_ID = "loginId";
	public static final String USER_NAME_KEY = KEY_LOGIN_ID;
	public static final String SSO_USER_NAME = KEY_LOGIN_ID;
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_AVATAR_URL = "pic";
	public static final String KEY_LOGIN_TYPE = "loginType";
	public static final String KEY_CONTROL_ID = "controlId";
	public static final String KEY_LOGIN_USER = "loginUser";
	public static final String LOGIN_STATUS_KEY = "loginStatus";
	public static final String KEY_LOGIN_STATE = LOGIN_STATUS_KEY;
	/**
	 * LOGGED_OUT and NOT_LOGGED_IN are one value. It equals DEFAULT_USER_ID as text, but the two
	 * groups are separate constants.
	 */
	public static final String LOGGED_OUT = "0";
	public static final String NOT_LOGGED_IN = LOGGED_OUT;

	// 其他key
	public static final String CACHE_KEY = "chapterCache";
	public static final String KEY_CHAPTER_CACHE = CACHE_KEY;
	public static final String RECORD_ID_TYPE = "record";

	// 设置
	public static final String PREF_SETTING = "mooc_settings";
	public static final String PREFS_SETTINGS = PREF_SETTING;
	public static final String SETTINGS_PREFS_NAME = PREF_SETTING;
	public static final String PREF_DOWNLOAD = "mooc_download";
	/** 是否允许移动网络下载、播放 */
	public static final String KEY_WIFI_ONLY = "allowMobileNetwork";
	public static final String KEY_ALLOW_MOBILE_NETWORK = KEY_WIFI_ONLY;
	public static final String KEY_MOBILE_DOWNLOAD = KEY_WIFI_ONLY;

	// 缓存目录
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.jalnorio.taiji/cache";
	public static final String FILE_CACHE_DIR = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.jalnorio.taiji/files";

	// 尺寸规范（设计图像素，由ScreenUtils换算）
	public static final int COURSE_IMAGE_WIDTH = 240;
	public static final int COURSE_IMAGE_SIZE = COURSE_IMAGE_WIDTH;
	public static final int TEACHER_PIC_SIZE = 100;
	public static final int HEAD_IMAGE_SIZE = 140;
	public static final int HEAD_IMAGE_LOGIN_SIZE = 140;
	public static final int NORMAL_TEXT_SIZE = 28;
}
