/*
 * Holds the display choice sent with each image request; DisplayMode's one value, CICLE_IMAGE, is
 * what MCImageView hands to BitmapProcessor.processBitmap.
 */
package com.zaldevo.base.asyncimage;

/**
 * 图片显示选项。ImageLoader 持有默认的一份，调用方随加载请求传入；显示方式随请求交给
 * BitmapProcessor.processBitmap。
 */
public class DisplayOptions {

    public enum DisplayMode {
        CICLE_IMAGE
    }
}
