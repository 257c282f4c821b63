/*
 * One static timestamp is shared by all callers, so taps on different buttons count together.
 */
package com.zaldevo.imooc.logic.util;

/**
 * 防止按钮连击
 */
public class ClickGuard {

	private static long lastClickTime;

	/**
	 * 距上次点击不足 800 毫秒时为连击
	 */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 800;
		// The timestamp is updated even on a fast click, so tapping every 500 ms keeps returning
		// true.
		lastClickTime = now;
		return fast;
	}
}
