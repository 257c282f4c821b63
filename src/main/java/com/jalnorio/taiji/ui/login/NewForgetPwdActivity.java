/*
 * Shows the forgot-password page, whose only actions are a back button that finishes the activity
 * and a call button that opens the phone dialer. The dialer number is read from the text in
 * tv_tel. Resume and pause are reported to ActivityTracker so this screen is tracked like the
 * others.
 */
package com.jalnorio.taiji.ui.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.imooc.logic.callback.LoginService;
import com.zaldevo.imooc.ui.base.BaseActivity;

/**
 * 忘记密码页面
 *
 */
public class NewForgetPwdActivity extends BaseActivity implements OnClickListener {

	private TextView telText;
	private Button callButton;
	private LoginService loginService;
	private EditText editText;
	private ImageView imageView;
	private Context context;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;
			case R.id.btn_call:
				// 电话号码从第6个字符开始
				String number = telText.getText().toString().substring(5);

				// The displayed text must be at least five characters long, or substring throws.
				// For example, "Tel: 12345" yields "12345", and ACTION_DIAL opens the dialer
				// prefilled with "tel:12345" without placing the call.
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ number));

				call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(call);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);

		telText = (TextView)findViewById(R.id.tv_tel);
		callButton = (Button)findViewById(R.id.btn_call);
		callButton.setOnClickListener(this);
		// onClick branches on the view id, so the back view and the call button can share this one
		// listener.
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}
}
