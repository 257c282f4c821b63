package com.zaldevo.imooc.logic.callback;

import android.content.Context;

/**
 * 笔记Service
 */
public interface NoteLoader {

	/**
	 * 课程笔记列表，结果为Note列表
	 * @param type 笔记类型："0"全部笔记，"2"我的笔记
	 * @param userId 用户id，为null时取当前登录用户
	 */
	public void loadNotes(String courseId, int page, int pageSize, String type, String userId,
			ListLoadListener listener, Context context);
}
