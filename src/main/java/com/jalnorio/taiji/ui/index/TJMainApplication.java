/*
 * Application subclass that publishes itself as a static singleton and starts push,
 * crash-reporting and networking setup when the process starts. onCreate assigns instance before
 * initSdks and initNetwork, because initSdks passes instance to the crash reporter and
 * EventLogger, and other code reads it through getInstance.
 */
package com.jalnorio.taiji.ui.index;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalnorio.common.volley.http.VolleyHelper;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

public class TJMainApplication extends MoocApplication {
	private static TJMainApplication instance;
	private boolean debugMode = false;

	public static TJMainApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initSdks(false);
		initNetwork();
	}

	private void initSdks(boolean debug) {
		// Runs only when the requested mode equals debugMode. onCreate passes false, which matches
		// the field's default.
		if (debug != debugMode) return;
		JPushInterface.setDebugMode(debug);
		JPushInterface.init(this);
		CrashReport.initCrashReport(instance, "YOUR_BUGLY_APP_ID", debug);
		// 5 * 1024 gives a 5120 log cache size.
		BuglyLog.setCache(5 * 1024);
		String memberId = EventLogger.getValue(AppConstants.KEY_USER_ID, instance).toString();
		// The user id is attached to crash reports only when it is non-empty and differs from
		// AppConstants.DEFAULT_USER_ID.
		if (!TextUtils.isEmpty(memberId) && !memberId.equals(AppConstants.DEFAULT_USER_ID))
			CrashReport.setUserId(memberId);
	}

	private void initNetwork() {
		VolleyHelper.getInstance().init(this);
		AppInitializer.init(this);
	}

}
