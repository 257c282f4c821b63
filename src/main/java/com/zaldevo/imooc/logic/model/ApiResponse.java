/*
 * Turns a server JSON reply into an ApiResponse and also builds responses directly from a result
 * code and message. fromJson gets an integer error code from errorCode, or failing that from
 * loginStatus and loginTip. It maps that code onto the inherited result code, then fills the
 * message, server timestamp and clock info from optional fields. isSessionTimeout and
 * isLoginConflict read only the stored error code, so they are meaningful only after fromJson or
 * setErrorCode has set it. A freshly constructed object holds code 0.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.base.model.ClockInfo;
import com.zaldevo.base.model.ExtraInfo;
import com.zaldevo.base.time.TimeStamp;

/**
 * 提供http请求完成情况、返回结果和错误提示信息，以及返回结果的解析
 */
public class ApiResponse extends ApiResult implements Serializable {

	/**
	 * Raw numeric code from the server, 0 until set; both session checks test this field.
	 */
	private int errorCode;
	/**
	 * Set only when the ext object carries a timestamp, otherwise null.
	 */
	private ClockInfo clockInfo;
	/**
	 * Taken from the top-level timestamp field; stays null when that field is missing or not a
	 * number.
	 */
	private TimeStamp timestamp;
	private ExtraInfo extraInfo;

	public ApiResponse() {

	}

	public int getErrorCode() {
		return errorCode;
	}

	public ClockInfo getClockInfo() {
		return clockInfo;
	}

	public TimeStamp getTimestamp() {
		return timestamp;
	}

	/**
	 * 根据错误码和错误信息生成 ApiResponse 对象
	 * @param code 错误码
	 * @param detail 错误提示信息
	 */
	public static ApiResponse ofResult(ResultCodes code, String detail) {
		ApiResponse result = new ApiResponse();
		result.setResultCode(code);
		result.setMessage(detail);
		return result;
	}

	/**
	 * Same as ofResult, but also records the response's source through setSource.
	 */
	public static ApiResponse ofDetailed(String src, ResultCodes code, String detail) {
		ApiResponse result = new ApiResponse();
		result.setResultCode(code);
		result.setMessage(detail);
		result.setSource(src);
		return result;
	}

	/**
	 * @return 是否是session超时，包括session超时和登录冲突 导致的session超时
	 */
	@Override
	public boolean isSessionTimeout() {
		boolean result = false;
		// Inclusive range: 2000 and 4000 both return true, while 1999 and 4001 do not.
		if (getErrorCode() >= 2000 && getErrorCode() <= 4000) {
			result = true;
		}
		return result;
	}

	/**
	 * @return 是否是登录冲突 导致的session超时
	 */
	public boolean isLoginConflict() {
		boolean result = false;
		if (getErrorCode() == 4009) {
			result = true;
		}
		return result;
	}

	/**
	 * 根据string生成 ApiResponse 对象
	 * @param json string格式服务器信息
	 * @return 根据string生成 ApiResponse对象
	 */
	public static ApiResponse fromJson(String json) {

		ApiResponse result = new ApiResponse();
		try {
			// A malformed string throws JSONException here and is caught at the end, so the caller
			// gets a response with error code 0 and no result code set by this method.
			JSONObject rootBean = new JSONObject(json);
			int errorCode = 0;

			// An empty object skips code parsing and keeps 0, which maps to failure below.
			if (!"{}".equals(json)) {

				try {
					// A literal "unknow" counts as 0. A missing or non-numeric errorCode throws,
					// and the code then comes from the login fields.
					if (!"unknow".equals(rootBean.getString("errorCode"))) {
						errorCode = rootBean.getInt("errorCode");
					} else {
						errorCode = 0;
					}
				} catch (Exception e) {
					try {
						int loginStatus;
						if (!rootBean.isNull("loginStatus")) {
							loginStatus = rootBean.getInt("loginStatus");
						} else {
							// Without loginStatus the code defaults to 1, the value mapped to
							// success.
							loginStatus = 1;
						}
						if (!rootBean.isNull("loginTip")) {
							String loginTip = rootBean.getString("loginTip");
							// This one exact loginTip text forces code 1 whatever loginStatus
							// says; any other tip leaves loginStatus as the code.
							if (loginTip != null
									&& "本用户名有多个站点".equals(loginTip)) {
								errorCode = 1;
							} else {
								errorCode = loginStatus;
							}
						} else {
							errorCode = loginStatus;
						}
					} catch (Exception e2) {
						// do nothing
					}

				}
			}
			result.setErrorCode(errorCode);
			// Only 1, 1005 and 0 set a result code; any other value, such as 2001, leaves the
			// inherited result code unchanged.
			if (errorCode == 1) {
				result.setResultCode(ResultCodes.MC_RESULT_CODE_SUCCESS);
			} else if (errorCode == 1005) {
				result.setResultCode(ResultCodes.MC_RESULT_CODE_EMPTY);
			}

			else if (errorCode == 0) {
				result.setResultCode(ResultCodes.MC_RESULT_CODE_FAILURE);
			}

			try {
				// Message precedence is errorDesc, then errorMsg, errorMessage and loginTip, and
				// finally a fixed login-error text when none of them exists.
				result.setMessage(rootBean.getString("errorDesc"));
			} catch (Exception e) {
				try {
					if (!rootBean.isNull("errorMsg")) {
						result.setMessage(rootBean.getString("errorMsg"));
					} else if (!rootBean.isNull("errorMessage")) {
						result.setMessage(rootBean.getString("errorMessage"));
					} else if (!rootBean.isNull("loginTip")) {
						result.setMessage(rootBean.getString("loginTip"));
					} else {
						result.setMessage("登陆错误");
					}
				} catch (Exception e2) {
					// If any of those lookups throws, the message becomes empty text.
					result.setMessage("");
				}
			}
			try {
				long timestamp = rootBean.getLong("timestamp");
				result.setTimestamp(TimeStamp.fromMillis(timestamp));

			} catch (Exception e) {
				// 服务器为给数据
			}
			if (rootBean.has("ext")) {
				// ext is read as a string and reparsed as an object; if that fails, the outer
				// catch ends parsing and keeps the fields already set.
				JSONObject extBean = new JSONObject(
						rootBean.getString("ext"));
				if (extBean.has("timestamp")) {
					long timestamp = 0;
					try {
						timestamp = extBean.getLong("timestamp");
					} catch (Exception e) {
						// A timestamp that is present but unreadable falls back to the device
						// clock minus 2000 ms.
						timestamp = System.currentTimeMillis() - 2000;
					}

					ClockInfo clockInfo = new ClockInfo();
					clockInfo.setTimestamp(timestamp);

					result.setClockInfo(clockInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setClockInfo(ClockInfo clockInfo) {
		this.clockInfo = clockInfo;
	}

	public void reset() {

	}

	public ExtraInfo getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(ExtraInfo extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setTimestamp(TimeStamp timestamp) {
		this.timestamp = timestamp;
	}

	
	public void ignoreMessage(String errorMessage) {
	
		
	}
}
