/*
 * Wraps a camera preview in a layout that adds a recording timer, an optional time-limit progress
 * bar, a zoom seek bar and a focus indicator. Control calls go to the inflated CameraView, and
 * this class adds the on-screen feedback around them. One Handler carries all delayed work, told
 * apart by token: timer ticks use the timer text view as token and seek bar hides use the seek
 * bar, so clearing one kind leaves the other. Touches on the layout either pinch to zoom or tap to
 * focus.
 */
package com.jalnorio.common.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CameraContainer extends RelativeLayout implements CameraControl {
    public static final String TAG = "CameraContainer";

    private CameraView cameraView;
    private FocusImageView focusImageView;
    private TextView recordInfoView;
    private SeekBar zoomSeekBar;
    private Handler handler;
    private SimpleDateFormat timeFormat;
    private long recordStartTime;
    private ProgressBar recordProgress;
    private int maxRecordSeconds = 0;
    private RecordListener recordListener;
    private int elapsedSeconds = 0;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        this.handler = new Handler();
        // Formats elapsed milliseconds as minutes and seconds, e.g. 65000 ms shows "01:05". In UTC,
        // as a zone with a half-hour offset would shift the minutes.
        this.timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        setOnTouchListener(new ZoomTouchListener());
    }

    /**
     * Runs while a recording lasts: each run redraws the timer from uptime and re-posts itself 500
     * ms later, e.g. after 65,400 ms it shows "01:05" and sets the progress to 65. Once the view
     * no longer records, the run hides the timer and progress bar and does not re-post, which ends
     * the loop.
     */
    Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            if (cameraView.isRecording()) {
                long millis = SystemClock.uptimeMillis() - recordStartTime;
                recordInfoView.setText(timeFormat.format(new Date(millis)));
                handler.postAtTime(this, recordInfoView, SystemClock.uptimeMillis() + 500);
                if (maxRecordSeconds != 0) {
                    elapsedSeconds = (int) (millis / 1000);
                    recordProgress.setProgress(elapsedSeconds);
                    // Compares truncated whole seconds, so each tick whose seconds equal the limit
                    // calls the listener, e.g. a limit of 10 matches ticks at 10.2 s and 10.7 s.
                    if (maxRecordSeconds == elapsedSeconds) {
                        if (recordListener != null) {
                            recordListener.onMaxDurationReached();
                        }
                    }
                }
            } else {
                recordInfoView.setVisibility(View.GONE);
                recordProgress.setVisibility(View.GONE);
            }
        }
    };

    private void initViews(Context context) {
        // The ids looked up below must exist in this layout with these view types, or the casts
        // fail.
        inflate(context, R.layout.cameracontainer, this);
        cameraView = (CameraView) findViewById(R.id.cameraView);
        focusImageView = (FocusImageView) findViewById(R.id.focusImageView);
        recordInfoView = (TextView) findViewById(R.id.recordInfo);
        zoomSeekBar = (SeekBar) findViewById(R.id.zoomSeekBar);
        recordProgress = (ProgressBar) findViewById(R.id.pb_record_time);

        // getMaxZoom reports -1 when the preview has no open camera or no zoom; then the seek bar
        // keeps its default max and gets no listener.
        int maxZoom = cameraView.getMaxZoom();
        if (maxZoom > 0) {
            zoomSeekBar.setMax(maxZoom);
            zoomSeekBar.setOnSeekBarChangeListener(zoomListener);
        }

    }

    /**
     * Stamps the start time and resets the text before the preview starts recording. Only a
     * successful start shows the progress bar (when a limit is set) and schedules the first tick
     * one second later; on failure the text stays visible at 00:00 and false is returned.
     */
    @Override
    public boolean startRecord(String path, String prefix) {
        recordStartTime = SystemClock.uptimeMillis();
        recordInfoView.setVisibility(View.VISIBLE);
        recordInfoView.setText("00:00");
        boolean recording = cameraView.startRecord(path, prefix);
        if (recording) {
            if (maxRecordSeconds != 0) {
                recordProgress.setMax(maxRecordSeconds);
                recordProgress.setVisibility(View.VISIBLE);
            }
            handler.postAtTime(timeTicker, recordInfoView, SystemClock.uptimeMillis() + 1000);
        }
        return recording;
    }

    @Override
    public String stopRecord() {
        recordInfoView.setVisibility(View.GONE);
        return cameraView.stopRecord();
    }

    /**
     * Refreshes the seek bar range first, since the camera behind the preview may have changed,
     * then focuses on the layout's centre, e.g. (540, 960) for a 1080 by 1920 layout.
     */
    public void resetZoomAndFocus(int zoom) {
        zoomSeekBar.setMax(cameraView.getMaxZoom());
        zoomSeekBar.setProgress(zoom);
        cameraView.setZoom(zoom);
        cameraView.focusAt(new Point(getWidth() / 2, getHeight() / 2), focusCallback);
    }

    @Override
    public void switchCamera() {
        cameraView.switchCamera();
    }

    @Override
    public CameraView.FlashMode getFlashMode() {
        return cameraView.getFlashMode();
    }

    @Override
    public void setFlashMode(CameraView.FlashMode flashMode) {
        cameraView.setFlashMode(flashMode);
    }

    @Override
    public int getMaxZoom() {
        return cameraView.getMaxZoom();
    }

    @Override
    public void setZoom(int zoom) {
        cameraView.setZoom(zoom);
    }

    @Override
    public int getZoom() {
        return cameraView.getZoom();
    }

    /**
     * Opaque drawables get RGB_565, the rest ARGB_8888 to keep alpha. A drawable with no intrinsic
     * size reports -1, which createBitmap rejects with an exception.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * fromUser is not checked, so programmatic setProgress calls from pinching and
     * resetZoomAndFocus also land here and apply the zoom again.
     */
    private final SeekBar.OnSeekBarChangeListener zoomListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            cameraView.setZoom(progress);
            // Drops any pending hide tagged with the seek bar, so the bar stays 2 s after the
            // newest change; timer ticks use another token and survive.
            handler.removeCallbacksAndMessages(zoomSeekBar);
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    zoomSeekBar.setVisibility(View.GONE);
                }
            }, zoomSeekBar, SystemClock.uptimeMillis() + 2000);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean isSuccess, Camera camera) {
            if (isSuccess) {
                focusImageView.onFocusSuccess();
            } else {
                focusImageView.onFocusFailed();
            }
        }
    };

    private int dpToPx(float dp) {
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    @Override
    public void setVideoQuality(int quality) {
        cameraView.setVideoQuality(quality);
    }

    @Override
    public void setPreviewSize(int width, int height) {

    }

    @Override
    public void setContext(Context context) {
        cameraView.setContext(context);
    }

    /**
     * Read by the next startRecord, which sizes the progress bar from it; 0 means no limit, and a
     * null listener just skips the notice.
     */
    public void setRecordLimit(int seconds, RecordListener listener) {
        this.maxRecordSeconds = seconds;
        this.recordListener = listener;
    }

    /**
     * A second finger going down switches to zoom mode for the rest of the gesture; lifting the
     * last finger then either focuses or schedules the seek bar hide.
     */
    private final class ZoomTouchListener implements View.OnTouchListener {


        private static final int MODE_NONE = 0;
        private static final int MODE_ZOOM = 1;

        private int mode = MODE_NONE;
        private float lastSpacing;

        private float calcFingerSpacing(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = MODE_NONE;
                    break;
                case MotionEvent.ACTION_UP:
                    // A gesture with no second finger counts as a tap, so focus starts at the lift
                    // point; after a pinch the bar is hidden 2 s later instead.
                    if (mode != MODE_ZOOM) {
                        Point point = new Point((int) event.getX(), (int) event.getY());
                        cameraView.focusAt(point, focusCallback);
                        focusImageView.startFocus(point);
                    } else {
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                zoomSeekBar.setVisibility(View.GONE);
                            }
                        }, zoomSeekBar, SystemClock.uptimeMillis() + 2000);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (zoomSeekBar != null) {
                        handler.removeCallbacksAndMessages(zoomSeekBar);
                        zoomSeekBar.setVisibility(View.VISIBLE);
                        mode = MODE_ZOOM;
                        lastSpacing = calcFingerSpacing(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode != MODE_ZOOM || event.getPointerCount() < 2) {
                        break;
                    }
                    float spacing = calcFingerSpacing(event);
                    // One zoom step per 10 px of spacing change, truncated toward zero: spreading
                    // from 200 to 235 px gives +3, 200 to 205 gives 0. The baseline moves only
                    // when a step is applied, so small moves add up until they reach 10 px.
                    int deltaZoom = (int) ((spacing - lastSpacing) / 10);
                    if (deltaZoom >= 1 || deltaZoom <= -1) {
                        int zoom = cameraView.getZoom() + deltaZoom;
                        // Clamps to 0..max; when zoom is unsupported max is -1, so any value ends
                        // at 0 after both checks.
                        if (zoom > cameraView.getMaxZoom()) {
                            zoom = cameraView.getMaxZoom();
                        }
                        if (zoom < 0) {
                            zoom = 0;
                        }
                        cameraView.setZoom(zoom);
                        zoomSeekBar.setMax(cameraView.getMaxZoom());
                        zoomSeekBar.setProgress(zoom);
                        lastSpacing = spacing;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

}
