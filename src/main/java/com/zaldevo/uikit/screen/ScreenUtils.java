/*
 * Converts sizes drawn for a 720-pixel-wide design into pixels for the current screen, through one
 * lazily created instance that keeps the application context. `scaleWidth` and `getScreenInfo`
 * read the live display metrics on every call, so a rotation or a density change shows up in their
 * next result.
 */
package com.zaldevo.uikit.screen;

import android.content.Context;

/**
 * 屏幕尺寸工具：按 720 像素宽的设计图换算尺寸
 */
public class ScreenUtils {

	private static final int DESIGN_WIDTH = 720;

	private static ScreenUtils instance;

	private Context context;

	private ScreenUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first call's context is stored. Later arguments are ignored, and because the
	 * constructor keeps the application context, the instance holds on to no activity.
	 */
	public static ScreenUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenUtils(context);
		}
		return instance;
	}

	/**
	 * 设计图上的像素换算为当前屏幕的像素，如 720 宽的屏上 240 仍为 240，1080 宽的屏上为 360
	 */
	public int scaleWidth(int designPx) {
		// The code multiplies before it divides, so integer truncation happens once. For example,
		// 7 design pixels on a 1080-wide screen give 7560 / 720 = 10.
		return designPx * getScreenWidth(context) / DESIGN_WIDTH;
	}

	/**
	 * 按 16:9 由宽得高
	 */
	public int heightForWidth(int width) {
		// Integer division rounds down, so a width of 100 gives 900 / 16 = 56.
		return width * 9 / 16;
	}

	public int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕分辨率，如 "720*1280"
	 */
	public String getScreenInfo() {
		return getScreenWidth(context) + "*" + getScreenHeight(context);
	}
}
