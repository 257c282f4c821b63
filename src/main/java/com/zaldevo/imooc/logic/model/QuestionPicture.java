/*
 * Holds the URLs of one picture. fromJson takes an already parsed JSONObject, which Question
 * supplies for each array element, and sets any missing key to "".
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 问题的图片：原图和缩略图地址
 */
public class QuestionPicture implements Serializable {

	private String url;
	private String thumbnailUrl;

	public QuestionPicture fromJson(JSONObject obj) {
		url = obj.optString("url");
		thumbnailUrl = obj.optString("thumbnailUrl");
		return this;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
