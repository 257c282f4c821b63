// Stand-in for the Umeng analytics SDK (not served by any registry): page and session tracking do nothing here.
package com.umeng.a;

import android.content.Context;

public class c {
	public static void a(Context context) {
	}

	public static void b(Context context) {
	}

	public static void a(String page) {
	}

	public static void b(String page) {
	}

	public static void e(boolean enabled) {
	}
}
