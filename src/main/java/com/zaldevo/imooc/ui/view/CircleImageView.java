/*
 * Shows every bitmap set on this view cropped to a circle, by passing it through
 * BitmapUtils.toRoundBitmap before the base view gets it.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.image.BitmapUtils;

/**
 * 圆形头像：每张设置进来的图片都裁成圆形（BitmapUtils.toRoundBitmap）后再显示。
 */
public class CircleImageView extends MCImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The crop is applied on every call, so the base view only ever receives the rounded copy.
        super.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
    }
}
