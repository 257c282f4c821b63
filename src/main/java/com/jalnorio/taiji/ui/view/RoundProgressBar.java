/*
 * Draws a ring centred in the view and sized to its smaller side, a progress arc over it, and the
 * percentage in the middle. setProgress clamps the value and requests a redraw. onDraw reuses one
 * Paint and one RectF, switching the style between stroke and fill.
 */
package com.jalnorio.taiji.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色圆环上按进度（0 到 100）画一段主题色圆弧，中间写百分比。
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;
    private static final int COLOR_RING = 0xffdddddd;
    private static final int COLOR_PROGRESS = 0xff3cb371;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float ringWidth;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Three density-independent pixels, for example 9px at density 3.
        ringWidth = 3 * density;
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float half = ringWidth / 2;
        // The oval is inset by half the ring width so the centred stroke stays inside the view.
        // For a 200x100 view with a 6px ring, size is 100 and the oval is (53, 3, 147, 97).
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(COLOR_RING);
        canvas.drawOval(oval, paint);
        paint.setColor(COLOR_PROGRESS);
        // Starts at -90 degrees, the top, and sweeps 360 * progress / 100 degrees; progress 25
        // gives 90. The 360f keeps the division in floating point.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down and
        // centres the text vertically.
        float baseline = oval.centerY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(progress + "%", oval.centerX(), baseline, paint);
    }
}
