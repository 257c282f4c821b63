/*
 * Both touch hooks return false, so the pager neither intercepts nor consumes swipes. Page changes
 * can come only through ViewPager's own methods.
 */
package com.jalnorio.taiji.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 太极主板的页面容器：页面只随下方的单选按钮切换，不响应左右滑动，使页面和选中的按钮总是一致。
 */
public class TaijiMainBoardViewPager extends ViewPager {

    public TaijiMainBoardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here also lets child pages receive every touch.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
