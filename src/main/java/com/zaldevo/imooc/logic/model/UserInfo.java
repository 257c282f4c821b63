/*
 * Holds the logged-in user taken from the login response. Unlike the other models, fromJson takes
 * a parsed JSONObject and does no null or error handling; convert handles both, turning the value
 * into text first. EventLogger.saveUser reads every getter here, including the token, to store the
 * login.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.model.BaseModel;

/**
 * 登录用户：编号、登录名、昵称、头像和登录口令
 */
public class UserInfo extends BaseModel implements Serializable {

	private String id;
	private String loginId;
	private String nickName;
	private String avatarUrl;
	private String token;

	/**
	 * 根据登录返回的json填充本对象
	 */
	public UserInfo fromJson(JSONObject obj) {
		id = obj.optString("id");
		loginId = obj.optString("loginId");
		nickName = obj.optString("nickName");
		avatarUrl = obj.optString("avatarUrl");
		token = obj.optString("token");
		return this;
	}

	@Override
	public BaseModel convert(Object value) {
		if (value == null) {
			return null;
		}
		try {
			return fromJson(new JSONObject(value.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getId() {
		return id;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getToken() {
		return token;
	}
}
