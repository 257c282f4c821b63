/*
 * Supplies per-request settings; the token is requested with the request's url, so it can differ
 * by address.
 */
package com.zaldevo.base.net;

import android.content.Context;

/**
 * 请求的公共配置：超时、登录方式和令牌
 */
public interface RequestConfig {

	/**
	 * @return 超时毫秒数，0 表示默认值
	 */
	public int getTimeout();

	public String getLoginType(Context context);

	public String getToken(Context context, String url);

}
