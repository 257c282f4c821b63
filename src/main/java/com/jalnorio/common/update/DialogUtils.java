/*
 * Static helpers that build a dialog and show it at once. Two of them wrap a given view in a
 * themed Dialog, and one shows a fixed three-button alert. Nothing is kept between calls.
 */
package com.jalnorio.common.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

    public static Dialog showDialog(View view, int themeId, Context context) {
        final Dialog dialog = new Dialog(context, themeId);
        dialog.setContentView(view);
        // Only touches outside the window are ignored; the back key still cancels this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
    
    public static Dialog showCancelableDialog(View view, int themeId, Context context, boolean cancelable) {
        final Dialog dialog = new Dialog(context, themeId);
        dialog.setContentView(view);
        // With cancelable set to false, neither the back key nor an outside touch closes the
        // dialog, so the content view must offer its own way out.
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
    
    public static void showAlertDialog(Context context, String title, String message,
            View.OnClickListener[] onclickListener) {
        // Every button handler is empty, so each press only dismisses the alert.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNeutralButton("忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();

    }
    
}
