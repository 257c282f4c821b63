/*
 * Hosts MusicFragment in fl_music under a title bar whose back button finishes the activity. The
 * activity is pushed onto ActivityStackManager in onCreate and removed in onDestroy, so the
 * manager holds it only while it exists.
 */
package com.jalnorio.taiji.ui.more;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.fragment.MusicFragment;
import com.jalnorio.taiji.ui.index.ActivityStackManager;

/**
 * 更多音乐：从练习页的“加载音乐”打开，列出服务器上的音乐供下载（MusicFragment）。
 */
public class MoremusicActivity extends FragmentActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_music);
		ActivityStackManager.getInstance().push(this);
		((TextView) findViewById(R.id.title_label)).setText(R.string.more_music_title);
		findViewById(R.id.back).setOnClickListener(this);
		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// the existing one, and adding again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_music, new MusicFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here finishes.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeActivity(this);
	}
}
