/*
 * Holds one review record parsed from JSON: its own id, the video it refers to, and its review
 * code.
 */
package com.jalnorio.taiji.model;

import org.json.JSONObject;

/**
 * 视频的认证审核记录，状态 1:审核通过, 0:待审核, 2:审核未通过
 */
public class VideoCodeInfo {

	private String id;
	private String videoId;
	private String code;

	public Object parse(JSONObject json) {
		id = json.optString("id");
		videoId = json.optString("videoId");
		// Kept as text, so it is compared with "0", "1" or "2" as strings; a missing key gives an
		// empty string.
		code = json.optString("code");
		return this;
	}

	public String getId() {
		return id;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getCode() {
		return code;
	}
}
