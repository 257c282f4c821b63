/*
 * Checks contact text by matching the whole string against a regex; a null argument makes
 * Pattern.matches throw NullPointerException.
 */
package com.zaldevo.imooc.logic.util;

import java.util.regex.Pattern;

/**
 * 联系方式校验：邮箱、手机号、QQ号
 */
public class ContactValidator {

	public static boolean isEmail(String contact) {
		return Pattern.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$", contact);
	}

	/**
	 * 11 位数字
	 */
	public static boolean isPhoneNumber(String contact) {
		return Pattern.matches("^[0-9]{11}$", contact);
	}

	/**
	 * 5 到 11 位数字，首位不为 0
	 */
	public static boolean isQqNumber(String contact) {
		// Accepts 10000 through 99999999999.
		return Pattern.matches("^[1-9][0-9]{4,10}$", contact);
	}
}
