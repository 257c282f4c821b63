/*
 * Converts dp values to whole pixels using the display density.
 */
package com.zaldevo.base.format;

import android.content.Context;

/**
 * dp 与像素的换算
 */
public class DensityUtils {

	/**
	 * dp 换算为像素，四舍五入，如密度 2.0 时 9dp 为 18 像素
	 */
	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 before truncating rounds halves up for positive values; for example, density
		// 1.5 and 3dp give 4.5 + 0.5, which becomes 5.
		return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5f);
	}
}
