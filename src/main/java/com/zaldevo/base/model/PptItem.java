/*
 * Plain bean for one page of the thumbnail strip, with no behavior beyond its accessors.
 */
package com.zaldevo.base.model;

/**
 * 三分屏课件缩略图条中的一页：标识、图片（本地或网络）、所属的章和开始时间（毫秒）
 */
public class PptItem {

	private String label;
	/**
	 * Tells whether imagePath is a local file path or a network address.
	 */
	private boolean localImage;
	private String imagePath;
	/**
	 * The chapter entry this page belongs to, itself a PptItem.
	 */
	private PptItem chapter;
	/**
	 * Start time in milliseconds, held as an int.
	 */
	private int startTime;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isLocalImage() {
		return localImage;
	}

	public void setLocalImage(boolean localImage) {
		this.localImage = localImage;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public PptItem getChapter() {
		return chapter;
	}

	public void setChapter(PptItem chapter) {
		this.chapter = chapter;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
}
