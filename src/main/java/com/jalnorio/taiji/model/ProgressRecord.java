/*
 * Holds a single string, a downloaded file's path per the class note, behind a getter and setter.
 */
package com.jalnorio.taiji.model;

/**
 * 下载记录，courseId 保存下载文件的路径
 */
public class ProgressRecord {

	private String courseId;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
}
