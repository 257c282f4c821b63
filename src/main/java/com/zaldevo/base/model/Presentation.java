/*
 * Plain bean for the courseware tree. The chapter flag separates chapters from pages, and a page
 * links to its chapter through parent.
 */
package com.zaldevo.base.model;

/**
 * 三分屏课件的一章或一页幻灯片：章有视频和屏幕录像地址，页有所属的章、时间和缩略图
 */
public class Presentation {

	private boolean chapter;
	private String id;
	private String title;
	private String videoUrl;
	private String screenUrl;
	/**
	 * Display form of the time, stored on its own and not derived from the millisecond value.
	 */
	private String strTime;
	private String thumbImage;
	private int time;// 毫秒
	/**
	 * Only written, through setStatus; nothing in this class reads it.
	 */
	private int status;
	/**
	 * The entry this one belongs to; set by the caller and never derived here.
	 */
	private Presentation parent;

	public boolean isChapter() {
		return chapter;
	}

	public void setChapter(boolean chapter) {
		this.chapter = chapter;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getScreenUrl() {
		return screenUrl;
	}

	public void setScreenUrl(String screenUrl) {
		this.screenUrl = screenUrl;
	}

	public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}

	public String getThumbImage() {
		return thumbImage;
	}

	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Presentation getParent() {
		return parent;
	}

	public void setParent(Presentation parent) {
		this.parent = parent;
	}
}
