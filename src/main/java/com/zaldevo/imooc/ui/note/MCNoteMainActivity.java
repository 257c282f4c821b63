/*
 * Hosts a ViewPager whose pages come from NotePagerAdapter, built with the support fragment
 * manager and the course id read from the intent.
 */
package com.zaldevo.imooc.ui.note;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.mooc.plugin.res.R;

/**
 * 课程笔记：标题栏下左右翻页的全部笔记和我的笔记（NotePagerAdapter），课程id取自 extra "courseId"。
 */
public class MCNoteMainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_main);
		((ViewPager) findViewById(R.id.vp_notes)).setAdapter(new NotePagerAdapter(getSupportFragmentManager(),
				getIntent().getStringExtra("courseId")));
	}
}
