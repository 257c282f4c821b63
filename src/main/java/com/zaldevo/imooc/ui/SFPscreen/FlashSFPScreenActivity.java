/*
 * Opens Flash courseware with its own layout and two height ratios, 9/16 for the video and 3/4 for
 * the slides, which are put in before the base onCreate reads them.
 */
package com.zaldevo.imooc.ui.SFPscreen;

import android.os.Bundle;

import cn.course.plugin.app.R;

/**
 * Flash 三分屏课件：课件没有幻灯片缩略图，只有视频和幻灯片
 */
public class FlashSFPScreenActivity extends BaseSfpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLayoutId(R.layout.sfp_flash_layout);
		ratios.put(R.id.fm_video_screen, 9 * 1.0 / 16);
		ratios.put(R.id.fm_video_ppt, 3 * 1.0 / 4);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
	}
}
