/*
 * Extends the course-detail parse with description and comment fields read from the same JSON
 * object. draft, replyId and liked are never read from JSON and change only through their setters.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

/**
 * 课程信息，含课程详情的内容和描述；论坛回复下的评论也用它：评论人、被回复人、头像、时间、内容和草稿
 */
public class CourseInfo extends CourseDetail {

	private String description;
	private String userName;
	private String replyToName;
	private String avatarUrl;
	private String time;
	private String content;
	private String draft;// 未发送的回复
	private String replyId;
	private boolean liked;

	@Override
	public CourseInfo fromJson(Object json) {
		// super.fromJson returns this instance or null, so the cast cannot fail; the override only
		// narrows the return type.
		return (CourseInfo) super.fromJson(json);
	}

	@Override
	protected void read(JSONObject obj) throws Exception {
		// Parent fields are read first, then this class's keys, all from one object. A comment's
		// JSON therefore also fills the detail fields, as empty strings when they are absent.
		super.read(obj);
		description = obj.optString("description");
		userName = obj.optString("userName");
		replyToName = obj.optString("replyToName");
		avatarUrl = obj.optString("avatarUrl");
		time = obj.optString("time");
		content = obj.optString("content");
	}

	public String getDescription() {
		return description;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getReplyToName() {
		return replyToName;
	}

	public void setReplyToName(String replyToName) {
		this.replyToName = replyToName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}
}
