// Stand-in for the media engine's format holder (an obfuscated library not served by any registry): the format a source read.
package com.google.a.a;

public class p {
	public o a;
}
