/*
 * Holds the four integer results of a submitted self-test. convert fills them from JSON and
 * returns this instance, or null for null or non-object input.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import com.zaldevo.base.model.ExtraInfo;

/**
 * 提交自测后的成绩：得分、总分、答对题数和题数（回复的 additionalData）
 */
public class MCTestAdditionalData extends ExtraInfo {

	private int score;
	private int totalScore;
	private int rightCount;
	private int questionCount;

	/**
	 * 根据json填充本对象，json 为 null 或无法解析时返回 null
	 */
	public MCTestAdditionalData convert(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json.toString());
			// optInt turns a missing key into 0, so an absent totalScore reads as 0 rather than
			// failing.
			score = obj.optInt("score");
			totalScore = obj.optInt("totalScore");
			rightCount = obj.optInt("rightCount");
			questionCount = obj.optInt("questionCount");
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getScore() {
		return score;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public int getRightCount() {
		return rightCount;
	}

	public int getQuestionCount() {
		return questionCount;
	}
}
