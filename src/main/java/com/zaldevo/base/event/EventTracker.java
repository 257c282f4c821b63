/*
 * Offers static hooks for fragment and context start and stop, named events, and page entry and
 * exit, but each method body is empty, so every call returns at once with no effect.
 */
package com.zaldevo.base.event;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.HashSet;
import java.util.Set;

public class EventTracker {
	/**
	 * Simple class names of the pages whose base classes report resume and pause here.
	 */
	public static final Set<String> trackedPages = new HashSet<String>();

	public static void trackFragmentStart(Fragment fragment) {
		
	}
	
	public static void trackFragmentStop(Fragment fragment) {
		
	}
	
	public static void trackStart(Context context) {
		
	}

	public static void trackStop(Context context) {
		
	}

	public static void trackEvent(Context context, String activity, String label) {
		
	}

	
	//页面进入
	public static void trackPage(Context context, String pageName) {
		
	}
	
	
	public static void trackPageExit(Context context, String pageName) {
		
	}
	
}
