/*
 * Parses a user profile from JSON. fromJson, also reached through convert, fills this object, or
 * returns null for null or unparsable input. getImageUrl and getDescription are aliases of
 * getAvatarUrl and getIntroduction, matching the accessor names that Question also has.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.model.BaseModel;

/**
 * 用户（如课程的教师）：名字、头像和简介
 */
public class UserModel extends BaseModel implements Serializable {

	private String id;
	private String name;
	private String avatarUrl;
	private String introduction;

	public UserModel fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json.toString());
			id = obj.optString("id");
			name = obj.optString("name");
			avatarUrl = obj.optString("avatarUrl");
			introduction = obj.optString("introduction");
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

	public String getName() {
		return name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getImageUrl() {
		return getAvatarUrl();
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getDescription() {
		return getIntroduction();
	}
}
