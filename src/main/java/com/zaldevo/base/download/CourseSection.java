/*
 * Serializable record of one section queued for download. It is filled from the database and
 * updated in place by DownloadTask. fileSize and downloaded together drive progress and
 * completion, and every completion-style getter comes down to downloaded reaching a known positive
 * fileSize. downloaded is volatile because the download thread writes it while the UI reads it.
 */
package com.zaldevo.base.download;

import com.zaldevo.base.define.Constants.ContentType;

import java.io.Serializable;

/**
 * 加入下载的课程小节及其下载状态。视频的 id 为小节 id，课件的 id 为小节 id + "SFP"。
 */
public class CourseSection implements ResourceInfo, Serializable {

	private String id;
	private String sectionId;
	private String name;
	private String courseId;
	private int chapterSeq;
	private int sectionSeq;
	/** 下载地址 */
	private String url;
	/** 原文件名，本地文件名为 id 加它的扩展名 */
	private String fileName;
	/** 本地文件的完整路径 */
	public String localPath;
	public ContentType type;
	/** 文件总字节数，未知时为 0 */
	public long fileSize;
	/** 已下载的字节数 */
	private volatile long downloaded;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public int getChapterSeq() {
		return chapterSeq;
	}

	public void setChapterSeq(int chapterSeq) {
		this.chapterSeq = chapterSeq;
	}

	public int getSectionSeq() {
		return sectionSeq;
	}

	public void setSectionSeq(int sectionSeq) {
		this.sectionSeq = sectionSeq;
	}

	public String getUrl() {
		return url;
	}

	public String getPlayUrl() {
		return getUrl();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return getFileName();
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * 课件的缓存文件夹：本地文件的路径去掉扩展名
	 */
	public String getCoursewareDir() {
		// Requires a '.' in localPath; for example, "/x/abc.xml" gives "/x/abc/".
		return localPath.substring(0, localPath.lastIndexOf('.')) + "/";
	}

	public long getTotalSize() {
		return fileSize;
	}

	public long getDownloaded() {
		return downloaded;
	}

	public long getDownloadedBytes() {
		return getDownloaded();
	}

	public long getDownloadedSize() {
		return getDownloaded();
	}

	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * 下载进度，0 到 100
	 */
	public int getProgress() {
		// Integer percent, rounded down, and 0 while the size is unknown; for example, 512 of 2048
		// bytes gives 25. The multiplication is done in long before the division.
		return fileSize > 0 ? (int) (downloaded * 100 / fileSize) : 0;
	}

	/**
	 * 已下载完成
	 */
	public boolean isCompleted() {
		// An unknown size (0) never counts as complete, even after bytes have arrived.
		return fileSize > 0 && downloaded >= fileSize;
	}

	public boolean isComplete() {
		return isCompleted();
	}

	/**
	 * 已下载完成，只需在本地播放
	 */
	public boolean isStreamOnly() {
		return isCompleted();
	}

	/**
	 * 课件可在本地打开
	 */
	public boolean isAvailable() {
		return isCompleted();
	}

	@Override
	public boolean isDownloadable() {
		// False for a null or empty url.
		return url != null && url.length() > 0;
	}
}
