/*
 * Supplies only the inflated my_question_layout as the fragment's view; no data is bound to it
 * here or on lazy load.
 */
package com.jalnorio.taiji.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.taiji.R;

/**
 * 我的问题：太极主板的第三页，只载入布局，loadData 为空。
 */
public class MyQuestionFragment extends LazyFragment {

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_question_layout, container, false);
		return rootView;
	}

	/**
	 * Left empty because the page has nothing to fetch.
	 */
	@Override
	public void loadData() {

	}

}
