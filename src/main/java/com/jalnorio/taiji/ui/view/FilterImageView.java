/*
 * Darkens the image while pressed by multiplying its colours with gray on down, then clearing the
 * filter on up or cancel. The event is always passed on to ImageView afterwards, so normal click
 * handling is kept.
 */
package com.jalnorio.taiji.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 按下时变暗的图片：手指按住时图片蒙上一层灰色滤镜，抬起或移出后恢复。
 */
public class FilterImageView extends ImageView {

    public FilterImageView(Context context) {
        super(context);
    }

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // MULTIPLY with gray scales every colour channel down, darkening the image without
                // changing its hue.
                setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel also clears the filter; otherwise the image would stay dark when a parent
            // takes over the gesture.
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
