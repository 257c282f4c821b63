/*
 * Feeds a given list of fragments to a view pager by position, with the base class attaching and
 * detaching them through the supplied FragmentManager.
 */
package com.jalnorio.taiji.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private FragmentManager fm;

	public FragmentPageAdapter(List<Fragment> fragments, FragmentManager fm) {
		super(fm);
		this.fragments = fragments;
		this.fm = fm;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments == null || fragments.size() == 0 ? null : fragments
				.get(position);
	}

	@Override
	public int getCount() {
		// A null list throws here, while getItem returns null for a null or empty list.
		return fragments.size();
	}
}
