// Stand-in for the media engine's sample holder (an obfuscated library not served by any registry): data, size, flags, time in microseconds, decode-only.
package com.google.a.a;

import java.nio.ByteBuffer;

public class q {
	public ByteBuffer e;
	public int f;
	public int g;
	public long h;
	public boolean i;
}
