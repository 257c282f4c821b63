/*
 * One content view class in two modes, chosen by constructor. With a layout id it is an exit
 * prompt whose three buttons call IExitListener. Without one it is a storage chooser that lists
 * the writable storage roots as radio buttons, pre-selects the path saved last time, and on
 * confirm saves and reports the chosen path. storageGroup tells the modes apart: it is set only in
 * chooser mode, and onClick branches on it.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.app.plugin.res.R;

import java.io.File;

/**
 * 对话框内容视图（交给 DialogUtils.showDialog 显示），两种用法：
 * 以 (Context, 布局) 构造是退出提示，按钮为取消、退出、后台运行，回调 IExitListener；
 * 以 (Context) 构造是存储位置选择，列出手机存储和可写的 SD 卡，确认时把所选路径交给 ExitListener，
 * 并记住这次的选择，下次打开时预先选中；resetSelection 清掉记住的选择。
 */
public class ExitDialog extends LinearLayout implements View.OnClickListener {

    public interface IExitListener {
        void onCancel();

        void onExit();

        void onRunInBackground();
    }

    public interface ExitListener {
        void onConfirm(String content);

        void onCancel();
    }

    /**
     * SharedPreferences file and key holding the absolute path chosen last.
     */
    private static final String PREFS_NAME = "exit_dialog";
    private static final String KEY_SELECTION = "storage_selection";

    private IExitListener exitListener;
    private ExitListener storageListener;
    private RadioGroup storageGroup;

    /**
     * Exit prompt. The layout holds the buttons exit_cancel, exit_confirm and exit_background.
     */
    public ExitDialog(Context context, int layoutResId) {
        super(context);
        View.inflate(context, layoutResId, this);
        bindButton(R.id.exit_cancel);
        bindButton(R.id.exit_confirm);
        bindButton(R.id.exit_background);
    }

    /**
     * Storage chooser.
     */
    public ExitDialog(Context context) {
        super(context);
        View.inflate(context, R.layout.storage_dialog_layout, this);
        storageGroup = (RadioGroup) findViewById(R.id.storage_group);
        // Null when nothing was saved, in which case the fallback below checks the first option.
        String saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SELECTION, null);
        addStorage(context.getString(R.string.storage_phone_label), Environment.getExternalStorageDirectory(), saved);
        // Read as a colon-separated list. Example: "/a:/b" gives two SD card entries, each added
        // only if writable.
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            for (String path : secondary.split(":")) {
                addStorage(context.getString(R.string.storage_sdcard_label), new File(path), saved);
            }
        }
        // If no saved path matched, the first listed storage is checked, so confirm always has a
        // selection when any storage is writable.
        if (storageGroup.getCheckedRadioButtonId() == -1 && storageGroup.getChildCount() > 0) {
            storageGroup.check(storageGroup.getChildAt(0).getId());
        }
        bindButton(R.id.exit_cancel);
        bindButton(R.id.exit_confirm);
    }

    private void addStorage(String label, File dir, String saved) {
        // Missing or read-only directories get no button.
        if (dir == null || !dir.canWrite()) {
            return;
        }
        RadioButton button = new RadioButton(getContext());
        // Ids run 1, 2, 3 in the order buttons are added, unique within the group.
        button.setId(storageGroup.getChildCount() + 1);
        button.setText(label + "  " + dir.getAbsolutePath());
        // The tag keeps the raw path for onClick, while the text also carries the label.
        button.setTag(dir.getAbsolutePath());
        storageGroup.addView(button);
        if (dir.getAbsolutePath().equals(saved)) {
            storageGroup.check(button.getId());
        }
    }

    private void bindButton(int id) {
        View button = findViewById(id);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    public void setIExitListener(IExitListener listener) {
        this.exitListener = listener;
    }

    /**
     * Same name as the setter above. The argument type picks which mode's listener is set.
     */
    public void setIExitListener(ExitListener listener) {
        this.storageListener = listener;
    }

    /**
     * Forgets the storage chosen last, so the chooser starts from the phone storage again.
     */
    public static void resetSelection(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_SELECTION).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (storageGroup != null) {
            // In chooser mode, clicks are ignored until a listener is set.
            if (storageListener == null) {
                return;
            }
            View checked = storageGroup.findViewById(storageGroup.getCheckedRadioButtonId());
            // A confirm with nothing checked does nothing.
            if (id == R.id.exit_confirm && checked != null) {
                String path = (String) checked.getTag();
                SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // The choice is saved before the listener runs, so it is pre-selected the next
                // time the chooser opens.
                prefs.edit().putString(KEY_SELECTION, path).commit();
                storageListener.onConfirm(path);
            } else if (id == R.id.exit_cancel) {
                storageListener.onCancel();
            }
        } else if (exitListener != null) {
            if (id == R.id.exit_confirm) {
                exitListener.onExit();
            } else if (id == R.id.exit_background) {
                exitListener.onRunInBackground();
            } else {
                exitListener.onCancel();
            }
        }
    }
}
