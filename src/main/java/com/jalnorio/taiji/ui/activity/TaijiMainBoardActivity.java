/*
 * Question board that shows three fragments in a TaijiMainBoardViewPager and switches between them
 * with a radio group. initViews sets the title and back button and checks the first radio button,
 * then setupPager creates the three fragments, wraps them in a FragmentPageAdapter and opens page
 * 0. onCheckedChanged maps each radio id to a page index and moves the pager there.
 */
package com.jalnorio.taiji.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.adapter.FragmentPageAdapter;
import com.jalnorio.taiji.ui.fragment.LatestQuestionFragment;
import com.jalnorio.taiji.ui.fragment.MyQuestionFragment;
import com.jalnorio.taiji.ui.fragment.TeacherAnswerFragment;
import com.jalnorio.taiji.ui.view.TaijiMainBoardViewPager;

import java.util.ArrayList;
import java.util.List;

public class TaijiMainBoardActivity extends FragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;

	private TaijiMainBoardViewPager viewPager;
	private FragmentManager fragmentManager;

	private ImageView backButton;
	private TextView titleLabel;

	/**
	 * The 1 never reaches the pager: checking action_radioB in initViews fires onCheckedChanged
	 * and sets it to 0 first.
	 */
	private int selectedTab = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_taiji_mainboard_layout);
		initViews();
	}

	private void initViews() {

		backButton = (ImageView) this.findViewById(R.id.back);

		titleLabel = (TextView) this.findViewById(R.id.title_label);
		titleLabel.setText("太极主板");

		viewPager = (TaijiMainBoardViewPager) this
				.findViewById(R.id.mainboard_viewPager);

		radioGroup = (RadioGroup) this.findViewById(R.id.taiji_radioG);
		radioGroup.setOnCheckedChangeListener(this);

		RadioButton rb = (RadioButton) this.findViewById(R.id.action_radioB);
		// The listener is registered just above, so this check runs onCheckedChanged once before
		// setupPager has attached an adapter.
		rb.setChecked(true);
		backButton.setOnClickListener(this);

		setupPager();
	}

	private void setupPager() {
		List<Fragment> fragments = new ArrayList<Fragment>();

		LatestQuestionFragment latestQuestionFragment = new LatestQuestionFragment();

		TeacherAnswerFragment teacherAnswerFragment = new TeacherAnswerFragment();

		MyQuestionFragment myQuestionFragment = new MyQuestionFragment();

		// The list order fixes the page indices used in onCheckedChanged: 0 latest questions, 1
		// teacher answers, 2 my questions.
		fragments.add(latestQuestionFragment);
		fragments.add(teacherAnswerFragment);
		fragments.add(myQuestionFragment);

		fragmentManager = getSupportFragmentManager();
		FragmentPageAdapter adapter = new FragmentPageAdapter(fragments,
				fragmentManager);

		viewPager.setAdapter(adapter);
		// With three pages, a limit of 2 keeps all of them alive from any page, so switching tabs
		// does not rebuild fragments.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id not listed keeps the previous selectedTab, and the pager is still moved to it.
		switch (checkedId) {
		case R.id.action_radioB:
			selectedTab = 0;
			break;
		case R.id.interaction_radioB:
			selectedTab = 1;
			break;
		case R.id.mainboard_radioB:
			selectedTab = 2;
			break;
		}
		viewPager.setCurrentItem(selectedTab);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}

	}
}
