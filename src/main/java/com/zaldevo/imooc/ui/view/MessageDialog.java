/*
 * Shows a centred, untitled dialog in one of three forms: confirm (commit button only), prompt
 * (commit and cancel buttons) and loading (an animated picture with a line of text). initView
 * fixes the form at construction by hiding the unused parts of one shared layout. setMessage then
 * writes to the text view that form shows. Either button runs its optional listener and then
 * dismisses the dialog.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.app.plugin.res.R;

public class MessageDialog extends Dialog {

    public static final int TYPE_CONFIRM = 0;
    public static final int TYPE_PROMPT = 1;
    public static final int TYPE_LOADING = 2;
    public static final int BUTTON_CANCEL = 0;
    public static final int BUTTON_COMMIT = 1;
    /**
     * These optional hooks are set through setButtonListener. When a hook is null, its button only
     * dismisses the dialog.
     */
    private View.OnClickListener commitListener;
    private View.OnClickListener cancelListener;
    private TextView messageText;
    private TextView loadingText;
    private TextView cancelButton;
    private TextView commitButton;
    /**
     * Records the chosen form; setMessage reads it to pick which text view to fill.
     */
    private int dialogType;

    /**
     * When no type is given, the dialog is a prompt.
     */
    public MessageDialog(Context context) {
        super(context);
        this.initView(context, TYPE_PROMPT);
    }

    public MessageDialog(Context context, int type) {
        super(context);
        this.initView(context, type);
    }

    public MessageDialog(Context context, int type, String message) {
        super(context);
        this.initView(context, type);
        this.setMessage(message);
    }

    /**
     * Must run before setMessage, because it looks up the text views that setMessage fills.
     */
    private void initView(Context context, int type) {
        this.dialogType = type;
        // Requested before setContentView, since the platform requires window features to be
        // requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = (LinearLayout) View.inflate(context,
                R.layout.dialog_self_layout, null);
        this.setContentView(layout);
        this.messageText = (TextView) layout.findViewById(R.id.dialog_message);
        this.loadingText = (TextView) layout.findViewById(R.id.loading_message);
        this.cancelButton = (TextView) layout.findViewById(R.id.bt_cancel);
        this.commitButton = (TextView) layout.findViewById(R.id.bt_commit);
        this.commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessageDialog.this.commitListener != null) {
                    MessageDialog.this.commitListener.onClick(v);
                }
                // Dismiss runs after the listener returns, so a listener cannot keep the dialog
                // open.
                MessageDialog.this.dismiss();
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessageDialog.this.cancelListener != null) {
                    MessageDialog.this.cancelListener.onClick(v);
                }
                MessageDialog.this.dismiss();
            }
        });

        // Any value other than the three types leaves the layout exactly as inflated.
        if (type == TYPE_CONFIRM) {
            this.cancelButton.setVisibility(View.GONE);
            layout.findViewById(R.id.divid_line).setVisibility(View.GONE);
            layout.findViewById(R.id.loading_dialog).setVisibility(View.GONE);
        } else if (type == TYPE_PROMPT) {
            layout.findViewById(R.id.loading_dialog).setVisibility(View.GONE);
        } else if (type == TYPE_LOADING) {
            // The loading form hides the tip section and starts the loading animation on the
            // picture.
            layout.findViewById(R.id.tip_dialog).setVisibility(View.GONE);
            layout.findViewById(R.id.loading_dialog).setVisibility(View.VISIBLE);
            ImageView loadingPic = (ImageView) layout.findViewById(R.id.loading_pic);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_loading_anim);
            loadingPic.startAnimation(anim);
        }

        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attrs = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // The width is 90% of the screen width; for example, 1080 px gives 972 px. An alpha of
        // 0.78 makes the whole window partly see-through.
        attrs.width = (int) (dm.widthPixels * 0.9);
        attrs.alpha = 0.78f;
        window.setAttributes(attrs);
        // Touches outside the dialog do not close it, though the back key still cancels it by
        // default.
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Sets the hook for BUTTON_COMMIT or BUTTON_CANCEL and ignores any other value. It returns
     * this so calls can be chained.
     */
    public MessageDialog setButtonListener(View.OnClickListener listenr,
            int buttonType) {
        if (buttonType == BUTTON_COMMIT) {
            this.commitListener = listenr;
        } else if (buttonType == BUTTON_CANCEL) {
            this.cancelListener = listenr;
        }
        return this;
    }

    public MessageDialog setMessage(String message) {
        // Loading dialogs show the text in loadingText, and the other forms show it in
        // messageText.
        if (this.dialogType == TYPE_LOADING) {
            if (this.loadingText != null) {
                this.loadingText.setText(message);
            }
        } else {
            if (this.messageText != null) {
                this.messageText.setText(message);
            }
        }
        return this;
    }
}
