/*
 * Shows the question list fragment and hands it the course id through getCourseId.
 */
package com.zaldevo.imooc.ui.question;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.mobile.plugin.resource.R;

/**
 * 课程问答：标题栏下放一个问题列表（QuestionListFragment），列表从这里取课程id（extra "courseId"）。
 */
public class MCQuestionMainActivity extends FragmentActivity {

	private String courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the id is already set when fragments restored during that
		// call ask for it.
		courseId = getIntent().getStringExtra("courseId");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_main);
		// Only on a fresh start: after recreation the fragment manager restores the existing list,
		// and adding another would show two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new QuestionListFragment()).commit();
		}
	}

	public String getCourseId() {
		return courseId;
	}
}
