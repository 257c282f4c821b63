package com.jalnorio.taiji.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;

/**
 * 我的消息：推送给本用户的消息。推送服务没有送来消息时显示"暂无消息"。
 */
public class MessageActivity extends TaijiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		((TextView) findViewById(R.id.title_label)).setText(R.string.more_message);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
