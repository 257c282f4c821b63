package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.base.define.Constants.ContentType;

/**
 * 离线缓存的查询，结果在调用返回前交给回调
 */
public interface DownloadService {

	/**
	 * 有该类型下载的课程，结果为DownloadItem列表
	 */
	public void queryCourses(ContentType type, ListLoadListener listener, Context context);

	/**
	 * 课程下该类型的小节，结果为DownloadItem列表
	 */
	public void querySections(ContentType type, String courseId, ListLoadListener listener, Context context);

	/**
	 * 课程下已下载完成的小节数，结果列表只有这个数
	 */
	public void queryDownloadedCount(ContentType type, String courseId, ListLoadListener listener,
			Context context);

	/**
	 * 课程下已下载的字节数，结果列表只有这个数
	 */
	public void queryDownloadedSize(ContentType type, String courseId, ListLoadListener listener,
			Context context);
}
