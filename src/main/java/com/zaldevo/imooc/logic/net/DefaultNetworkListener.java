/*
 * Supplies request settings that are read from local storage through EventLogger.
 */
package com.zaldevo.imooc.logic.net;

import android.content.Context;

import com.zaldevo.base.net.RequestConfig;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;

/**
 * 默认请求配置：默认超时，登录方式和登录令牌取自本地保存的值
 */
public class DefaultNetworkListener implements RequestConfig {

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getLoginType(Context context) {
		return EventLogger.getValue(AppConstants.KEY_LOGIN_TYPE, context).toString();
	}

	@Override
	public String getToken(Context context, String url) {
		// This literal must match EventLogger's KEY_LOGIN_TOKEN, the key under which saveUser
		// stores the token; the url argument is ignored.
		return EventLogger.readValue("learloginType", context).toString();
	}

}
