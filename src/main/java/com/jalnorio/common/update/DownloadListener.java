package com.jalnorio.common.update;

import java.io.File;

/**
 * Receiver for download events. DownloadThread reports onStart, onCancel, onComplete and onError, which
 * pass on to setMax, onReset, onDownloadComplete and onFail; all but onProgress do nothing unless
 * overridden.
 */
public abstract class DownloadListener {
    public void setMax(int max) {
    }
    public void onReset() {
    }

    public void onError(String errorMsg) {
        onFail(errorMsg);
    }

    public void onStart(int max) {
        setMax(max);
    }

    public void onCancel() {
        onReset();
    }

    public void onComplete(File f) {
        onDownloadComplete(f);
    }

    public void onFail(String errorMsg) {
    }

    public void onStateChanged(int state) {
    }

    public abstract void onProgress(int max, int progress, File f);

    public void onDownloadComplete(File f) {
    }

}
