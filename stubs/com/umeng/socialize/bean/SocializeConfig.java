// Stand-in for the Umeng social config (not served by any registry): handlers and platforms are accepted and not used.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public void a(UMSsoHandler handler) {
	}

	public void a(h... platforms) {
	}
}
