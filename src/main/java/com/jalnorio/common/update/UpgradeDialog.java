/*
 * A LinearLayout holding the upgrade layout: title, content text, progress text, a SeekBar and two
 * buttons. Clicks on the two buttons go to one ClickListener. Only the three-argument constructor
 * inflates the layout. With the one-argument constructor every view field stays null, and setTitle
 * and setContent do nothing.
 */
package com.jalnorio.common.update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.common.R;

public class UpgradeDialog extends android.widget.LinearLayout implements View.OnClickListener {

    public TextView titleView;

    public TextView contentView;


    public TextView progressText;

    public TextView cancelButton;

    public TextView backgroundButton;

    public SeekBar progressBar;

    public LinearLayout contentLayout;

    public Context context;

    private ClickListener networkListener;

    private View rootView;


    public UpgradeDialog(Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    /**
     * A null cancel or background label keeps the text given in the layout.
     */
    public UpgradeDialog(Context ctx, String cancel, String background) {
        super(ctx);
        this.context = ctx;

        rootView = LayoutInflater.from(this.context).inflate(R.layout.upgrade_dialog_layout, null);
        this.cancelButton = (TextView) rootView.findViewById(R.id.update_cancel);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.dialog_layout);
        if (cancel != null) {
            this.cancelButton.setText(cancel);
        }
        this.backgroundButton = (TextView) rootView.findViewById(R.id.update_backgrounder);
        this.progressBar = (SeekBar) rootView.findViewById(R.id.upgrade_progress);
        if (background != null) {
            this.backgroundButton.setText(background);
        }

        this.cancelButton.setOnClickListener(this);
        this.backgroundButton.setOnClickListener(this);
        titleView = (TextView)rootView.findViewById(R.id.title);
        contentView = (TextView)rootView.findViewById(R.id.content);
        progressText = (TextView)rootView.findViewById(R.id.show_progress);
        // The layout becomes a child of this view, so findViewById on the dialog reaches its
        // views.
        this.addView(rootView);
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(CharSequence title){
        if(titleView != null){
            titleView.setText(title);
        }
    }

    /**
     * 设置内容
     * @param content
     */
    public void setContent(CharSequence content){
        if(contentView != null)
            contentView.setText(content);
    }

    /**
     * 设置进度
     * @param progressInfo
     */
    public void setProgress(CharSequence progressInfo){
        if(contentView != null)
            progressText.setText(progressInfo);
    }

    /**
     * Dispatches by view id. With no listener set, clicks are ignored.
     */
    @Override
    public void onClick(View source) {
        int id = source.getId();
        if (id == R.id.update_cancel) {
            if (this.networkListener != null) {
                this.networkListener.onCancel();
            }
        } else if (id == R.id.update_backgrounder) {
            if (this.networkListener != null) {
                this.networkListener.onBackground();
            }
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setNetworkListener(ClickListener handler) {
        this.networkListener = handler;
    }

    public interface ClickListener {
        void onCancel();

        void onBackground();
    }
}
