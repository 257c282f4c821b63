/*
 * Framework-fragment base class that calls EventTracker.trackStart and trackStop with the host
 * activity on resume and pause, only when its simple class name is listed in
 * EventTracker.trackedPages.
 */
package com.zaldevo.imooc.ui.base;

import android.app.Fragment;

import com.zaldevo.base.event.EventTracker;

public class BaseFragment extends Fragment {
	@Override
	public void onResume() {
		super.onResume();
		if (EventTracker.trackedPages.contains(getPageName())) {
			EventTracker.trackStart(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (EventTracker.trackedPages.contains(getPageName())) {
			EventTracker.trackStop(getActivity());
		}
	}

	public String getPageName() {
		return getClass().getSimpleName();
	}
}
