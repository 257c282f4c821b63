package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.base.define.Constants.ContentType;

/**
 * 离线缓存的小节
 */
public interface ContentLoader {

	/**
	 * 课程下该类型的下载小节，结果为小节列表
	 */
	public void loadSections(ContentType type, String courseId, ListLoadListener listener, Context context);
}
