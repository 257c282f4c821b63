/*
 * Parses one course note from JSON. fromJson, also reached through convert, fills this object and
 * returns it, or returns null if the input is null or is not a JSON object. A missing string
 * becomes "" and a missing recommended flag becomes false. The class is Serializable rather than
 * Parcelable and has no setters, so its values only change through fromJson.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.model.BaseModel;

/**
 * 课程笔记
 */
public class Note extends BaseModel implements Serializable {

	private String id;
	private String title;
	private String content;
	private String updateTime;
	private boolean recommended;
	private String userName;
	private String nickName;
	private String headImageUrl;

	public Note fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			// Calling json.toString() lets callers pass either a JSONObject or its JSON text.
			JSONObject obj = new JSONObject(json.toString());
			id = obj.optString("id");
			title = obj.optString("title");
			content = obj.optString("content");
			updateTime = obj.optString("updateTime");
			recommended = obj.optBoolean("recommended");
			userName = obj.optString("userName");
			nickName = obj.optString("nickName");
			headImageUrl = obj.optString("headImageUrl");
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public BaseModel convert(Object value) {
		return fromJson(value);
	}

	@Override
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public boolean isRecommended() {
		return recommended;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}
}
