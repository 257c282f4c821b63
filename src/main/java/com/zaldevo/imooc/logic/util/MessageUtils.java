/*
 * Lets the message entry through only when LoginHelper reports a login; no other condition
 * applies.
 */
package com.zaldevo.imooc.logic.util;

import android.content.Context;

import com.jalnorio.taiji.ui.login.LoginHelper;

/**
 * 消息入口
 */
public class MessageUtils {

	/**
	 * 消息只对已登录用户开放
	 */
	public static boolean isMessageEnabled(Context context) {
		return LoginHelper.isLoggedIn(context);
	}
}
