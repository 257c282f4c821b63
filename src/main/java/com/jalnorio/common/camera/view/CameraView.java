/*
 * Shows a live preview from the legacy Camera API on this surface and records video from it with a
 * MediaRecorder. The surface callbacks own the camera's lifetime: creation opens it, applies
 * focus, flash and zoom, starts an orientation listener and begins the preview; destruction stops
 * any recording and releases everything. Flash mode, zoom and video quality live in fields, so
 * they outlast a camera reopen and are reapplied. Device tilt, bucketed to quarter turns, sets the
 * rotation for pictures and the hint the recorder gets at start.
 */
package com.jalnorio.common.camera.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalnorio.common.R;
import com.jalnorio.common.camera.VideoFileNamer;
import com.jalnorio.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends SurfaceView implements CameraControl {
    public static final String TAG = "CameraView";
    private Camera camera;
    /**
     * Set when a recording starts and cleared by stopRecord; while set, setZoom reuses it, and its
     * presence tells stopRecord to release the camera too.
     */
    private Camera.Parameters cameraParams;
    private MediaRecorder mediaRecorder;
    private FlashMode flashMode = FlashMode.AUTO;
    private int zoom = 0;
    private int mOrientation = 0;
    private OrientationEventListener mOrientationListener;
    public String recordPath = null;
    /**
     * Rotation in degrees handed to the recorder at each start, recomputed by
     * updateCameraOrientation; one of 0, 90, 180 or 270.
     */
    private int orientationHint = 90;
    private Context context;
    private int videoQuality = CamcorderProfile.QUALITY_480P;
    /**
     * Resolved once on first use; a setVideoQuality call after that no longer changes what is
     * recorded.
     */
    private CamcorderProfile camcorderProfile = null;
    private boolean cameraAvailable = true;

    private boolean useFrontCamera;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(surfaceCallback);
        this.useFrontCamera = false;
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(surfaceCallback);
        this.useFrontCamera = false;
    }

    //是否正在录制
    protected boolean isRecording() {
        // The recorder exists only from a successful start until stopRecord; a failed start
        // releases it and sets it back to null.
        return mediaRecorder != null;
    }

    void configureRecorder() {
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
    }

    /**
     * 获取录制配置
     */
    private CamcorderProfile getProfile() {
        if (camcorderProfile == null) {
            // Keeps the requested quality only if it is QUALITY_HIGH or at least QUALITY_480P and
            // the device has that profile; otherwise the first supported of 480P, 720P and 1080P
            // is used, else HIGH. E.g. QUALITY_LOW (0) is below 480P (4) and not HIGH (1), so 480P
            // is used when available.
            if ((videoQuality < CamcorderProfile.QUALITY_480P && videoQuality != CamcorderProfile.QUALITY_HIGH)
                    || !CamcorderProfile.hasProfile(videoQuality)) {
                //如果没有此值
                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                    videoQuality = CamcorderProfile.QUALITY_480P;
                } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                    videoQuality = CamcorderProfile.QUALITY_720P;
                } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                    videoQuality = CamcorderProfile.QUALITY_1080P;
                } else {
                    videoQuality = CamcorderProfile.QUALITY_HIGH;
                }
            }
            camcorderProfile = CamcorderProfile.get(videoQuality);
        }

        return camcorderProfile;
    }

    @Override
    public boolean startRecord(String path, String prefix) {
        boolean startResult = false;
        // stopRecord releases the camera, so a later recording reopens it here; if opening fails,
        // false is returned without touching the recorder.
        if (camera == null) {
            openCamera();
        }
        if (camera != null) {
            try {
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                } else {
                    mediaRecorder.reset();
                }
                // Snapshots the parameters before unlock hands the camera to the recorder; the
                // snapshot marks that stopRecord must release the camera.
                cameraParams = camera.getParameters();
                camera.unlock();
                mediaRecorder.setCamera(camera);

                Logger.d("cm", "startRecord orientation:" + orientationHint);

                // MediaRecorder needs this order: camera, then sources, then the profile (format,
                // encoders and size), output file and preview surface, then prepare and start; a
                // step out of order throws and lands in the catch.
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setProfile(getProfile());
                mediaRecorder.setOrientationHint(orientationHint);
                recordPath = VideoFileNamer.createRecordPath(path, prefix);
                File recordFile = new File(recordPath);
                mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
                mediaRecorder.setPreviewDisplay(getHolder().getSurface());
                mediaRecorder.prepare();
                mediaRecorder.start();
                startResult = true;
            } catch (Exception e) {
                e.printStackTrace();
                // No recording: the recorder goes and the camera comes back to this object.
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                camera.lock();
            }
        }
        return startResult;
    }

    /**
     * Frees the recorder, then releases the camera if startRecord captured its parameters, leaving
     * it closed until startRecord, switchCamera or a new surface opens it. Failures are printed,
     * not thrown. Returns the last recording's path, or null if none was ever started.
     */
    @Override
    public String stopRecord() {
        try {
            if (mediaRecorder != null) {
                try {
                    // stop throws when no data has been captured yet; the recorder is freed all
                    // the same.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }

            if (cameraParams != null && camera != null) {
                cameraParams = null;
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "文件录制的路径为: " + recordPath);
        return recordPath;
    }

    public String getRecordPath() {
        return recordPath != null ? recordPath : "";
    }

    /**
     * Flips the facing flag, reopens the camera (which releases the current one) and restarts the
     * preview with the stored settings. If opening fails the flag stays flipped and no preview
     * runs.
     */
    @Override
    public void switchCamera() {
        this.useFrontCamera = !this.useFrontCamera;
        openCamera();
        if (camera != null) {
            applyParameters();
            updateCameraOrientation();
            try {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases any open camera, then opens the back camera or searches every camera index for a
     * front-facing one. Returns false only when open throws; with no front-facing camera the
     * search opens nothing, camera stays null and true is returned.
     */
    private boolean openCamera() {
        boolean result = true;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (this.useFrontCamera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        camera = Camera.open(i);
                    } catch (Exception e) {
                        camera = null;
                        result = false;
                        cameraAvailable = false;
                        return result;
                    }
                }
            }
        } else {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                camera = null;
                result = false;
                cameraAvailable = false;
                return false;
            }
        }
        return result;
    }

    @Override
    public FlashMode getFlashMode() {
        return flashMode;
    }

    @Override
    public void setFlashMode(FlashMode flashMode) {
        // With no open camera nothing happens, not even storing the mode; otherwise the mode is
        // stored, and written to the camera only when the device lists it.
        if (camera != null) {
            this.flashMode = flashMode;
            Camera.Parameters params = camera.getParameters();
            switch (flashMode) {
                case ON:
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    break;
                case OFF:
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                case AUTO:
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    break;
                case TORCH:
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    break;
            }
            // A camera without flash lists no modes; a mode it lacks would make setParameters throw.
            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(params.getFlashMode())) {
                camera.setParameters(params);
            }
        }
    }

    /**
     * Time of the last area-based autoFocus in epoch milliseconds, or -1 before the first; allows
     * at most one such call per 3 s.
     */
    long lastFocusTime = -1;

    protected void focusAt(Point center, Camera.AutoFocusCallback callback) {
        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            // No camera is open (a recording stopped and released it): nothing to focus.
            e.printStackTrace();
            return;
        }
        // Without focus-area support a plain autoFocus runs, skipping the area setup and the 3 s
        // throttle.
        if (parameters.getMaxNumFocusAreas() <= 0) {
            camera.autoFocus(callback);
            return;
        }
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        // A 600-wide square around the point, clamped to the camera's -1000 to 1000 range: (540,
        // 960) gives left 240, top 660, right 840, bottom 1260 clamped to 1000. The point is used
        // as given, with no scaling from view pixels.
        int left = center.x - 300;
        int top = center.y - 300;
        int right = center.x + 300;
        int bottom = center.y + 300;

        left = left < -1000 ? -1000 : left;
        top = top < -1000 ? -1000 : top;
        right = right > 1000 ? 1000 : right;
        bottom = bottom > 1000 ? 1000 : bottom;
        areas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));
        parameters.setFocusAreas(areas);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
        }

        Logger.d("cm", "preTime:" + lastFocusTime);

        Logger.d("cm", "setFocusAreas left" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom);

        try {
            // Calls within 3 s of the last one still set the area but skip autoFocus, so the
            // callback is not invoked for them.
            if (lastFocusTime == -1) {
                lastFocusTime = System.currentTimeMillis();
                camera.autoFocus(callback);
            } else if (System.currentTimeMillis() - lastFocusTime > 3000) {
                lastFocusTime = System.currentTimeMillis();
                camera.autoFocus(callback);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public int getMaxZoom() {
        // -1 with no open camera or no zoom support; otherwise the device maximum capped at 40, so
        // a device reporting 60 gives 40.
        int result = 0;
        if (camera == null) {
            result = -1;
        } else {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                result = -1;
            } else {
                if (parameters.getMaxZoom() > 40) {
                    result = 40;
                } else {
                    result = parameters.getMaxZoom();
                }
            }
        }
        return result;
    }

    @Override
    public void setZoom(int zoom) {
        if (camera != null) {
            try {
                // Writes through the parameters captured at recording start while they exist, else
                // fresh ones. The field takes the value only after setParameters succeeds, and
                // applyParameters replays it on each reopen.
                Camera.Parameters params = this.cameraParams != null ? this.cameraParams : camera.getParameters();
                if (params.isZoomSupported()) {
                    params.setZoom(zoom);
                    camera.setParameters(params);
                    this.zoom = zoom;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // When opening fails, a permission dialog appears only if setContext was called,
                // and no preview starts; other failures are logged.
                if (camera == null) {
                    if (!openCamera()) {
                        if (null != CameraView.this.context) {
                            showPermissionDialog(CameraView.this.context.getResources().getString(R.string.set_camera_permission));
                        }
                        return;
                    }
                }
                applyParameters();
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            updateCameraOrientation();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stops any recording and frees the camera and the orientation listener when the
            // surface goes away; surfaceCreated starts them again.
            stopRecord();
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    };

    private void applyParameters() {
        Camera.Parameters params = camera.getParameters();
        // Focus mode is set before flash and zoom, which each read the parameters again. A
        // fixed-focus camera lacks auto focus, and setting it would make setParameters throw.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(params);
        }
        setFlashMode(flashMode);
        setZoom(zoom);
        startOrientationListener();
    }

    protected void setCameraDisplayOrientation(Camera camera, int angle) {
        try {
            Method setDisplayOrientation = camera.getClass().getMethod("setDisplayOrientation", new Class[]{int.class});
            if (setDisplayOrientation != null) {
                setDisplayOrientation.invoke(camera, angle);
            }
        } catch (Exception e1) {

        }
    }

    private void startOrientationListener() {
        // One listener at a time: each surface creation or camera switch replaces the last one.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        mOrientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                int orientTemp = 0;
                // Quarter-turn buckets: 0 to 45 and above 315 give 0, 100 gives 90, 200 gives 180.
                // ORIENTATION_UNKNOWN (-1, device lying flat) matches no range and gives 0.
                if (orientation >= 0 && orientation <= 45 || orientation > 315) {
                    orientTemp = 0;
                } else if (orientation > 45 && orientation <= 135) {
                    orientTemp = 90;
                } else if (orientation > 135 && orientation <= 225) {
                    orientTemp = 180;
                } else if (orientation > 225 && orientation <= 315) {
                    orientTemp = 270;
                }

                // Only a change of bucket updates the camera, so steady sensor events do not
                // rewrite the parameters.
                if (orientTemp != mOrientation) {
                    mOrientation = orientTemp;
                    Logger.d("cm", "mOrientation:" + mOrientation);
                    updateCameraOrientation();
                }
            }
        };
        mOrientationListener.enable();
    }

    private void updateCameraOrientation() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Adds a quarter turn and wraps 360 to 0: 0 gives 90, 90 gives 180, 180 gives 270, 270
            // gives 0. For the front camera 90 and 270 swap, so upright (0) gives 270.
            orientationHint = mOrientation + 90 == 360 ? 0 : mOrientation + 90;

            if (useFrontCamera) {
                if (orientationHint == 90) {
                    orientationHint = 270;
                } else if (orientationHint == 270) {
                    orientationHint = 90;
                }
            }

            Logger.d("cm", "updateCamera mOrientation:" + mOrientation + ",Orientation:" + orientationHint);
            // Sets the rotation for still pictures; the recorder reads orientationHint only at its
            // next start, so tilting mid-recording does not change the video.
            parameters.setRotation(orientationHint);

            int degrees = 90;

            Logger.d("cm", "Display Orientation:" + degrees);
            camera.setDisplayOrientation(degrees);
            camera.setParameters(parameters);
        }
    }

    /**
     * @param message 提示信息
     * @Description 提示设置权限
     */
    private void showPermissionDialog(String message) {
        if (null != context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("设置权限").setMessage(message).setPositiveButton(
                    "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    @Override
    public void setPreviewSize(int width, int height) {

    }

    @Override
    public void setVideoQuality(int videoQuality) {
        // getProfile reads this only until the profile is cached.
        this.videoQuality = videoQuality;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public enum FlashMode {
        ON, OFF, AUTO, TORCH
    }
}
