/*
 * Hosts one reply fragment for a theme and offers a handler that the fragment can use to scroll an
 * opened reply box into view.
 */
package com.zaldevo.imooc.ui.themeforum;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.app.plugin.res.R;

/**
 * 主题讨论：一个主题（extras "courseId"、"themeId"）的全部回帖，可点赞、评论。返回键先收起回复框。
 */
public class ThemeForumInfoActivity extends FragmentActivity {

	private ThemeForumReplyFragment replyFragment;

	/**
	 * what 0：回复框刚打开（obj 为回复框），把它滚到屏幕上可见的位置。
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				View box = (View) msg.obj;
				// The rectangle is in the box's own coordinates and covers its whole size, so the
				// parent views scroll until the entire box is visible where they can.
				box.requestRectangleOnScreen(new Rect(0, 0, box.getWidth(), box.getHeight()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themeforum_info);
		replyFragment = new ThemeForumReplyFragment("0", getIntent().getStringExtra("themeId"),
				getIntent().getStringExtra("courseId"), true, getString(R.string.forum_reply_empty));
		// replace is used, not add, so the container holds only this fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, replyFragment).commit();
	}

	@Override
	public void onBackPressed() {
		// A true result means the fragment used up the back press. Only otherwise does back leave
		// the activity.
		if (!replyFragment.hideReplyBox()) {
			super.onBackPressed();
		}
	}

	public Handler getHandler() {
		return handler;
	}
}
