package com.zaldevo.imooc.ui.base;

import android.app.Fragment;

import com.zaldevo.base.statistics.PageTracker;
import com.zaldevo.base.statistics.TrackingConfig;

public class BaseFragment extends Fragment {
	@Override
	public void onResume() {
		super.onResume();
		// Tracked under the activity context, but listed by this fragment's simple class name.
		if (TrackingConfig.trackedPages.contains(getPageName())) {
			PageTracker.onResume(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (TrackingConfig.trackedPages.contains(getPageName())) {
			PageTracker.onPause(getActivity());
		}
	}

	public String getPageName() {
		return getClass().getSimpleName();
	}
}
