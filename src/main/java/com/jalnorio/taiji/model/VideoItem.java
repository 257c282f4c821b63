/*
 * Holds one music entry parsed from JSON.
 */
package com.jalnorio.taiji.model;

import org.json.JSONObject;

/**
 * 音乐列表的一项：编号、名称和下载地址（相对服务器地址）
 */
public class VideoItem {

	private String id;
	private String title;
	private String url;

	public Object parse(JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		// Stored as received, relative to the server, so a caller must prepend the server base
		// before downloading.
		url = json.optString("url");
		return this;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
