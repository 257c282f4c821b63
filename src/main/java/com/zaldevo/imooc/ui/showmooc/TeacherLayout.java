/*
 * Inflates the teacher item layout into this linear layout, so callers can build one such view per
 * teacher from code.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.zaldevo.mooc.R;

/**
 * 课程详情里的一位老师：头像 teacher_pic、姓名 teacher_name、简介 teacher_info 和底部分割线 bottom_line
 */
public class TeacherLayout extends LinearLayout {

	public TeacherLayout(Context context) {
		super(context);
		View.inflate(context, R.layout.teacher_item_layout, this);
	}
}
