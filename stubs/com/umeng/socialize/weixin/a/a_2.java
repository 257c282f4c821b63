// Stand-in for the Umeng WeChat handler (not served by any registry): its switches are accepted and not used.
package com.umeng.socialize.weixin.a;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class a_2 extends UMSsoHandler {
	public a_2(Context context, String appId, String appSecret) {
	}

	public void a(boolean value) {
	}

	public void d(boolean toCircle) {
	}

	public void e(boolean value) {
	}
}
