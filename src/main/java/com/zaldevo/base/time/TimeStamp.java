/*
 * Serializable point in time in milliseconds; fromMillis is its factory, and nothing here reads
 * the value back.
 */
package com.zaldevo.base.time;

import java.io.Serializable;

/**
 * 时间点（毫秒）
 */
public class TimeStamp implements Serializable {

	private long millis;

	public static TimeStamp fromMillis(long millis) {
		TimeStamp timeStamp = new TimeStamp();
		timeStamp.millis = millis;
		return timeStamp;
	}
}
