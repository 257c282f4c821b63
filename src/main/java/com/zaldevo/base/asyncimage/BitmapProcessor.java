/*
 * Two hooks applied to a downloaded bitmap: sizing to the requested width and height, then
 * processing for the display mode.
 */
package com.zaldevo.base.asyncimage;

import android.graphics.Bitmap;

/**
 * 图片下载后的处理。resizeBitmap 返回 null 时沿用加载器已按目标尺寸解码的图片；
 * processBitmap 只在加载时要求处理（loadImage 的 boolean 参数为 true）时调用。
 */
public interface BitmapProcessor {

    Bitmap resizeBitmap(Bitmap bitmap, int width, int height);

    Bitmap processBitmap(Bitmap bitmap, DisplayOptions.DisplayMode displayMode);
}
