// Stand-in for the media engine's media format (an obfuscated library not served by any registry): wraps a framework format.
package com.google.a.a;

import android.annotation.TargetApi;
import android.media.MediaFormat;

@TargetApi(16)
public class o {
	public final MediaFormat b;

	private o(MediaFormat format) {
		this.b = format;
	}

	public static o a(MediaFormat format) {
		return new o(format);
	}
}
