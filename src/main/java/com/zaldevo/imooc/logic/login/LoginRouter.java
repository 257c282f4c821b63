/*
 * Lazily created singleton that forwards login navigation to a listener set with setListener.
 * toLogin and startLogin both end in listener.toLogin, so setListener must run first.
 */
package com.zaldevo.imooc.logic.login;

import android.content.Context;

/**
 * 登录跳转：界面由应用启动时注册的监听决定
 */
public class LoginRouter {

	public interface LoginRouterListener {
		void toMain(Context context);

		void toLogin(Context context);
	}

	private static LoginRouter instance;
	private LoginRouterListener listener;

	public static LoginRouter getInstance() {
		if (instance == null) {
			instance = new LoginRouter();
		}
		return instance;
	}

	public void setListener(LoginRouterListener listener) {
		this.listener = listener;
	}

	/**
	 * 打开登录页
	 */
	public void toLogin(Context context, Object callback) {
		// Throws NullPointerException if no listener has been set.
		listener.toLogin(context);
	}

	public void startLogin(Context context, Object callback) {
		toLogin(context, callback);
	}
}
