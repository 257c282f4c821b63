/*
 * Base fragment for the tab pages: it reports page start and stop to EventTracker on resume and
 * pause, and turns both pager visibility hints and hide/show changes into onVisible/onInvisible
 * callbacks. The default onVisible calls the abstract loadData, so each subclass decides what
 * loading means and how to guard against repeats. Subclasses read visibleToUser to know whether
 * the page is currently shown.
 */
package com.jalnorio.taiji.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaldevo.base.event.EventTracker;
import com.jalnorio.taiji.ui.view.SlidingTitileView;

public abstract class LazyFragment extends Fragment {

    /**
     * Mirrors the last visibility seen by setUserVisibleHint, including visibility changes
     * forwarded from onHiddenChanged.
     */
    protected boolean visibleToUser;
    private SlidingTitileView titleView;

    @Override
    public void onResume() {
        super.onResume();
        // Pages are reported only when this fragment's simple class name is listed in
        // EventTracker.trackedPages, so renaming a subclass drops it from tracking.
        if (EventTracker.trackedPages.contains(getFragmentName())) {
            EventTracker.trackStart(getActivity());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Same name check as onResume, so each tracked start is paired with a stop.
        if (EventTracker.trackedPages.contains(getFragmentName())) {
            EventTracker.trackStop(getActivity());
        }
    }

    public String getFragmentName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title view is only created and given full-width, wrap-content params here; it is not
        // added to any layout in this class.
        titleView = new SlidingTitileView(this.getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(lp);
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it, so it branches on the same value as the
        // parameter.
        if (this.getUserVisibleHint()) {
            visibleToUser = true;
            onVisible();
        } else {
            visibleToUser = false;
            onInvisible();
        }
    }

    /** 主界面切换tab时隐藏/显示fragment，交给可见性回调 */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment is treated as not visible, so showing a tab with show() runs onVisible
        // and loadData just as a pager swipe does.
        setUserVisibleHint(!hidden);
    }

    /**
     * Runs on every transition to visible, not just the first, and a pager may report visibility
     * before onCreateView, so loadData implementations must handle repeated calls and views that
     * are not yet created.
     */
    protected void onVisible(){
        loadData();
    }

    protected void onInvisible(){}

    public abstract void loadData();


}
