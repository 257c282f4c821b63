/*
 * Hosts a two-option radio group: one choice shows TaijiInteractionFragment in fragment_container,
 * the other launches TaijiMainBoardActivity. initViews checks the interaction button, then commits
 * an interaction fragment directly.
 */
package com.jalnorio.taiji.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.TaijiMainBoardActivity;

public class TaijiCycleFragment extends LazyFragment implements RadioGroup.OnCheckedChangeListener{
	
	private View rootView ;
	private RadioGroup modeRadioGroup;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_taiji_cycle_main, container, false);
		initViews();
		return rootView;
	}
	
	private void initViews() {
		modeRadioGroup = (RadioGroup)rootView.findViewById(R.id.taijiquan_radioG);
		modeRadioGroup.setOnCheckedChangeListener(this);
		((RadioButton)rootView.findViewById(R.id.taijiinteraction_radioB)).setChecked(true);
		getFragmentManager().beginTransaction().replace(R.id.fragment_container, new TaijiInteractionFragment()).commit();
	}
	
	// 当radioButton 发生变化
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.taijiinteraction_radioB:
				switchFragment(new TaijiInteractionFragment());
				break;
			case R.id.taijimainboard_radioB:
				// Choosing the main board only starts an activity; the container keeps its current
				// fragment.
				Intent intent = new Intent(getActivity(),TaijiMainBoardActivity.class);
				getActivity().startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	private void switchFragment(Fragment fragment) { 
		// Uses the same manager and container as initViews, so each switch replaces whatever
		// fragment is shown.
		getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	@Override
	public void loadData() {
		
	}
	
}
