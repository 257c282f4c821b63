/*
 * Draws a focus marker over the camera preview. startFocus centres the marker on a point through
 * its margins and shows the focusing image. The two result methods swap the image. Every method
 * ends in hideLater, so only the most recent call decides when the marker disappears.
 */
package com.jalnorio.common.camera.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnorio.common.R;

/**
 * Focus mark over the camera preview: shown centred on the tapped point while the camera focuses,
 * then marked as focused or failed and hidden shortly after.
 */
public class FocusImageView extends ImageView {
    private static final int HIDE_DELAY = 1000;
    /** CameraView asks the camera to focus at most every 3 s; a tap in between gets no answer. */
    private static final int NO_ANSWER_DELAY = 3500;

    /**
     * Created on the constructing thread's looper, so hideTask runs on the thread that built the
     * view.
     */
    private final Handler handler = new Handler();

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /**
     * The layout params must be MarginLayoutParams with a fixed width and height. For a 100x100
     * marker tapped at (300, 400), the margins become 250 and 350.
     */
    public void startFocus(Point point) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = point.x - params.width / 2;
        params.topMargin = point.y - params.height / 2;
        setLayoutParams(params);
        setImageResource(R.drawable.focus_focusing);
        setVisibility(View.VISIBLE);
        hideLater(NO_ANSWER_DELAY);
    }

    public void onFocusSuccess() {
        setImageResource(R.drawable.focus_focused);
        hideLater(HIDE_DELAY);
    }

    public void onFocusFailed() {
        setImageResource(R.drawable.focus_failed);
        hideLater(HIDE_DELAY);
    }

    /**
     * Cancels any pending hide first. A success arriving 200 ms after startFocus therefore hides
     * the marker 1000 ms later, not at 3500 ms.
     */
    private void hideLater(int delay) {
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, delay);
    }
}
