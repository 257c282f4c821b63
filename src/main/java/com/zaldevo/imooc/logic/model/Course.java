/*
 * Course model filled from server JSON by fromJson, which BaseModel.convert also calls. Missing
 * keys become an empty string or 0 because every field uses optString or optInt. The focus code is
 * turned into a CourseFocus through CourseItem.focusFromCode.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.model.BaseModel;
import com.zaldevo.imooc.logic.model.CourseItem.CourseFocus;

/**
 * 课程
 */
public class Course extends BaseModel implements Serializable {

	private String id;
	private String name;
	private String imageUrl;
	private String description;
	private int learnedCount;// 学习人数
	private int noteCount;
	private String experienceFlag;// "1" 为体验课程
	private String themeId;// 课程讨论的主题id
	private CourseFocus focusStatus;

	/**
	 * 根据json填充本对象，json 为 null 或无法解析时返回 null
	 */
	public Course fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			// json.toString() is reparsed, so either a JSONObject or a JSON string works. Text
			// that is not a JSON object throws here, before any field changes, and fromJson
			// returns null.
			JSONObject obj = new JSONObject(json.toString());
			// fromJson overwrites this instance and returns it, so calling it on an existing
			// Course replaces all nine fields.
			id = obj.optString("id");
			name = obj.optString("name");
			imageUrl = obj.optString("imageUrl");
			description = obj.optString("description");
			learnedCount = obj.optInt("learnedCount");
			noteCount = obj.optInt("noteCount");
			experienceFlag = obj.optString("experienceFlag");
			themeId = obj.optString("themeId");
			// 1 为已选（关注）的课程
			focusStatus = new CourseItem().focusFromCode(obj.optInt("focusStatus"));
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

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public int getLearnedCount() {
		return learnedCount;
	}

	public int getNoteCount() {
		return noteCount;
	}

	public String getExperienceFlag() {
		return experienceFlag;
	}

	public String getThemeId() {
		return themeId;
	}

	public CourseFocus getFocusStatus() {
		return focusStatus;
	}

	public void setFocusStatus(CourseFocus focusStatus) {
		this.focusStatus = focusStatus;
	}
}
