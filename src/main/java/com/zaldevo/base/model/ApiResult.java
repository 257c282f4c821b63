/*
 * Serializable outcome of an HTTP request: a result code plus optional message text. create is the
 * usual way to build one, and the predicates read only these two fields.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

/**
 * http请求的完成情况：结果码和提示信息
 */
public class ApiResult implements Serializable {

	/**
	 * 请求结果码
	 */
	public enum ResultCodes {
		MC_RESULT_CODE_SUCCESS, MC_RESULT_CODE_FAILURE, MC_RESULT_CODE_NETWORK_FAILURE, MC_RESULT_CODE_EMPTY, MC_RESULT_CODE_TOKEN_INVALID, MC_RESULT_CODE_PASSWORD_ERROR
	}

	private ResultCodes resultCode;
	private String message;
	private String source;

	/**
	 * 根据结果码和提示信息生成 ApiResult 对象
	 */
	public static ApiResult create(ResultCodes code, String text) {
		ApiResult result = new ApiResult();
		result.setResultCode(code);
		result.setMessage(text);
		return result;
	}

	public ResultCodes getResultCode() {
		return resultCode;
	}

	public void setResultCode(ResultCodes resultCode) {
		this.resultCode = resultCode;
	}

	public ResultCodes getCode() {
		return getResultCode();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The text the result was created with.
	 */
	public String getDetail() {
		return message;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return 是否有提示信息可显示
	 */
	public boolean isShowMessage() {
		// Null and empty text both count as nothing to show.
		return message != null && message.length() > 0;
	}

	/**
	 * @return 服务器是否返回了失败
	 */
	public boolean isServerError() {
		// Only MC_RESULT_CODE_FAILURE counts; network failures and token errors give false.
		return resultCode == ResultCodes.MC_RESULT_CODE_FAILURE;
	}

	/**
	 * @return 是否是session超时
	 */
	public boolean isSessionTimeout() {
		// Always returns false, whatever the result code.
		return false;
	}
}
