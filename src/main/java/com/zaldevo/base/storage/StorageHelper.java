/*
 * Each getInstance call opens a new wrapper over the named preferences file and records that name
 * in a static field.
 */
package com.zaldevo.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名存取的SharedPreferences。静态的remove、clear作用于最近一次getInstance/getPrefs选中的文件。
 */
public class StorageHelper {
	/**
	 * Shared by all instances and threads; before any getInstance call, the static methods act on
	 * "mooc_storage".
	 */
	private static String currentName = "mooc_storage";
	private final SharedPreferences prefs;

	private StorageHelper(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static StorageHelper getInstance(Context context, String name) {
		currentName = name;
		return new StorageHelper(context, name);
	}

	public static StorageHelper getPrefs(Context context, String name) {
		return getInstance(context, name);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously and blocks the calling thread until the write ends.
		prefs.edit().putBoolean(key, value).commit();
	}

	public void put(String key, Object value) {
		// Every value is stored as its String.valueOf text, so 42 becomes "42" and null becomes
		// "null", and it must be read back as a string.
		prefs.edit().putString(key, String.valueOf(value)).commit();
	}

	public static void remove(Context context, String key) {
		context.getSharedPreferences(currentName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(currentName, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
