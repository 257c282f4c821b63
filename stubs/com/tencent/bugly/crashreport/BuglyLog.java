// Stand-in for the Bugly log (not served by any registry): nothing is cached or uploaded.
package com.tencent.bugly.crashreport;

public class BuglyLog {
	public static void setCache(int size) {
	}

	public static void e(String tag, String msg) {
	}
}
