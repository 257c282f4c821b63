/*
 * Operations the camera preview implements and its container forwards: recording with a path and
 * prefix, camera switching, flash, zoom, video quality, preview size and context.
 */
package com.jalnorio.common.camera.view;

import android.content.Context;

public interface CameraControl {
    boolean startRecord(String path,String prefix);

    String stopRecord();

    void switchCamera();

    CameraView.FlashMode getFlashMode();

    void setFlashMode(CameraView.FlashMode flashMode);

    int getMaxZoom();

    void setZoom(int zoom);

    int getZoom();

    void setVideoQuality(int videoQuality);

    void setPreviewSize(int width, int height);

    void setContext(Context context);
}
