// Stand-in for the Umeng share image (not served by any registry): keeps the resource id or location it was given.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final int resId;
	public final String location;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.location = null;
	}

	public UMImage(Context context, String location) {
		this.resId = 0;
		this.location = location;
	}
}
