/*
 * Reads playCount from a JSON object and keeps it as text, not as a number.
 */
package com.jalnorio.taiji.model;

import org.json.JSONObject;

/**
 * 视频的播放统计
 */
public class PlayStatistic {

	private String playCount;

	/**
	 * A missing key leaves playCount as an empty string; the method returns this.
	 */
	public Object parse(JSONObject json) {
		playCount = json.optString("playCount");
		return this;
	}

	public String getPlayCount() {
		return playCount;
	}
}
