/*
 * Compound title bar that inflates sliding_title_layout into itself and keeps its four children.
 * The left and right click handlers are installed once, in the constructor. Each one forwards to
 * whichever listener is set at the time of the click, so listeners can be set or replaced at any
 * time, and a tap with none set is ignored. The visibility setters use GONE, so a hidden view
 * takes no space.
 */
package com.jalnorio.taiji.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;

/**
 * 主界面标题栏：左图标（可带小红点）、中间标题、右图标，左右图标各有点击监听。
 */
public class SlidingTitileView extends RelativeLayout {

    /**
     * Callback for a tap on the left icon, set through setOnLeftListener.
     */
    public interface OnLeftListener {
        void onLeftClick();
    }

    /**
     * Callback for a tap on the right icon, set through setOnRightListener.
     */
    public interface OnRightListener {
        void onRightClick();
    }

    private final ImageView leftView;
    private final View redPointView;
    private final TextView midView;
    private final ImageView rightView;
    private OnLeftListener leftListener;
    private OnRightListener rightListener;

    public SlidingTitileView(Context context) {
        this(context, null);
    }

    public SlidingTitileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this view as the root, the layout's children are added directly to it. The lookups
        // below need all four ids in that layout, or the click setup throws a
        // NullPointerException.
        View.inflate(context, R.layout.sliding_title_layout, this);
        leftView = (ImageView) findViewById(R.id.sliding_title_left);
        redPointView = findViewById(R.id.sliding_title_red_point);
        midView = (TextView) findViewById(R.id.sliding_title_mid);
        rightView = (ImageView) findViewById(R.id.sliding_title_right);
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a listener set after construction still
                // receives taps.
                if (leftListener != null) {
                    leftListener.onLeftClick();
                }
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onRightClick();
                }
            }
        });
    }

    public void setLeftViewVisibility(boolean visible) {
        leftView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightViewVisibility(boolean visible) {
        rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRedPointViewVisibility(boolean visible) {
        // The red point has its own visibility, separate from the left icon's.
        redPointView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightViewImage(int resId) {
        rightView.setImageResource(resId);
    }

    public void setMidViewText(String text) {
        midView.setText(text);
    }

    public void setOnLeftListener(OnLeftListener listener) {
        this.leftListener = listener;
    }

    public void setOnRightListener(OnRightListener listener) {
        this.rightListener = listener;
    }
}
