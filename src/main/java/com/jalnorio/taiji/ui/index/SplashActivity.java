/*
 * Launch screen that decides where the app goes next. onCreate sends a user with pending policy
 * consent straight to PolicyActivity and finishes. Otherwise it posts one delayed message to the
 * Handler, which after the delay opens the main screen (forwarding notification extras when
 * launched from a notification) or the guide after a first launch or update, then finishes.
 * onResume and onPause pair EventTracker session tracking with the JPush lifecycle calls.
 */
package com.jalnorio.taiji.ui.index;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.umeng.a.c;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.GuideActivity;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;
import com.zaldevo.base.event.EventTracker;
import com.zaldevo.imooc.logic.util.EventLogger;

public class SplashActivity extends TaijiBaseActivity {
	/**
	 * Delay in milliseconds for each message posted from onCreate; 3000 means the splash stays up
	 * for three seconds.
	 */
	private long delayMillis = 3000;

	public static final int MSG_MAIN = 0;
	public static final int MSG_GUIDE = 1;
	public static final int MSG_NOTIFICATION = 2;
	/**
	 * Put under the extra key update when the main screen is opened on a normal launch.
	 */
	public static final int UPDATE_CODE = 333;

	private String pendingNotification;


	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Tracker failures are printed and ignored, so the resume continues to the JPush call.
			EventTracker.trackStart(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			EventTracker.trackStop(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		JPushInterface.onPause(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
				case MSG_MAIN: {
					intent.setClass(SplashActivity.this, TaijiMainActivity.class);
					intent.putExtra("update", UPDATE_CODE);
					break;
				}
				case MSG_GUIDE:
					intent.setClass(SplashActivity.this, GuideActivity.class);
					break;
				case MSG_NOTIFICATION:
					// msg.obj holds the launching intent's extras. They are copied into the new
					// intent together with the notification marker.
					Bundle bundle = (Bundle) msg.obj;
					intent.setClass(SplashActivity.this, TaijiMainActivity.class);
					intent.putExtra("notification", "notification");
					intent.putExtras(bundle);
					break;
				default:
					break;
			}
			// finish runs right after the start, so back from the next screen does not return to
			// the splash.
			startActivity(intent);
			finish();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lead);
		JPushInterface.init(getApplicationContext());
		c.e(false);
		Intent intent = new Intent();
		/*
		 * 判断是否显示政策页面
		 */
		if (EventLogger.isPolicyPending(getApplicationContext())) {
			intent.setClass(SplashActivity.this, PolicyActivity.class);
			startActivity(intent);
			finish();
		} else {
			// The launch intent must carry the extra notification with that same string as its
			// value. The null check keeps equals from being called on a missing extra.
			if (getIntent().getStringExtra("notification") != null && getIntent().getStringExtra("notification").equals("notification")) {
				Bundle bundle = getIntent().getExtras();
				Message msg = handler.obtainMessage();
				msg.obj = bundle;
				msg.what = MSG_NOTIFICATION;
				handler.sendMessageDelayed(msg, delayMillis);
			} else if (isVersionChanged()) {
				handler.sendEmptyMessageDelayed(MSG_GUIDE, delayMillis);
			} else {
				handler.sendEmptyMessageDelayed(MSG_MAIN, delayMillis);
			}
		}
	}

	/**
	 * 根据存储的版本号进行判断，若是当前版本号与存储的一致，则不是更新，否则是更新
	 */
	private boolean isVersionChanged() {
		// A version mismatch or a first launch routes to the guide; a matching version on a later
		// launch goes to the main screen.
		return !(EventLogger.getSavedVersion(getApplicationContext()).equals(getVersionName(getApplicationContext())) && !EventLogger.isFirstLaunch(getApplicationContext()));
	}

	public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays empty if the package lookup throws NameNotFoundException; the exception is only
        // printed.
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
