// Stand-in for the Umeng QZone single-sign-on handler (not served by any registry).
package com.umeng.socialize.sso;

import android.app.Activity;

public class b_2 extends UMSsoHandler {
	public b_2(Activity activity, String appId, String appKey) {
	}
}
