/*
 * A serializable news item whose fields are reused: per the notes beside them, localPath holds the
 * time, url holds the cover image and tag holds the article address. Read them by those notes, not
 * by their names.
 */
package com.jalnorio.taiji.model;

import java.io.Serializable;

/**
 * 资讯：标题、时间、摘要、封面图片地址和文章地址
 */
public class ResourceInfo implements Serializable {

	private String title;
	private String localPath;// 时间
	private String description;
	private String url;// 封面图片地址
	private String tag;// 文章地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
