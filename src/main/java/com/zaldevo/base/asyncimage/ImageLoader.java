/*
 * Singleton that builds one Volley image loader lazily, on the first load call, and sends every
 * MCImageView request through it. getInstance is synchronized, so all callers share one instance
 * and one default DisplayOptions object, which all five option getters return. load joins the
 * shared VolleyHelper request queue to a BitmapLruCache memory cache. It returns Volley's
 * ImageContainer, which the caller keeps so it can cancel the request later.
 */
package com.zaldevo.base.asyncimage;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.jalnorio.common.volley.http.BitmapLruCache;
import com.jalnorio.common.volley.http.VolleyHelper;

/**
 * 网络图片加载：Volley 的 ImageLoader 经 VolleyHelper 的请求队列下载（磁盘缓存在队列里），
 * 解码后的图片放进 BitmapLruCache 内存缓存。默认选项对象以几个名字提供给调用方。
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * Created once per loader, and every getter returns this same object, so a change made through
     * one getter shows through all of them.
     */
    private final DisplayOptions defaultOptions = new DisplayOptions();
    private com.android.volley.toolbox.ImageLoader volleyLoader;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public DisplayOptions getDefaultOptions() {
        return defaultOptions;
    }

    public DisplayOptions getDefaultConfig() {
        return defaultOptions;
    }

    public DisplayOptions getDisplayOptions() {
        return defaultOptions;
    }

    public DisplayOptions getConfig() {
        return defaultOptions;
    }

    public DisplayOptions getImageCache() {
        return defaultOptions;
    }

    /**
     * Must run on the main thread, like Volley's ImageLoader.get. The queue is the app's
     * VolleyHelper queue, created here from the application context if the app has not done so.
     */
    com.android.volley.toolbox.ImageLoader.ImageContainer load(Context context, String url, int maxWidth,
            int maxHeight, com.android.volley.toolbox.ImageLoader.ImageListener listener) {
        // This check is not synchronized, so load must be called from the main thread for the
        // loader to be built only once.
        if (volleyLoader == null) {
            VolleyHelper.getInstance().init(context.getApplicationContext());
            RequestQueue queue = VolleyHelper.getInstance().getRequestQueue();
            volleyLoader = new com.android.volley.toolbox.ImageLoader(queue, new BitmapLruCache());
            // Replies reach the views on the next main-loop turn instead of after Volley's 100 ms batch.
            volleyLoader.setBatchedResponseDelay(0);
        }
        // Width and height of 0 ask for the full-size bitmap. Volley calls the listener once,
        // synchronously, before get returns, with the cached bitmap or with null.
        return volleyLoader.get(url, listener, maxWidth, maxHeight);
    }
}
