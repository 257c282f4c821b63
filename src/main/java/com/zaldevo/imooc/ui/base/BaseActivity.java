/*
 * Activity base class that calls EventTracker.trackStart on resume and trackStop on pause, only
 * for pages whose simple class name is in EventTracker.trackedPages. It also shows, hides or
 * dismisses a loading view over the content view, keyed by this activity's toString().
 */
package com.zaldevo.imooc.ui.base;

import android.app.Activity;

import com.zaldevo.base.event.EventTracker;
import com.zaldevo.imooc.ui.view.LoadingViewHelper;

/**
 * 基类Activity 统一处理页面统计与加载视图
 * 
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// 添加页面跟踪采集代码
		if (EventTracker.trackedPages.contains(getPageName())) {
			// Tracking errors are printed and swallowed, so they cannot stop the resume.
			try {
				EventTracker.trackStart(this);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 添加页面跟踪采集代码
		if (EventTracker.trackedPages.contains(getPageName())) {
			try {
				EventTracker.trackStop(this);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getPageName() {
		return getClass().getSimpleName();
	}

	/**
	 * Show and hide both go through LoadingViewHelper.show with a different mode; dismissLoading
	 * uses the same toString() key.
	 */
	public void showLoading() {
		LoadingViewHelper.show(this, toString(), findViewById(android.R.id.content),
				LoadingViewHelper.MODE_SHOWN);
	}

	public void hideLoading() {
		LoadingViewHelper.show(this, toString(), findViewById(android.R.id.content),
				LoadingViewHelper.MODE_HIDDEN);
	}

	public void dismissLoading() {
		LoadingViewHelper.dismiss(toString());
	}
}
