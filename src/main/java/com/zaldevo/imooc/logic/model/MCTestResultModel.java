/*
 * Parses the result for one question, returned after a self-test is submitted. fromJson, also used
 * by convert, returns this object filled, or returns null for null or unparsable input. Unlike
 * MCTestModel, it cannot be passed through a Parcel.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import com.zaldevo.base.model.BaseModel;

/**
 * 提交自测后一道题的结果：题号、status（1 为答对）、标准答案和解析
 */
public class MCTestResultModel extends BaseModel {

	private String id;
	private int questionIndex;
	private int status;
	private String standardAnswer;
	private String analysis;

	public MCTestResultModel fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json.toString());
			id = obj.optString("id");
			// optInt gives 0 when questionIndex or status is missing, so a missing status reads as
			// not answered correctly.
			questionIndex = obj.optInt("questionIndex");
			status = obj.optInt("status");
			standardAnswer = obj.optString("standardAnswer");
			analysis = obj.optString("analysis");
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

	public int getQuestionIndex() {
		return questionIndex;
	}

	public int getStatus() {
		return status;
	}

	public String getStandardAnswer() {
		return standardAnswer;
	}

	public String getAnalysis() {
		return analysis;
	}
}
