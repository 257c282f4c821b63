/*
 * Drives an app update download. prepare builds an UpdateNotifier as the listener and a
 * DownloadThread for the URL. startDownload then shows the dialog or notification that upgradeMode
 * selects and starts the thread. prepare must come before startDownload, and because a Thread can
 * be started only once, each new download needs a fresh prepare.
 */
package com.jalnorio.common.update;

import android.content.Context;
import android.os.Handler;

public class UpgradeManager {
    
    private UpdateNotifier notifier;
    private DownloadThread downloadThread;
    private UpgradeType upgradeType = UpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE;
    private Handler handler;
    private Context context;
    private int upgradeMode; //升级模式
    String label;
    
    public UpgradeManager(Context ctx, int upgradeMode){
        this.context = ctx;
        this.upgradeMode = upgradeMode;
    }
    
    /** 升级类别*/
    public enum UpgradeType  
    { 
        MC_UPGRADE_TYPE_NO_UPGRADE, 
        MC_UPGRADE_TYPE_NEED_UPGRADE, 
        MC_UPGRADE_TYPE_MUST_UPGRADE 
    };
    
    /**
     * 取消下载
     */
    public void cancel() {
        if (downloadThread != null) {
            downloadThread.cancel();
        }
    }
    
    public UpdateNotifier getNotifier(){
        return notifier;
    }
    
    /**
     * 查询是否正在下载
     */
    public boolean isDownloading() {
        return downloadThread != null ? downloadThread.isRunning() : false;
    }
    
    public void prepare(String url, String saveDir, String filename, UpdateNotifier notifier, int iconRes, String label){
        
        if(filename == null || "".equals(filename)){
            // Without a file name, the last path segment of the URL is used: a URL ending in
            // "/app/v2.apk" gives "v2.apk". A URL with no slash yields the whole string, since
            // lastIndexOf returns -1.
            filename = url.substring(url.lastIndexOf("/") + 1, url.length());
        }
        if(notifier == null){
            this.notifier = new UpdateNotifier(context, upgradeMode, this, iconRes, label);
            downloadThread = new DownloadThread(url, saveDir, filename, this.notifier);
        }else{
            this.notifier = notifier;
            downloadThread = new DownloadThread(url, saveDir, filename, this.notifier);
        }
    }
    
    /**
     * 显示升级提示框
     */
    public void showUpgradeNotice() {
        if(notifier != null){
            notifier.showDialog(upgradeType, handler);
        }
    }

    /**
     * 开始下载.
     */
    public void startDownload(UpgradeType upgradeType, Handler handler) {
        if (downloadThread != null) {
            if(notifier != null){
                // Mode 1 shows both the dialog and the notification, mode 2 only the notification
                // and mode 3 only the dialog. Any other value shows neither but still starts the
                // download.
                if(this.upgradeMode == 1 || this.upgradeMode == 3){
                    notifier.showDialog(upgradeType, handler);
                }
                if(this.upgradeMode == 1 || this.upgradeMode == 2){
                    notifier.showNotification();
                }
            }
            downloadThread.start();
            
        }
        // Kept after starting so that showUpgradeNotice can reopen the dialog with the same type
        // and handler.
        this.upgradeType = upgradeType;
        this.handler = handler;
    }
}
