/*
 * Keeps one loading overlay per caller key in a static map, creating it on the first show and
 * adding it on top of the given parent. Later shows with the same key only switch its visibility,
 * whatever parent is passed. dismiss removes the overlay from the map and from the parent it sits
 * in, so the next show with that key builds a fresh one.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.app.plugin.res.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面加载视图：盖在 parent 上的一层“加载中”，按调用方给的 key 登记。show 的 mode 为 1 时显示，
 * 为 0 时保留但隐藏；dismiss 把它从页面上移除。
 */
public class LoadingViewHelper {

    public static final int MODE_HIDDEN = 0;
    public static final int MODE_SHOWN = 1;

    private static final Map<String, View> loadingViews = new HashMap<String, View>();

    /**
     * parent should be a FrameLayout or RelativeLayout (android.R.id.content, a list root), so the
     * overlay covers it; a parent that is not a ViewGroup gets no overlay.
     */
    public static void show(Context context, String key, View parent, int mode) {
        // The parent is used only when no overlay exists yet for the key.
        View loadingView = loadingViews.get(key);
        if (loadingView == null) {
            if (!(parent instanceof ViewGroup)) {
                return;
            }
            loadingView = View.inflate(context, R.layout.loading_view_layout, null);
            // Taps on the overlay stop here instead of reaching the page below.
            loadingView.setClickable(true);
            ((ViewGroup) parent).addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadingViews.put(key, loadingView);
        }
        // Any mode other than 1 hides the overlay with GONE, so it takes no space.
        loadingView.setVisibility(mode == MODE_SHOWN ? View.VISIBLE : View.GONE);
    }

    public static void dismiss(String key) {
        // The map entry is removed first, so a second dismiss with the same key does nothing.
        View loadingView = loadingViews.remove(key);
        if (loadingView != null && loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
    }
}
