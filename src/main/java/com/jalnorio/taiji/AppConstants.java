/*
 * Holds a permission name string inside a nested constants class.
 */
package com.jalnorio.taiji;

public final class AppConstants {

	public final static class JPushPermission {
		public static final String MESSAGE_PERMISSION = "com.jalnorio.taiji.permission.JPUSH_MESSAGE";
	}
}
