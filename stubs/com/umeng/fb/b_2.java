// Stand-in for the Umeng feedback agent (not served by any registry): syncing finds no replies.
package com.umeng.fb;

import android.content.Context;

public class b_2 {
	private final com.umeng.fb.a.b_2 conversation = new com.umeng.fb.a.b_2();

	public b_2(Context context) {
	}

	public com.umeng.fb.a.b_2 b() {
		return conversation;
	}

	public void c() {
	}
}
