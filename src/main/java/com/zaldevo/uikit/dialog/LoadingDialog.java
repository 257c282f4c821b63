/*
 * Builds a loading dialog from an inflated layout holding an icon and a message, and provides a
 * count-down timer that closes a dialog after a delay. The timer only dismisses; the caller must
 * start it and show the dialog.
 */
package com.zaldevo.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mooc.plugin.res.R;

/**
 * 加载提示框：一个图标（可带动画）和一行文字。create 只生成对话框，由调用方 show 和 dismiss。
 */
public class LoadingDialog {

    public static Dialog create(Context context) {
        // Uses the default label and icon with no animation.
        return create(context, context.getString(R.string.loading_label), R.drawable.dialog_loading, null);
    }

    /**
     * A null anim leaves the icon still. The dialog cannot be closed by an outside tap.
     */
    public static Dialog create(Context context, String message, int iconResId, Animation anim) {
        Dialog dialog = new Dialog(context, R.style.LoadDialog);
        View view = View.inflate(context, R.layout.loading_dialog_layout, null);
        ImageView icon = (ImageView) view.findViewById(R.id.loading_icon);
        icon.setImageResource(iconResId);
        if (anim != null) {
            // The animation is started on the icon before the dialog is shown.
            icon.startAnimation(anim);
        }
        ((TextView) view.findViewById(R.id.loading_text)).setText(message);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Dismisses the dialog when the time is up, if it is still showing.
     */
    public static class DismissCountDownTimer extends CountDownTimer {

        private final Dialog dialog;

        public DismissCountDownTimer(long millisInFuture, long countDownInterval, Dialog dialog) {
            super(millisInFuture, countDownInterval);
            this.dialog = dialog;
        }

        /**
         * Intermediate ticks are ignored; only the end of the count matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // A null dialog makes the timer do nothing, and the isShowing check skips a dialog the
            // caller has already closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
