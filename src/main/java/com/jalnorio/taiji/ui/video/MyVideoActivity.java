/*
 * Shows the user's videos in two tabs that share one frame: tab 0 holds the upload-state list and
 * tab 1 holds the local video list. Each fragment is created the first time its tab is picked and
 * is then hidden or shown rather than replaced, so it keeps its list and edit mode across
 * switches. pageState records the visible tab; the edit button uses it to decide which fragment to
 * toggle, and each switch syncs the edit icon with that fragment's mode. Cloud broadcasts are
 * received from onCreate until onDestroy and handed to the upload fragment.
 */
package com.jalnorio.taiji.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.ActivityTracker;
import com.jalnorio.taiji.ui.fragment.LocalVideoFragment;
import com.jalnorio.taiji.ui.fragment.UploadStateFragment;
import com.jalnorio.taiji.ui.index.ActivityStackManager;

import java.util.List;

public class MyVideoActivity extends FragmentActivity implements OnClickListener {
    // back and edit buttons
	private ImageView backButton, toEdit;
    // upload tab
	private RelativeLayout rl_upload, rl_local;
	private FrameLayout fl_change;
	private ImageView iv_upload, iv_local;
	private TextView tv_upload, tv_local;
	// 上传状态界面fragment
	private UploadStateFragment uploadStateFragment;
	// 视频列表fragment
	private LocalVideoFragment localVideoFragment;
	private FragmentManager manager;
	// title状态
	private int pageState = 0; 
    private List<String> selectedIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvideo);
        // Paired with removeActivity in onDestroy so the stack manager never keeps a finished
        // instance.
        ActivityStackManager.getInstance().push(this);
        findview();
        initEdit();
        // 广播通信
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("cloud_update");
		iFilter.addAction("cloud_success");
		iFilter.addAction("cloud_ui");
		// Registered before switchTab creates the upload fragment, so the receiver must cope with
		// that fragment still being null.
		registerReceiver(receiver, iFilter);
        // pageState is still 0 here, so the upload tab opens first; this needs manager, which
        // initEdit set on the line above.
        switchTab(pageState);
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The upload fragment exists only after tab 0 has been picked once; broadcasts that
            // arrive before then are dropped.
            if (uploadStateFragment != null) {
                uploadStateFragment.onCloudBroadcast(context, intent);
            }
        }
    };

	// 绑定控件
    private void findview() {
        backButton = (ImageView) findViewById(R.id.back);
        toEdit = (ImageView) findViewById(R.id.edit);
        rl_upload = (RelativeLayout) findViewById(R.id.rl_upload_video);
        rl_local = (RelativeLayout) findViewById(R.id.rl_local_video);
        fl_change = (FrameLayout) findViewById(R.id.fl_video);
        iv_upload = (ImageView) findViewById(R.id.tab_upload_img);
        iv_local = (ImageView) findViewById(R.id.tab_local_img);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_local = (TextView) findViewById(R.id.tv_local);
        backButton.setOnClickListener(this);
        toEdit.setOnClickListener(this);
        rl_local.setOnClickListener(this);
        rl_upload.setOnClickListener(this);
    }

    private void initEdit() {
        // 设置编辑按钮
        toEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
        // switchTab starts every transaction on this manager, so it must be set before the first
        // switchTab call.
        manager = getSupportFragmentManager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.edit:
                // Tab 1 has been shown by now, so localVideoFragment exists; on tab 0 the upload
                // fragment was created in onCreate. Passing the button lets the fragment change
                // its icon itself.
                if (pageState == 1) {
                    localVideoFragment.toggleEditMode((ImageView)v);
                } else {
                    uploadStateFragment.toggleEditMode((ImageView)v);
                }
                break;
            // 点击上传
            case R.id.rl_upload_video:
                switchTab(0);
                break;
            case R.id.rl_local_video:
                switchTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * Any index other than 0 or 1 commits an empty transaction and leaves pageState and the icons
     * unchanged.
     */
    public void switchTab(int tabIndex) {
        FragmentTransaction transaction = manager.beginTransaction();
        switch (tabIndex) {
            case 0:
                iv_upload.setVisibility(View.VISIBLE);
                iv_local.setVisibility(View.GONE);
                tv_upload.setTextColor(getResources().getColor(R.color.text_color));
                tv_local.setTextColor(getResources().getColor(R.color.black));
                // The other tab is hidden first so that only one fragment is visible inside
                // fl_video.
                if (localVideoFragment != null) {
                	transaction.hide(localVideoFragment);
                }
                // The fragment is added only on its first visit; later visits call show, so the
                // same instance and its state are reused.
                if (uploadStateFragment == null) {
                    uploadStateFragment = new UploadStateFragment();
                    transaction.add(R.id.fl_video, uploadStateFragment);
                } else {
                    transaction.show(uploadStateFragment);
                }
                // The icon follows the fragment's own edit mode: leaving tab 0 in edit mode and
                // coming back shows ic_delete again.
                if (uploadStateFragment.isEditMode()) {
                    toEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
				} else {
					toEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
				}
                pageState = 0;
                break;
            case 1:
                iv_upload.setVisibility(View.GONE);
                iv_local.setVisibility(View.VISIBLE);
                tv_local.setTextColor(getResources().getColor(R.color.text_color));
                tv_upload.setTextColor(getResources().getColor(R.color.black));
                if (uploadStateFragment != null) {
                    transaction.hide(uploadStateFragment);
                }
                if (localVideoFragment == null) {
                    localVideoFragment = new LocalVideoFragment();
                    transaction.add(R.id.fl_video, localVideoFragment);
                } else {
                    transaction.show(localVideoFragment);
                }
                if (localVideoFragment.isEditMode()) {
                	toEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
				} else {
					toEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
				}
                pageState = 1;
                break;
        }
        // The hide, add and show steps take effect together when this transaction commits.
        transaction.commit();
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeActivity(this);
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ActivityTracker is told about each resume here and each pause in onPause.
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

}
