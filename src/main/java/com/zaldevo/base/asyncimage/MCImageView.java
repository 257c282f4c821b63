/*
 * ImageView that shows a network image through ImageLoader. Each loadImage call records the url,
 * shows the default resource and starts a Volley request. Its listener checks that the url still
 * matches before touching the view, so a recycled view never shows a stale image. The
 * ImageContainer is kept so that a later call with a different url cancels the pending request.
 * The loaded flag lets setDefaultImageResId change the placeholder without covering a downloaded
 * bitmap.
 */
package com.zaldevo.base.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * 加载网络图片的 ImageView：先显示默认图，下载完成后显示（可经 BitmapProcessor 处理的）图片，
 * 失败时显示失败图。列表复用时，新的地址会取消上一次未完成的下载。
 */
public class MCImageView extends ImageView {

    /**
     * 0 means no placeholder is set; showResource then leaves the current drawable in place.
     */
    private int defaultImageResId;
    private int errorImageResId;
    private String url;
    /**
     * Handle of the latest request; it is cancelled when a different url arrives.
     */
    private ImageContainer container;
    /**
     * True once a downloaded bitmap is shown, so a later setDefaultImageResId does not cover it.
     */
    private boolean loaded;

    public MCImageView(Context context) {
        super(context);
    }

    public MCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int resId) {
        this.defaultImageResId = resId;
        if (!loaded && resId != 0) {
            setImageResource(resId);
        }
    }

    public void setErrorImageResId(int resId) {
        this.errorImageResId = resId;
    }

    public void setImageUrl(String url) {
        loadImage(url, ImageLoader.getInstance().getDefaultOptions(), 0, 0, false, null, null);
    }

    public void setImageUrl(String url, DisplayOptions options) {
        loadImage(url, options, 0, 0, false, null, null);
    }

    public void loadImage(String url, DisplayOptions options) {
        loadImage(url, options, 0, 0, false, null, null);
    }

    /**
     * options is the loader's DisplayOptions (see ImageLoader.getDefaultOptions). Width and
     * height of 0 decode the image at full size. When process is true the processor's
     * processBitmap gets the bitmap with the given mode; a null processor leaves it as decoded.
     */
    public void loadImage(final String url, DisplayOptions options, final int width, final int height,
            final boolean process, final DisplayOptions.DisplayMode mode, final BitmapProcessor processor) {
        // The same url keeps its running request instead of cancelling it.
        if (container != null && !TextUtils.equals(url, this.url)) {
            container.cancelRequest();
            container = null;
        }
        this.url = url;
        loaded = false;
        // The placeholder is shown before the request starts because a cached bitmap can arrive
        // synchronously inside load, and showing the placeholder afterwards would cover it.
        showResource(defaultImageResId);
        // A null or empty url shows the error image when one is set; otherwise the default image
        // stays.
        if (TextUtils.isEmpty(url)) {
            showResource(errorImageResId);
            return;
        }
        container = ImageLoader.getInstance().load(getContext(), url, width, height, new ImageListener() {

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // An immediate reply without a bitmap only means the download has started.
                if (bitmap == null || !TextUtils.equals(url, MCImageView.this.url)) {
                    return;
                }
                // A null result from resizeBitmap keeps the decoded bitmap, and processing, when
                // requested, runs on the resized one.
                if (processor != null) {
                    Bitmap resized = processor.resizeBitmap(bitmap, width, height);
                    if (resized != null) {
                        bitmap = resized;
                    }
                    if (process) {
                        bitmap = processor.processBitmap(bitmap, mode);
                    }
                }
                loaded = true;
                setImageBitmap(bitmap);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error for a url the view has since moved away from is dropped.
                if (TextUtils.equals(url, MCImageView.this.url)) {
                    showResource(errorImageResId);
                }
            }
        });
    }

    /**
     * 0 is treated as unset, so the current drawable stays.
     */
    private void showResource(int resId) {
        if (resId != 0) {
            setImageResource(resId);
        }
    }
}
