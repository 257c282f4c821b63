// Stand-in for the Umeng social service (not served by any registry): a share opens the system's share sheet with the
// content set last (its text and target URL as the text, its title as the subject), and a login returns a plain account
// of the chosen platform.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.h;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private BaseShareContent content;

	public SocializeConfig c() {
		return config;
	}

	public void a(BaseShareContent content) {
		this.content = content;
	}

	public void openShare(Activity activity, boolean forceSso) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, content.title)
				.putExtra(Intent.EXTRA_TEXT, content.content + "\n" + content.targetUrl);
		activity.startActivity(Intent.createChooser(send, null));
	}

	/**
	 * Calls the start callback and then the completion callback before returning, with a uid and
	 * token built from the platform name and no sign-in step, unlike Umeng's service, which
	 * completes only after the platform's authorization.
	 */
	public void a(Context context, h platform, SocializeListeners.UMAuthListener listener) {
		listener.b(platform);
		String name = platform.name().toLowerCase();
		Bundle value = new Bundle();
		value.putString("uid", name + "_user");
		value.putString("access_token", name + "_token");
		listener.a(value, platform);
	}

	public void a(Context context, h platform, SocializeListeners.UMDataListener listener) {
		listener.b();
		String name = platform.name().toLowerCase();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("screen_name", name + "_user");
		info.put("profile_image_url", "");
		info.put("access_token", name + "_token");
		listener.a(200, info);
	}
}
