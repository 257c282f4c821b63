/*
 * Edits a nickname: the screen shows the value passed in the extra "oldNickName", checks the
 * entered text on submit, and returns it to the caller with result code 4 under the extra
 * "newNickName".
 */
package com.jalnorio.taiji.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.jalnorio.common.util.ToastUtil;

public class SettingNickNameActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 提交
	 */
	private TextView submitText;
	/**
	 * 标题
	 */
	private TextView titleLabel;
	/**
	 * 输入昵称的内容
	 */
	private EditText nicknameEdit;

	/**
	 * 返回
	 */
	private ImageView backImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_nickname);
		initViews();
		// initViews must run first so that nicknameEdit is bound before setText.
		nicknameEdit.setText(getIntent().getStringExtra("oldNickName"));

	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(this);
		submitText = (TextView) findViewById(R.id.edit);
		submitText.setVisibility(View.VISIBLE);
		submitText.setText("提交");
		submitText.setOnClickListener(this);
		titleLabel = (TextView) findViewById(R.id.title_label);
		titleLabel.setText("昵称修改");
		nicknameEdit = (EditText) findViewById(R.id.nickname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.edit: {
				String newNickName = nicknameEdit.getText().toString();
				// Both checks use the trimmed text, but the untrimmed text is returned: "  ab  "
				// passes with a length of 2 and is sent back with its spaces. A trimmed length of
				// 13 is rejected as too long.
				if (newNickName.trim().equals("")) {
					ToastUtil.show(getApplicationContext(), "昵称不能为空");
					return;
				} else if (newNickName.trim().length() > 12) {
					ToastUtil.show(getApplicationContext(), "昵称太长了");
					return;
				}
				Intent resultIntent = new Intent();
				resultIntent.putExtra("newNickName", newNickName);
				// This is the only path that sets a result; pressing back finishes without one.
				setResult(4, resultIntent);
				finish();
			}
				break;
			default:
				//点击无效
				ToastUtil.show(getApplicationContext(), "点击无效！！");
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ActivityTracker is told of each resume and pause after the superclass call.
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

}
