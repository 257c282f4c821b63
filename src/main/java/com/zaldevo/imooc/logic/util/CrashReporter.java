/*
 * report takes content first but passes title first to Logger.error.
 */
package com.zaldevo.imooc.logic.util;

import com.jalnorio.common.util.Logger;

/**
 * 上报崩溃记录：经 Logger.error 交给崩溃日志服务
 */
public class CrashReporter {

	public static void report(String content, String title) {
		Logger.error(title, content);
	}
}
