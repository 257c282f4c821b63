// Stand-in for the Umeng social listeners (not served by any registry): the callbacks the local service calls.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.h;

import java.util.Map;

public class SocializeListeners {
	public interface UMAuthListener {
		void b(h platform);

		void a(Bundle value, h platform);

		void a(com.umeng.socialize.a.a_2 error, h platform);

		void a(h platform);
	}

	public interface UMDataListener {
		void b();

		void a(int status, Map<String, Object> info);
	}
}
