/*
 * Support-library fragment base class that calls EventTracker.trackPage on resume and
 * trackPageExit on pause, passing its simple class name, but only for names found in
 * EventTracker.trackedPages.
 */
package com.zaldevo.imooc.ui.base;

import android.support.v4.app.Fragment;

import com.zaldevo.base.event.EventTracker;

public class BaseSupportFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		String pageName = getPageName();
		if (EventTracker.trackedPages.contains(pageName)) {
			EventTracker.trackPage(getActivity(), pageName);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		String pageName = getPageName();
		if (EventTracker.trackedPages.contains(pageName)) {
			EventTracker.trackPageExit(getActivity(), pageName);
		}
	}

	public String getPageName() {
		return this.getClass().getSimpleName();
	}

}
