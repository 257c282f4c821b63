package com.zaldevo.base.asyncimage;

/**
 * 图片显示选项：加载中与加载失败时显示的图片。ImageLoader 持有一份默认选项，
 * 视图自己设置的图片优先于选项里的图片。
 */
public class DisplayOptions {

    /**
     * 图片的显示方式，随加载请求一起交给 BitmapProcessor.processBitmap。
     */
    public enum DisplayMode {
        CICLE_IMAGE
    }

    public int defaultImageResId;
    public int errorImageResId;
}
