/*
 * ClickableSpan that opens an AlertDialog showing the chosen policy text under the span's title.
 * updateDrawState gives the link text its own colour, without an underline.
 */
package com.jalnorio.taiji.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalnorio.taiji.R;

/**
 * 协议链接：文字中可点击的协议标题，点击后弹框显示该协议。type "1" 为隐私协议，"2" 为用户注册协议。
 * 所在的 TextView 需设 LinkMovementMethod 才能收到点击。
 */
public class PolicyLinkSpan extends ClickableSpan {

    private final String title;
    private final String type;
    private final Context context;

    public PolicyLinkSpan(String title, String type, Context context) {
        this.title = title;
        this.type = type;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // Any type other than "2", including "1" or null, shows the privacy text. Writing
        // "2".equals keeps a null type from throwing.
        int contentResId = "2".equals(type) ? R.string.policy_user_content : R.string.policy_privacy_content;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(contentResId)
                .setPositiveButton(R.string.policy_iknow_label, null)
                .show();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getResources().getColor(R.color.policy_link_color));
        // The default link styling is replaced, not extended, because super.updateDrawState is
        // never called.
        ds.setUnderlineText(false);
    }
}
