// Stand-in for the Umeng share content base (not served by any registry): keeps the text, links and image it was given.
package com.umeng.socialize.media;

public class BaseShareContent {
	public String content;
	public String title;
	public String targetUrl;
	public String extra;
	public UMImage image;

	public void d(String content) {
		this.content = content;
	}

	public void a(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void b(String title) {
		this.title = title;
	}

	public void c(String extra) {
		this.extra = extra;
	}

	public void a(UMImage image) {
		this.image = image;
	}
}
