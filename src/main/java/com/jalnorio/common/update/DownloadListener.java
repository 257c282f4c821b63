package com.jalnorio.common.update;

import java.io.File;

/**
 * Receiver for download events. setMax, onReset and onError do nothing unless overridden. Progress
 * and completion must be handled by subclasses.
 */
public abstract class DownloadListener {
    public void setMax(int max) {
    }
    public void onReset() {
    }

    public void onError(String errorMsg) {
    }

    public abstract void onProgress(int max, int progress, File f);

    public abstract void onDownloadComplete(File f);

}
