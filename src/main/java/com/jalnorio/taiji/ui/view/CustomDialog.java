/*
 * Dialog with the LoadDialog style whose content comes from setContentLayout. The stored animation
 * ids are played on the content view, not on the window. Because dismiss is delayed until the exit
 * animation ends, isShowing stays true while it plays.
 */
package com.jalnorio.taiji.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalnorio.taiji.R;

/**
 * 自定义内容的对话框：setContentLayout 填入布局并返回它的根视图，可设位置、点外部是否关闭，
 * 以及显示和关闭时内容的动画（0 表示不要动画）。
 */
public class CustomDialog extends Dialog {

    /**
     * Null until setContentLayout; show and dismiss skip animations while it is null.
     */
    private View contentView;
    /**
     * A value of 0 means no animation, for both fields.
     */
    private int enterAnimResId;
    private int exitAnimResId;

    public CustomDialog(Context context) {
        super(context, R.style.LoadDialog);
    }

    public void setDialogGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    public View setContentLayout(int layoutResId) {
        contentView = View.inflate(getContext(), layoutResId, null);
        setContentView(contentView);
        return contentView;
    }

    public void setOutsideCancel(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    public void setAnimations(int enterAnimResId, int exitAnimResId) {
        this.enterAnimResId = enterAnimResId;
        this.exitAnimResId = exitAnimResId;
    }

    @Override
    public void show() {
        super.show();
        // Started after super.show so the content view is already attached when the animation
        // begins.
        if (contentView != null && enterAnimResId != 0) {
            contentView.startAnimation(AnimationUtils.loadAnimation(getContext(), enterAnimResId));
        }
    }

    /**
     * With an exit animation the dialog closes when the animation ends.
     */
    @Override
    public void dismiss() {
        // Dismisses at once when there is no content, no exit animation, or the dialog is not
        // showing.
        if (contentView == null || exitAnimResId == 0 || !isShowing()) {
            super.dismiss();
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getContext(), exitAnimResId);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the Dialog version directly; calling this class's dismiss would start the
                // exit animation again instead of closing.
                CustomDialog.super.dismiss();
            }
        });
        contentView.startAnimation(anim);
    }
}
