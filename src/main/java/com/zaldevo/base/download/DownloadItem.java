/*
 * Plain serializable row for the offline cache list. It holds either a course's id, name and image
 * url or a section's local file, completion flag and content type, and has no behavior beyond its
 * accessors.
 */
package com.zaldevo.base.download;

import com.zaldevo.base.define.Constants.ContentType;

import java.io.Serializable;

/**
 * 离线缓存列表中的一项：课程（id、名称、图片）或小节（本地文件、是否下载完成、类型）
 */
public class DownloadItem implements Serializable {

	private String id;
	private String name;
	private String imageUrl;
	private String filePath;
	/**
	 * Stored flag set by the caller; unlike CourseSection's completion, it is not derived from
	 * byte counts.
	 */
	private boolean downloaded;
	public ContentType resourceType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 本地文件的完整路径
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
