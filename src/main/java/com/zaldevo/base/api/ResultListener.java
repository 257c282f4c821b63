/*
 * Single-method callback that receives the ApiResult of a finished request.
 */
package com.zaldevo.base.api;

import com.zaldevo.base.model.ApiResult;

/**
 * 接收请求的完成情况
 */
public interface ResultListener {

	public void onResult(ApiResult result);
}
