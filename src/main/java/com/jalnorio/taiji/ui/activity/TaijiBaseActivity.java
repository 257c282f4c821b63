/*
 * Base activity that registers each instance with ActivityStackManager from onCreate until
 * onDestroy. It reports resume and pause to ActivityTracker for every page, and to EventTracker
 * only for pages named in EventTracker.trackedPages. getPageName supplies that name.
 */
package com.jalnorio.taiji.ui.activity;

import android.os.Bundle;

import com.jalnorio.taiji.util.ActivityTracker;
import com.jalnorio.taiji.ui.index.ActivityStackManager;
import com.zaldevo.base.event.EventTracker;
import com.zaldevo.imooc.ui.base.BaseActivity;

public class TaijiBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed after super.onCreate and removed in onDestroy, so the stack holds exactly the
		// created, not yet destroyed instances.
		ActivityStackManager.getInstance().push(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only pages listed in EventTracker.trackedPages are tracked. Its exceptions are printed
		// so the lifecycle carries on. ActivityTracker is called for every page.
		if (EventTracker.trackedPages.contains(getPageName())) {
			try {
				EventTracker.trackStart(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same membership test as onResume, so trackStop is only sent for pages that also
		// got trackStart.
		if (EventTracker.trackedPages.contains(getPageName())) {
			try {
				EventTracker.trackStop(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ActivityTracker.onPause(this);
	}

	@Override
	public String getPageName() {
		// PracticeActivity, for example, is tracked as "PracticeActivity"; a subclass is listed
		// under its own class name unless it overrides this.
		return this.getClass().getSimpleName();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeActivity(this);
	}

}
