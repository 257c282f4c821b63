package com.jalnorio.taiji.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.jalnorio.taiji.util.ActivityTracker;
import com.jalnorio.taiji.ui.index.ActivityStackManager;
import com.zaldevo.base.stat.StatAgent;
import com.zaldevo.base.stat.StatConfig;
import com.zaldevo.imooc.ui.base.BaseActivity;

/**
 * Registers each subclass with ActivityStackManager from onCreate until onDestroy, and reports
 * page resume and pause.
 */
public class TaijiBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only pages listed in StatConfig.trackedPages go to StatAgent. Its exceptions are printed
		// so the lifecycle carries on. ActivityTracker is called for every page.
		if (StatConfig.trackedPages.contains(getPageName())) {
			try {
				StatAgent.onPageResume(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ActivityTracker.onPageResume((Context) this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (StatConfig.trackedPages.contains(getPageName())) {
			try {
				StatAgent.onPagePause(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ActivityTracker.onPagePause(this);
	}

	@Override
	public String getPageName() {
		// The simple class name, so renaming a subclass changes the name it is tracked by.
		return this.getClass().getSimpleName();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeActivity(this);
	}

}
