// Stand-in for the Umeng QQ single-sign-on handler (not served by any registry).
package com.umeng.socialize.sso;

import android.app.Activity;

public class e extends UMSsoHandler {
	public e(Activity activity, String appId, String appKey) {
	}
}
