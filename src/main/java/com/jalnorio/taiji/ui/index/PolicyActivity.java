/*
 * Consent screen shown while privacy-policy acceptance is still pending. It builds a sentence
 * containing a tappable policy title. Agreeing clears the pending flag in EventLogger, opens the
 * guide or main screen and finishes this screen. Disagreeing only shows a dismissible dialog, and
 * the back key is consumed, so the screen stays.
 */
package com.jalnorio.taiji.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.GuideActivity;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;
import com.jalnorio.taiji.ui.view.CustomDialog;
import com.jalnorio.taiji.ui.view.PolicyLinkSpan;
import com.zaldevo.imooc.logic.util.EventLogger;

public class PolicyActivity extends TaijiBaseActivity implements View.OnClickListener {
	private CustomDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		TextView disAgree = (TextView) findViewById(R.id.tv_disAgree);
		TextView agree = (TextView) findViewById(R.id.tv_agree);
		TextView content = (TextView) findViewById(R.id.tv_policy);
		
		SpannableString privacy = new SpannableString("《学太极隐私协议》");
		// The span runs from index 0 to the title's length, so tapping any character of the title
		// reaches PolicyLinkSpan.
		privacy.setSpan(new PolicyLinkSpan("《学太极隐私协议》","1",this), 0, "《学太极隐私协议》".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		content.setText("如您同意");
		content.append(privacy);
		content.append("，请点击“同意”开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。");
		// Without LinkMovementMethod the TextView would not pass taps to the clickable span.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		agree.setOnClickListener(this);
		disAgree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_disAgree:
			showPolicyDialog();
			break;
		case R.id.tv_agree:
			// Cleared before navigating, so SplashActivity's policy check lets the next launch go
			// past this screen.
			EventLogger.setPolicyPending(false, getApplicationContext());
			Intent intent = new Intent();
			// Uses the same version rule as SplashActivity, so the guide is shown after agreeing
			// exactly when the splash would have chosen it.
			if (isVersionChanged()) {
				intent.setClass(PolicyActivity.this, GuideActivity.class);
			} else {
				intent.setClass(PolicyActivity.this, TaijiMainActivity.class);
			}
			startActivity(intent);
			finish();
			break;
		}
	}
	/**
	 * 展示不同意协议后的对话框
	 */
	private void showPolicyDialog() {
		// Each disagree tap builds a new dialog. The field holds the latest one, and the bottom
		// button dismisses that one.
		dialog = new CustomDialog(PolicyActivity.this);
		dialog.setDialogGravity(Gravity.CENTER);
		View view = dialog.setContentLayout(R.layout.dialog_center_iknow);
		LinearLayout bottom = (LinearLayout)view.findViewById(R.id.bottom_layout);
		dialog.setOutsideCancel(true);
		dialog.setAnimations(0, 0);
		dialog.show();
		bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so this screen cannot be left without a choice; every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
	/**
	 * 判断同意协议后是否进入引导页
	 */
	private boolean isVersionChanged() {
		// True on a first launch or when the saved version name differs from the installed one; it
		// is false only when both match and it is not a first launch.
		return !(EventLogger.getSavedVersion(getApplicationContext()).equals(SplashActivity.getVersionName(getApplicationContext())) && !EventLogger.isFirstLaunch(getApplicationContext()));
	}
}
