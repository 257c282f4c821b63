/*
 * Parses one course Q&A question, including its list of pictures, from JSON. fromJson, also
 * reached through convert, fills this object and returns it, or returns null if the input is null
 * or cannot be parsed. Each picture array element is handed to QuestionPicture.fromJson. The
 * answer count is kept as a string, not a number.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldevo.base.model.BaseModel;

/**
 * 课程问答中的问题
 */
public class Question extends BaseModel implements Serializable {

	private String id;
	private String description;
	private String createTime;
	private String answerCount;
	private boolean recommended;
	private String nickName;
	private String headImageUrl;
	private String name;
	private String learnedTime;
	private String imageUrl;
	/**
	 * fromJson appends to this list, so parsing twice into one object repeats the pictures;
	 * getPictures returns this live list, not a copy.
	 */
	private List<QuestionPicture> pictures = new ArrayList<QuestionPicture>();

	public Question fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json.toString());
			id = obj.optString("id");
			description = obj.optString("description");
			createTime = obj.optString("createTime");
			// 没有答复数时为 "0"
			answerCount = obj.optString("answerCount", "0");
			recommended = obj.optBoolean("recommended");
			nickName = obj.optString("nickName");
			headImageUrl = obj.optString("headImageUrl");
			name = obj.optString("name");
			learnedTime = obj.optString("learnedTime");
			imageUrl = obj.optString("imageUrl");
			JSONArray array = obj.optJSONArray("pictures");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws on a non-object element, which makes the whole parse
					// return null even though the earlier fields are already set.
					pictures.add(new QuestionPicture().fromJson(array.getJSONObject(i)));
				}
			}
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

	public String getDescription() {
		return description;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getAnswerCount() {
		return answerCount;
	}

	public boolean isRecommended() {
		return recommended;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public String getName() {
		return name;
	}

	public String getLearnedTime() {
		return learnedTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public List<QuestionPicture> getPictures() {
		return pictures;
	}
}
