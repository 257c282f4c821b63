package com.zaldevo.imooc.logic.callback;

import android.content.Context;

/**
 * 问答Service
 */
public interface QuestionListLoader {

	/**
	 * 课程问题列表，结果为Question列表
	 * @param type 问题类型："myquestion"我的问题
	 * @param keyword 搜索关键字，""为全部
	 */
	public void getQuestionList(String courseId, int page, String type, String keyword,
			ListLoadListener listener, Context context);
}
