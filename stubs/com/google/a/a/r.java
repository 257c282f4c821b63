// Stand-in for the media engine's sample source (an obfuscated library not served by any registry): the calls a player makes on a source.
package com.google.a.a;

import java.io.IOException;

public interface r {
	boolean a() throws IOException;

	int b();

	s a(int track);

	void a(int track, long positionUs);

	void b(int track);

	boolean a(long positionUs) throws IOException;

	int a(int track, long positionUs, p formatHolder, q sampleHolder, boolean onlyReadDiscontinuity) throws IOException;

	void b(long positionUs);

	long c();

	void d();
}
