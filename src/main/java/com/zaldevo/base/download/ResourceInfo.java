/*
 * Minimal view of a downloadable resource, implemented by CourseSection.
 */
package com.zaldevo.base.download;

/**
 * 已加入下载的资源：能否下载及本地文件路径
 */
public interface ResourceInfo {

	/**
	 * 有下载地址时为 true
	 */
	boolean isDownloadable();

	String getLocalPath();
}
