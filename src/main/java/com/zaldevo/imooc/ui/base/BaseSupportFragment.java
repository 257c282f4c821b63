package com.zaldevo.imooc.ui.base;

import android.support.v4.app.Fragment;

import com.zaldevo.base.statistics.PageTracker;
import com.zaldevo.base.statistics.TrackingConfig;

public class BaseSupportFragment extends Fragment {

	@Override
	public void I() {
		super.I();
		// The name is computed once so the membership check and the tracker call use the same
		// value.
		String pageName = getPageName();
		if (TrackingConfig.trackedPages.contains(pageName)) {
			PageTracker.onPageStart(q(), pageName);
		}
	}

	@Override
	public void J() {
		super.J();
		String pageName = getPageName();
		if (TrackingConfig.trackedPages.contains(pageName)) {
			PageTracker.onPageEnd(q(), pageName);
		}
	}

	public String getPageName() {
		return this.getClass().getSimpleName();
	}

}
