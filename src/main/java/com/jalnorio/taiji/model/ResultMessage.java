/*
 * Parses an operation result into a code and a message, both kept as strings.
 */
package com.jalnorio.taiji.model;

import org.json.JSONObject;

/**
 * 操作结果：结果码和提示信息
 */
public class ResultMessage {

	private String code;
	private String msg;

	/**
	 * Missing keys become empty strings; returns this. Callers compare code as text.
	 */
	public Object parse(JSONObject json) {
		code = json.optString("code");
		msg = json.optString("msg");
		return this;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
