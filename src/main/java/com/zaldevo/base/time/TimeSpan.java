/*
 * Wraps a duration in milliseconds and formats it as hours, minutes and seconds.
 */
package com.zaldevo.base.time;

import java.io.Serializable;

/**
 * 时长（毫秒）
 */
public class TimeSpan implements Serializable {

	private long millis;

	public static TimeSpan ofMillis(long millis) {
		TimeSpan timeSpan = new TimeSpan();
		timeSpan.millis = millis;
		return timeSpan;
	}

	/**
	 * 时长文字，格式 HH:mm:ss，如 90000 毫秒为 "00:01:30"
	 */
	public String getText() {
		// Leftover milliseconds are truncated and hours do not wrap at 24; for example, 90061000
		// gives "25:01:01".
		long seconds = millis / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public String getDurationText() {
		return getText();
	}
}
