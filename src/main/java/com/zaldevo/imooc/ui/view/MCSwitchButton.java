/*
 * Draws a compound button as a rounded track with a round thumb, taken in onDraw from the current
 * checked state. Clicks first go to the optional OnClickHandler in performClick; CompoundButton's
 * own click, which toggles the state, runs only when the handler returns false. setChecked then
 * invalidates so the new state is drawn.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角轨道加圆形滑块，开为主题绿色、滑块在右，关为灰色、滑块在左。点击切换状态；
 * 设了 OnClickHandler 时先问它，handleClick 返回 true 表示点击已被处理、状态不变。
 */
public class MCSwitchButton extends CompoundButton {

    public interface OnClickHandler {
        boolean handleClick();
    }

    private static final int COLOR_ON = 0xff3cb371;
    private static final int COLOR_OFF = 0xffcccccc;
    private static final int COLOR_THUMB = 0xffffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;
    private OnClickHandler clickHandler;

    public MCSwitchButton(Context context) {
        this(context, null);
    }

    public MCSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density turns the dp values used for the default size and the inset into pixels.
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
        // The default button image and background are removed so that only the drawing in onDraw
        // shows.
        setButtonDrawable(null);
        setBackgroundDrawable(null);
    }

    public void setOnClickHandler(OnClickHandler handler) {
        this.clickHandler = handler;
    }

    @Override
    public boolean performClick() {
        // When the handler returns true the super call is skipped, so the state does not toggle
        // and no click listener runs.
        if (clickHandler != null && clickHandler.handleClick()) {
            return true;
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 52 by 30 dp; resolveSize lowers this to an AT_MOST limit or replaces it with an
        // EXACTLY size.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With density 2 and a 104 by 60 view, the inset is 4, the track spans 4..100 by 4..56,
        // its radius is 26 and the thumb radius 22; the thumb centre is at 74 when checked and at
        // 30 when not.
        float inset = 2 * density;
        track.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = track.height() / 2;
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        float thumbRadius = radius - inset;
        float cx = isChecked() ? track.right - radius : track.left + radius;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
    }
}
