/*
 * Delegates to TimeSpan; the output depends entirely on its getText.
 */
package com.zaldevo.imooc.logic.util;

import com.zaldevo.base.time.TimeSpan;

/**
 * 时长格式化
 */
public class TimeFormatter {

	/**
	 * 毫秒数格式化为 HH:mm:ss
	 */
	public static String format(long millis) {
		return TimeSpan.ofMillis(millis).getText();
	}
}
