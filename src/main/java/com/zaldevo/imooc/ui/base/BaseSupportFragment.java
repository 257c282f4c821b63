package com.zaldevo.imooc.ui.base;

import android.support.v4.app.Fragment;

import com.zaldevo.base.statistics.PageTracker;
import com.zaldevo.base.statistics.TrackingConfig;

public class BaseSupportFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		// The name is computed once so the membership check and the tracker call use the same
		// value.
		String pageName = getPageName();
		if (TrackingConfig.trackedPages.contains(pageName)) {
			PageTracker.onPageStart(getActivity(), pageName);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		String pageName = getPageName();
		if (TrackingConfig.trackedPages.contains(pageName)) {
			PageTracker.onPageEnd(getActivity(), pageName);
		}
	}

	public String getPageName() {
		return this.getClass().getSimpleName();
	}

}
