/*
 * Holds one attestation record that parse fills from a JSON object, with string getters for each
 * field.
 */
package com.jalnorio.taiji.model;

import org.json.JSONObject;

/**
 * 专家认证记录：认证类型、老师评语、审核状态（已审核、待审核、已驳回）和视频类型
 */
public class AttestVideoInfo {

	private String attestType;
	private String remark;
	private String status;
	private String videoType;

	/**
	 * Overwrites all four fields from the JSON object and returns this, so a call can be chained.
	 * optString gives an empty string rather than null when a key is missing, so no field is null
	 * after parsing.
	 */
	public Object parse(JSONObject json) {
		attestType = json.optString("attestType");
		remark = json.optString("remark");
		status = json.optString("status");
		videoType = json.optString("videoType");
		return this;
	}

	public String getAttestType() {
		return attestType;
	}

	public String getRemark() {
		return remark;
	}

	public String getStatus() {
		return status;
	}

	public String getVideoType() {
		return videoType;
	}
}
