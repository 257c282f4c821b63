/*
 * Sends the logout request to the server; local user data is not cleared here.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.callback.BaseService;
import com.zaldevo.imooc.logic.util.UrlRegistry;

import java.util.HashMap;

/**
 * 账号Service的默认实现
 */
public class AccountServiceImpl extends BaseService implements AccountService {

	@Override
	public void logout(Context context) {
		// UrlRegistry.init does not set loginQuitUrl, so it must be assigned before this runs.
		post(UrlRegistry.getInstance().loginQuitUrl, new HashMap<String, String>(), null, null, context);
	}
}
