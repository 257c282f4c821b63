/*
 * Keeps an in-memory SparseArray cache: init rebuilds it from every entry in the private cache
 * preferences file, and release sets it to null.
 */
package com.zaldevo.imooc.logic.cache;

import android.content.Context;
import android.util.SparseArray;

import com.zaldevo.imooc.logic.config.KeyConstants;

import java.util.Map;

/**
 * 内存缓存。init时读回退出时持久化到KeyConstants.CACHE_PREFS_NAME的内容，release后为null。
 */
public class CacheHelper {
	public static SparseArray<Object> cacheArray;

	public static void init(Context context) {
		cacheArray = new SparseArray<Object>();
		Map<String, ?> saved = context.getSharedPreferences(KeyConstants.CACHE_PREFS_NAME,
				Context.MODE_PRIVATE).getAll();
		for (Map.Entry<String, ?> entry : saved.entrySet()) {
			// Every saved key must be an integer string; any other key throws
			// NumberFormatException and leaves init with a partly filled array.
			cacheArray.put(Integer.parseInt(entry.getKey()), entry.getValue());
		}
	}

	public static void release() {
		cacheArray = null;
	}
}
