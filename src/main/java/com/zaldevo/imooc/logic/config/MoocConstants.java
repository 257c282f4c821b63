/*
 * Re-exports AppConstants.KEY_USER_ID, so both names give the key "userId".
 */
package com.zaldevo.imooc.logic.config;

public class MoocConstants {
	public static final String KEY_USER_ID = AppConstants.KEY_USER_ID;
}
