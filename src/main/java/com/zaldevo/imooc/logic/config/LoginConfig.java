/*
 * Mutable static login defaults: autofill is off and both strings are empty until something
 * assigns them.
 */
package com.zaldevo.imooc.logic.config;

/**
 * 登录页自动填写的账号密码
 */
public class LoginConfig {
	public static boolean autoFillEnabled = false;
	public static String userName = "";
	public static String password = "";
}
