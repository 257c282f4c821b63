/*
 * Title bar built from a layout. It reads its initial texts from XML attributes, finishes the host
 * Activity from the back icon unless a caller replaces that listener, and forwards right-button
 * clicks to an optional listener.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.app.plugin.res.R;

/**
 * 标题栏：左边返回图标（R.id.left_img，默认关闭所在的 Activity，调用方可换成自己的监听），
 * 中间标题，右边文字按钮。布局里可用 titleBarText、titleBarRightText 属性给出初始文字。
 */
public class BaseTitleView extends RelativeLayout {

    public interface RightTextListener {
        void onRightTextClick();
    }

    private final TextView titleText;
    private final TextView rightText;
    private RightTextListener rightTextListener;

    public BaseTitleView(Context context) {
        this(context, null);
    }

    public BaseTitleView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.base_title_view, this);
        titleText = (TextView) findViewById(R.id.title_text);
        rightText = (TextView) findViewById(R.id.right_text);
        // Attributes missing from the layout read as null, which leaves the title empty and hides
        // the right button.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseTitleView);
        titleText.setText(a.getString(R.styleable.BaseTitleView_titleBarText));
        setRightText(a.getString(R.styleable.BaseTitleView_titleBarRightText));
        // The typed array is recycled once the two strings are read.
        a.recycle();
        findViewById(R.id.left_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context is finished. With any other context, the back icon does
                // nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the right button are ignored until a listener is set.
                if (rightTextListener != null) {
                    rightTextListener.onRightTextClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * An empty text hides the right button.
     */
    public void setRightText(String text) {
        rightText.setText(text);
        // A null text hides the button as well.
        rightText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setRigTextListener(RightTextListener listener) {
        this.rightTextListener = listener;
    }
}
