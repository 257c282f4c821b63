/*
 * Shows fragment_taiji_interaction_layout inside TaijiCycleFragment's container; initViews and
 * loadData are empty, so the layout appears without data or listeners.
 */
package com.jalnorio.taiji.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.taiji.R;

public class TaijiInteractionFragment extends LazyFragment {
	
	private View rootView ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_taiji_interaction_layout, container, false);
		initViews();
		return rootView;
	}
	
	private void initViews() {
		
	}

	@Override
	public void loadData() {
	}
	
}
