/*
 * Shows the progress of an upgrade download in a dialog, a status-bar notification or both, chosen
 * by mode. As a DownloadListener it turns progress into SeekBar and dialog-text updates (the text
 * through handler) and notification refreshes under id 1. As UpgradeDialog.ClickListener it
 * handles the dialog's cancel and background buttons. showDialog and showNotification put things
 * on screen; finishDownload removes whatever parts the mode built. A tap on the notification sends
 * a "cancel_update" broadcast; cancelReceiver, registered only while the notification shows,
 * catches it.
 */
package com.jalnorio.common.update;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import com.jalnorio.common.R;
import com.jalnorio.common.util.AppUtils;
import com.jalnorio.common.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 升级通知类
 *
 */
public class UpdateNotifier extends DownloadListener implements UpgradeDialog.ClickListener {
    ///进度条
    private SeekBar progressBar;
    //// 取消升级
    private BroadcastReceiver cancelReceiver;
    ///通知
    private Notification notification;
    /**
     * Fetched once in the constructor; cancelNotification acts only when it is non-null.
     */
    private NotificationManager notificationManager;
    ///上下文
    private Context context;
    /// 是否已经注册了取消升级
    private boolean receiverRegistered;
    /**
     * 1 = dialog and notification, 2 = notification only, 3 = dialog only; any other value builds
     * neither, and every mode check skips.
     */
    private int mode;
    /**
     * Progress value at the last notification refresh; cancelNotification sets it back to 0.
     */
    private int downloadedBytes;
    /// 图标
    private int iconRes;
    /**
     * Built only in modes 1 and 3, otherwise null.
     */
    public UpgradeDialog progressDialog;
    // 回调
    private UpgradeManager callback;
    String title;

    /**
     * Created lazily by showDialog around progressDialog and reused afterwards.
     */
    private Dialog updateDialog;

    /**
     * @param mode          显示方式：1 弹框和通知栏，2 仅通知栏，3 仅弹框
     * @param logicCallback 逻辑层回调接口
     * @param iconRes       确认下载时notifycation显示的图标
     * @param tickText      确认下载时提示
     */
    public UpdateNotifier(Context ct, int mode, UpgradeManager logicCallback, int iconRes, String tickText) {
        this.mode = mode;
        this.downloadedBytes = 0;
        this.receiverRegistered = false;
        this.callback = logicCallback;
        this.iconRes = iconRes;
        this.title = tickText;
        // On "cancel_update" it brings back a hidden updateDialog and then removes the
        // notification; removing it also unregisters this receiver.
        this.cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equals("cancel_update")) {
                    if (updateDialog != null && !updateDialog.isShowing()) {
                        updateDialog.show();
                    }
                    cancelNotification();
                }
            }
        };
        this.context = ct;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (mode == 1 || mode == 3) {
            //弹框模式下创建弹框
            progressDialog = new UpgradeDialog(ct, null, null);
            progressDialog.setNetworkListener(this);
            // Found through the dialog because UpgradeDialog adds its inflated layout as a child;
            // this is the same SeekBar as progressDialog.progressBar.
            progressBar = (SeekBar) progressDialog.findViewById(R.id.upgrade_progress);
            progressBar.setProgress(0);
            progressDialog.setTitle("提示");
            progressDialog.setContent("正在下载文件");
        }

        // Built now but posted only when showNotification runs.
        if (mode == 1 || mode == 2) {
            //通知栏模式下创建通知
            this.createNotification();
        }

    }


    @Override
    public void onBackground() {
        dismissDialog();
    }

    /**
     * One method serves both interfaces: a dialog Cancel click and a cancel reported by the
     * download both ask UpgradeManager to cancel, hide the dialog and drop the notification.
     * Overriding it skips the base class's onReset.
     */
    @Override
    public void onCancel() {
        cancelDownload();
        cancelNotification();
    }

    /**
     * 重置进度
     */
    private void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        // 取消Dialog
        dismissDialog();
    }

    /**
     * 取消升级
     */
    private void cancelDownload() {
        callback.cancel();
        dismissDialog();
    }

    /**
     * 取消通知栏
     */
    private void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(1);
            this.downloadedBytes = 0;
            unregisterCancelReceiver();
            notification = null;
        }

    }

    /**
     * 创建通知
     */
    private void createNotification() {
        // FLAG_NO_CLEAR keeps the notification through "clear all". A tap on the content and the
        // cancel_update view fire the same broadcast.
        notification = new Notification();
        notification.icon = iconRes;
        notification.tickerText = title;
        notification.flags = Notification.FLAG_NO_CLEAR;

        ProgressBar progressView = (ProgressBar) LayoutInflater.from(context)
                .inflate(R.layout.app_download_notification_view, null)
                .findViewById(R.id.content_view_progress);
        RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.app_download_notification_view);
        notification.contentView = updateView;
        progressView.setBackgroundColor(Color.RED);
        notification.contentView.setImageViewResource(R.id.content_view_image, iconRes);
        notification.contentView.setTextViewText(R.id.notif_name, title);
        Intent intent = new Intent();
        intent.setAction("cancel_update");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        notification.contentIntent = pendingIntent;
        notification.contentView.setOnClickPendingIntent(R.id.cancel_update, pendingIntent);


    }

    protected void dismissDialog() {
        if (updateDialog != null && updateDialog.isShowing())
            updateDialog.dismiss();
    }

    @Override
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }


    /**
     * The first call builds updateDialog by type: NEED_UPGRADE through showDialog, MUST_UPGRADE
     * through showCancelableDialog with false. Other types leave it null, so a later call tries
     * again. Once built, the dialog is only re-shown, and type is no longer read.
     */
    protected void showDialog(UpgradeManager.UpgradeType type, Handler progressHandler) {
        int style = R.style.NetworkDialogStyle;
        if (updateDialog == null) {
            if (type == UpgradeManager.UpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE) {
                updateDialog = DialogUtils.showDialog(progressDialog, style, context);
            } else if (type == UpgradeManager.UpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
                updateDialog = DialogUtils.showCancelableDialog(progressDialog, style, context, false);
            }
        } else {
            if (!updateDialog.isShowing()) {
                updateDialog.show();
            }
        }

    }


    /**
     * createNotification runs again if cancelNotification cleared the notification earlier. The
     * flag keeps the receiver from being registered twice.
     */
    protected void showNotification() {
        if (notification == null) {
            createNotification();
        }
        if (notificationManager != null) {
            notificationManager.notify(1, notification);
        }
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cancel_update");
            this.context.registerReceiver(cancelReceiver, intentFilter);
            receiverRegistered = true;
        }
    }


    /**
     * 注销取消升级广播
     */
    private void unregisterCancelReceiver() {
        // The flag guard means a second cancel does not unregister a receiver that is already
        // gone.
        if (receiverRegistered && context != null) {
            this.context.unregisterReceiver(cancelReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * 更新下载进度
     */
    private void updateProgress(int max, int progress) {
        int currentProgress;
        int textId = R.id.content_view_text1;
        // Whole percent gained since the last refresh. Example: max 2000, downloadedBytes 500,
        // progress 530 gives 30*100/2000 = 1, so the UI updates. In mode 3 the baseline stays 0,
        // so once 1% is reached every call updates. Computed in long, as progress * 100 passes
        // the int range past about 21 MB.
        currentProgress = (int) ((progress - downloadedBytes) * 100L / max);
        // With less than 1% gained since the last refresh, neither the dialog nor the notification
        // changes.
        if (currentProgress >= 1) {
            if (mode == 1 || mode == 3) {
                //弹框模式下
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                    // Message 110 carries max in arg1 and progress in arg2, so handler can format
                    // the percent text on its own thread.
                    Message msg = handler.obtainMessage(110, max, progress);
                    handler.sendMessage(msg);
                }
            }
            // A tap on the notification removes it (cancelReceiver) while the download goes on.
            if ((mode == 1 || mode == 2) && notification != null) {
                //通知栏模式下
                String progressStr = AppUtils.formatPercent(progress, max);
                // Falls back to "0%" when formatPercent returns text without a percent sign.
                if (progressStr.contains("%"))
                    notification.contentView.setTextViewText(textId, progressStr);
                else
                    notification.contentView.setTextViewText(textId, "0%");
                notification.contentView.setProgressBar(R.id.content_view_progress, max,
                        progress, false);
                notification.contentView.setTextViewText(R.id.notif_time, new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis())));
                notificationManager.notify(1, notification);
                // The baseline moves only when the notification is actually refreshed.
                this.downloadedBytes = progress;
            }
        }
    }

    /**
     * Tears down only what the mode built: the dialog for 1 and 3, the notification and its
     * receiver for 1 and 2.
     */
    private void finishDownload() {
        if (mode == 1 || mode == 3) {
            //弹框模式下
            resetProgress();
        }
        if (mode == 1 || mode == 2) {
            //通知栏模式下
            cancelNotification();
        }
    }

    @Override
    public void onDownloadComplete(File apkFile) {
        finishDownload();
    }

    @Override
    public void onError(String message) {
        // Called on the download thread; the handler, on the thread that built this notifier,
        // shows the message and finishes.
        handler.obtainMessage(1, message).sendToTarget();
    }

    @Override
    public void onReset() {

    }

    /**
     * progress equal to max counts as the end. The UI is torn down instead of being drawn at 100%.
     */
    @Override
    public void onProgress(int max, int progress, File apkFile) {
        if (max != progress) {
            updateProgress(max, progress);
        } else {
            finishDownload();
        }
    }

    public UpgradeDialog getDialog() {
        return progressDialog;
    }

    public Notification getNotification() {
        return notification;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * notifier must be constructed on a thread that has one. Message 110 updates the dialog's
     * percent text, 0 shows the download-finished toast, and 1 shows msg.obj as an error toast and
     * then finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:

                    int max = msg.arg1;
                    int progress = msg.arg2;
                    String progressStr = AppUtils.formatPercent(progress, max);
                    progressDialog.setProgress(progressStr);
                    break;
                case 0:
                    //下载完成处理
                    ToastUtil.show(context, context.getString(R.string.update_download_over));
                    break;
                case 1:
                    //下载错误处理
                    ToastUtil.show(context, String.valueOf(msg.obj));
                    finishDownload();
                    break;
            }
        }
    };
}
