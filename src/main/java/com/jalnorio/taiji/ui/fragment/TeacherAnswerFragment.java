/*
 * Inflates teacher_answer_layout and returns it as the fragment view; loadData is empty, so
 * nothing is fetched through it.
 */
package com.jalnorio.taiji.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.taiji.R;

public class TeacherAnswerFragment extends LazyFragment {
	private View rootView ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.teacher_answer_layout, container, false);
		return rootView;
	}

	@Override
	public void loadData() {
		
	}

}
