/*
 * A holder is created only through get. Its constructor inflates the row and stores itself as the
 * row's tag, so a recycled row leads back to its holder. getView caches child lookups by id, and
 * every setter goes through it. The image methods all delegate to loadImage.
 */
package com.zaldevo.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevo.base.asyncimage.BitmapProcessor;
import com.zaldevo.base.asyncimage.DisplayOptions;
import com.zaldevo.base.asyncimage.MCImageView;

/**
 * 一行列表视图的持有者：挂在行视图的 tag 上随行复用，按 id 缓存子视图。
 */
public class ViewHolder {

    /**
     * Caches lookups per row. An id not found stores null, so it is looked up again on the next
     * call.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutResId) {
        // The parent supplies layout parameters, while attachToRoot is false because the list adds
        // the row itself.
        convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        convertView.setTag(this);
    }

    /**
     * Reuses the holder of a recycled row, or inflates a new row.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutResId) {
        // A null row, or a row whose tag is not a ViewHolder, gets a freshly inflated row instead.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layoutResId);
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View findView(int viewId) {
        return getView(viewId);
    }

    /**
     * The cast throws if the id belongs to a view that is not a TextView; the other typed setters
     * behave the same way.
     */
    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setAlpha(int viewId, float alpha) {
        getView(viewId).setAlpha(alpha);
    }

    public void setProgress(int viewId, int progress) {
        ((ProgressBar) getView(viewId)).setProgress(progress);
    }

    public void setVisible(int viewId, boolean visible) {
        // GONE also frees the view's space in the row, unlike INVISIBLE.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    /**
     * Loads url into the MCImageView with this id; see MCImageView.loadImage for the arguments.
     */
    public void loadImage(int viewId, String url, DisplayOptions options, int width, int height,
            boolean process, DisplayOptions.DisplayMode mode, BitmapProcessor processor) {
        ((MCImageView) getView(viewId)).loadImage(url, options, width, height, process, mode, processor);
    }

    /**
     * Same call as loadImage.
     */
    public void setImage(int viewId, String url, DisplayOptions options, int width, int height,
            boolean process, DisplayOptions.DisplayMode mode, BitmapProcessor processor) {
        loadImage(viewId, url, options, width, height, process, mode, processor);
    }

    /**
     * Same call as loadImage.
     */
    public void setImageByUrl(int viewId, String url, DisplayOptions options, int width, int height,
            boolean process, DisplayOptions.DisplayMode mode, BitmapProcessor processor) {
        loadImage(viewId, url, options, width, height, process, mode, processor);
    }
}
