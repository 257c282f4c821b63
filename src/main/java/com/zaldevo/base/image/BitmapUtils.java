/*
 * Bitmap helpers that pick a power-of-two decode sample size from the source and requested
 * dimensions, fit a target width to an image's aspect ratio, and cut a bitmap into a circle. The
 * methods share no state and none calls another. toRoundBitmap draws into a new ARGB_8888 bitmap
 * and only reads its input.
 */
package com.zaldevo.base.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtils {
    /**
     * Takes the smaller ratio so that neither side drops below its request, then rounds down to a
     * power of two that is at least 1. For example, 4000x3000 to 1000x1000 gives ratios 4 and 3, a
     * minimum of 3 and a result of 2. Requested sizes are expected to be positive.
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        final double widthRatio = (double) width / (double) reqWidth;
        final double heightRatio = (double) height / (double) reqHeight;

        final double inSampleSize = Math.min(heightRatio, widthRatio);

        float inSampleSizeRoundDoubleSize = 1.0f;

        // inSampleSize准备好了，但因为BitmapFactory.Options的inSampleSize参数表示缩略图大小为原始图大小的几分之一。
        // 即如果这个值为2，则取出的缩略图的宽和高都是原始图的1/2，图片大小就为原始大小的1/4。所以我们这里取不大于该比例的最大的2的幂
        while ((inSampleSizeRoundDoubleSize * 2) <= inSampleSize) {
            inSampleSizeRoundDoubleSize *= 2;
        }

        return (int) inSampleSizeRoundDoubleSize;
    }

	/**
	 * Returns a width only: the source width when both targets are 0, a width scaled by height
	 * when only the width is 0, and when both are set, a width shrunk so the scaled height fits.
	 * For example, 400x300 into 200x100 gives 200*0.75=150>100, so 133.
	 */
	private static int computeTargetSize(int targetWidth, int targetHeight,
			int width, int height) {
		int mWidth = targetWidth;
		if (targetWidth == 0 && targetHeight == 0) {
			mWidth = width;
		} else if (targetWidth == 0) {
			double ratio = (double) targetHeight / (double) height;
			mWidth = (int) (width * ratio);
		} else if (targetHeight != 0) {
			double imageRatio = (double) height / (double) width;
			if (targetWidth * imageRatio > targetHeight) {
				mWidth = (int) ((double) targetHeight / imageRatio);
			}

		}

		return mWidth;

	}

	public static Bitmap scaleBitmap(Bitmap oldBitmap, int imageRadius,
			int imageRadius2) {
		return null;
	}

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Square or taller: keeps the top width-by-width area, not a centered one.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = dst_right;
        }else{
            roundPx = height / 2;
            // Wider: trims half the excess from each side, so 300x200 keeps x from 50 to 250.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);// 设置画笔无锯齿

        // Alpha 0 leaves the canvas transparent, so the corners outside the circle stay clear.
        canvas.drawARGB(0, 255, 255, 255); // 填充整个Canvas

        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
        // SRC_IN keeps bitmap pixels only where the white circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 只在圆角矩形内画出图片
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
