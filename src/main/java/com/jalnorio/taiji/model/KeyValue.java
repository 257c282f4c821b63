/*
 * Holds two nullable strings with getters and setters and does no parsing or validation.
 */
package com.jalnorio.taiji.model;

/**
 * 键值对，如音乐路径和播放状态
 */
public class KeyValue {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
