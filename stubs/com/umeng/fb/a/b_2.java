// Stand-in for the Umeng feedback conversation (not served by any registry): a sync reports no replies either way.
package com.umeng.fb.a;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
	public interface c {
		void a(List<d> replyList);

		void b(List<com.umeng.fb.a.c> devReplyList);
	}

	public void a(c listener) {
		if (listener != null) {
			listener.a(new ArrayList<d>());
			listener.b(new ArrayList<com.umeng.fb.a.c>());
		}
	}
}
