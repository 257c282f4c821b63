package com.zaldevo.imooc.logic.service;

import android.content.Context;

/**
 * 账号Service
 */
public interface AccountService {

	/**
	 * 通知服务器退出登录
	 */
	public void logout(Context context);
}
