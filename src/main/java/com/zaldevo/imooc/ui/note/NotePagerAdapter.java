/*
 * A two-tab pager for one course. Page 0 lists everyone's notes (type 0) and page 1 the user's own
 * (type 2). Both fragments are created on the first getItem call and cached in the array for later
 * calls.
 */
package com.zaldevo.imooc.ui.note;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class NotePagerAdapter extends FragmentPagerAdapter {
	
	private Fragment[] fragments;
	private String courseId;
	
	public NotePagerAdapter(FragmentManager fm,String courseId) {
		super(fm);
		fragments = new Fragment[2];
		this.courseId=courseId;
	}

	@Override
	public Fragment getItem(int position) {
		// note type 0 lists everyone's notes, type 2 the user's own
		if (fragments[0] == null) {
			fragments[0] = NoteListFragment.newInstance(0,courseId);
		}
		if (fragments[1] == null) {
			fragments[1] = NoteListFragment.newInstance(2,courseId);
		}
		// The checks above fill both slots, so positions 0 and 1 return a fragment; the page count
		// is the array length, 2.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every position other than 0 gets the "我的笔记" title.
		return position == 0 ? "全部笔记" : "我的笔记";
	}

}
