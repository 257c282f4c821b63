/*
 * Mutable runtime settings shared across the app; they stay null or false until set, and
 * UrlRegistry.init reads baseUrl and contextPath.
 */
package com.zaldevo.imooc.logic.util;

/**
 * 运行时配置，由AppInitializer在启动时设置
 */
public class AppConstants {
	public static String baseUrl;
	public static String contextPath;
	public static String siteCode;
	public static boolean debugMode;
	public static String defaultCode;
	public static String appCode;
	public static String versionUrl;
	public static String[] reportEmails;
	public static boolean appStoreEnabled;
}
