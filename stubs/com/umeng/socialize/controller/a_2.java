// Stand-in for the Umeng social service factory (not served by any registry): hands out a local service.
package com.umeng.socialize.controller;

public class a_2 {
	public static UMSocialService a(String descriptor) {
		return new UMSocialService();
	}
}
