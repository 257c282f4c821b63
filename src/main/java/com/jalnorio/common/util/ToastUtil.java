/*
 * Shows text in one shared Toast, created from the first caller's context and reused after that. A
 * new message replaces the text of the toast on screen instead of queuing another one.
 */
package com.jalnorio.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 *
 */
public class ToastUtil {
    private static Toast toast;

    /**
     * 显示Toast
     */
    public static void show(Context context, String content) {
        if (toast == null) {
            toast = new Toast(context);
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        }
        // The duration is set again on every call because showWithDuration may have left the
        // shared toast with another one.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(content);
        toast.show();
    }

    public static void showWithDuration(Context context, String content, int duration) {
        if (toast == null) {
            toast = new Toast(context);
            toast = Toast.makeText(context, content, duration);
        }
        toast.setDuration(duration);
        toast.setText(content);
        toast.show();
    }
}
