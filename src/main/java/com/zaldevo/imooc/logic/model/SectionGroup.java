/*
 * Parses one catalogue chapter and its sections from JSON. Each section goes through
 * CourseItem.fromJson and is kept only when that call returns non-null. getSectionTitle, isVisible
 * and getResources are aliases of getTitle, isFirstLevel and getSections.
 */
package com.zaldevo.imooc.logic.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldevo.base.model.BaseModel;

/**
 * 课程目录中的一章及其小节
 */
public class SectionGroup extends BaseModel {

	private String chapterId;
	private String title;
	private boolean firstLevel;// 一级目录
	private int count;
	/**
	 * fromJson fills this list by appending, and getSections hands out the live list.
	 */
	private List<CourseItem> sections = new ArrayList<CourseItem>();

	/**
	 * 根据json填充本对象：chapterId、title、firstLevel（缺省为一级）、sections（每项按 CourseItem 解析）
	 */
	public SectionGroup fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json.toString());
			chapterId = obj.optString("chapterId");
			title = obj.optString("title");
			firstLevel = obj.optBoolean("firstLevel", true);
			JSONArray array = obj.optJSONArray("sections");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					CourseItem section = new CourseItem().fromJson(array.get(i));
					if (section != null) {
						sections.add(section);
					}
				}
			}
			// This line must run after the loop so that the fallback counts only the kept
			// sections; for example, 3 entries with one rejected and no count key give a count of
			// 2.
			count = obj.optInt("count", sections.size());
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
		return chapterId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public String getTitle() {
		return title;
	}

	public String getSectionTitle() {
		return getTitle();
	}

	public boolean isFirstLevel() {
		return firstLevel;
	}

	public boolean isVisible() {
		return isFirstLevel();
	}

	public int getCount() {
		return count;
	}

	public List<CourseItem> getSections() {
		return sections;
	}

	public List<CourseItem> getResources() {
		return getSections();
	}
}
