/*
 * Course detail model parsed from JSON. fromJson does the null check and error handling and leaves
 * field reading to read, which CourseInfo extends to pull extra keys from the same object.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldevo.base.model.BaseModel;

/**
 * 课程详情：简介、学习目标、教师、学分、开课时间和选课人数
 */
public class CourseDetail extends BaseModel implements Serializable {

	private String id;
	private String introduction;
	private String target;
	private String mainTeacher;
	private String credit;
	private String startDate;
	private int choiceCount;
	private List<UserModel> teachers;

	/**
	 * 根据json填充本对象，json 为 null 或无法解析时返回 null
	 */
	public CourseDetail fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			// Any exception from read makes fromJson return null, though fields assigned before
			// the failure keep their new values.
			read(new JSONObject(json.toString()));
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Absent keys leave empty strings and a zero choiceCount. teachers stays null when the array
	 * is missing, becomes an empty list for an empty array, and drops any entry for which
	 * UserModel.fromJson returns null.
	 */
	protected void read(JSONObject obj) throws Exception {
		id = obj.optString("id");
		introduction = obj.optString("introduction");
		target = obj.optString("target");
		mainTeacher = obj.optString("mainTeacher");
		credit = obj.optString("credit");
		startDate = obj.optString("startDate");
		choiceCount = obj.optInt("choiceCount");
		JSONArray array = obj.optJSONArray("teachers");
		if (array != null) {
			teachers = new ArrayList<UserModel>();
			for (int i = 0; i < array.length(); i++) {
				UserModel teacher = new UserModel().fromJson(array.get(i));
				if (teacher != null) {
					teachers.add(teacher);
				}
			}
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

	public String getIntroduction() {
		return introduction;
	}

	public String getTarget() {
		return target;
	}

	public String getMainTeacher() {
		return mainTeacher;
	}

	public String getCredit() {
		return credit;
	}

	public String getStartDate() {
		return startDate;
	}

	public int getChoiceCount() {
		return choiceCount;
	}

	/**
	 * @return 教师列表（UserModel），json 中没有 teachers 时为 null
	 */
	public List getTeachers() {
		return teachers;
	}
}
