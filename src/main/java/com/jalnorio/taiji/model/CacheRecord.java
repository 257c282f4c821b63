/*
 * Holds two strings with getters and setters and no checks. Either field stays null until its
 * setter is called.
 */
package com.jalnorio.taiji.model;

/**
 * 本地音乐：cacheKey 为文件路径（内置音乐为 "innerMusic"），filePath 为显示的名称
 */
public class CacheRecord {

	private String cacheKey;
	private String filePath;

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
