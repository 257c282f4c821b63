/*
 * Holds a locally recorded video as a serializable bean with plain getters and setters. A few
 * fields carry values that differ from their names, as the class note says, so the video path must
 * be read back through getCoverUrl. Every field type is serializable, so the whole object can
 * travel in an Intent or Bundle.
 */
package com.jalnorio.taiji.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 本地录制的视频：coverUrl 为视频文件路径，courseCode 为视频描述，status 0 未上传，1 开始上传
 */
public class CourseInfo implements Serializable {

	private String name;
	private String courseCode;
	private String coverUrl;
	private String description;
	private int sortOrder;
	/**
	 * Stores the caller's Date reference without copying it, so later changes to that Date show
	 * through here.
	 */
	private Date createTime;
	private String category;
	/**
	 * Stays 0 until setStatus is called, so a new instance reads as not yet uploaded.
	 */
	private int status;
	private String teacher;
	/**
	 * Holds the caller's array as given, so later writes to its elements are visible here.
	 */
	private String[] tags;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	/**
	 * 视频文件路径，与 coverUrl 同一字段
	 */
	public void setVideoPath(String videoPath) {
		this.coverUrl = videoPath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}
}
