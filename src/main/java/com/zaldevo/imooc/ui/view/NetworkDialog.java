/*
 * Builds the content of a two-button confirmation box by inflating its layout into this
 * LinearLayout and filling in the title, the message and any button texts given. Both buttons
 * share one click handler that forwards to the NetworkListener, so whoever owns the dialog decides
 * what confirm and cancel do, including closing it.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.app.plugin.res.R;

/**
 * 确认框的内容视图（不是 Dialog）：标题、提示文字、取消和确认两个按钮。调用方把它交给
 * DialogUtils.showDialog 显示，并在监听器里关闭返回的对话框。
 */
public class NetworkDialog extends LinearLayout implements View.OnClickListener {

    public interface NetworkListener {
        void onConfirm();

        void onCancel();
    }

    private NetworkListener networkListener;

    public NetworkDialog(Context context, String title, String message) {
        this(context, title, message, null, null);
    }

    /**
     * A null button text keeps the layout's "取消" / "确定".
     */
    public NetworkDialog(Context context, String title, String message, String cancelText, String confirmText) {
        super(context);
        // Inflating with this view as the root attaches the layout's views as children, which the
        // findViewById calls below rely on.
        View.inflate(context, R.layout.network_dialog_layout, this);
        ((TextView) findViewById(R.id.network_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.network_dialog_message)).setText(message);
        TextView cancel = (TextView) findViewById(R.id.network_dialog_cancel);
        TextView confirm = (TextView) findViewById(R.id.network_dialog_confirm);
        if (cancelText != null) {
            cancel.setText(cancelText);
        }
        if (confirmText != null) {
            confirm.setText(confirmText);
        }
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    public void setNetworkListener(NetworkListener listener) {
        this.networkListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener both buttons do nothing.
        if (networkListener == null) {
            return;
        }
        // Any click that is not on the confirm button is treated as cancel.
        if (v.getId() == R.id.network_dialog_confirm) {
            networkListener.onConfirm();
        } else {
            networkListener.onCancel();
        }
    }
}
