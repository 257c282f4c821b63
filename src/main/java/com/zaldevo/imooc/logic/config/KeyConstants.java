/*
 * Holds the preference file name used to save the in-memory cache on exit.
 */
package com.zaldevo.imooc.logic.config;

public class KeyConstants {
	/** 退出时持久化内存缓存的配置文件名 */
	public static final String CACHE_PREFS_NAME = "mooc_cache";
}
