// Stand-in for the media engine's track info (an obfuscated library not served by any registry): a mime type and a duration in microseconds.
package com.google.a.a;

public class s {
	public final String a;
	public final long b;

	public s(String mimeType, long durationUs) {
		this.a = mimeType;
		this.b = durationUs;
	}
}
