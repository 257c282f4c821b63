package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.base.define.Constants.ContentType;

/**
 * 
 * 
 * 学习历史记录service
 * 
 */
public interface LearningRecordService {
	/**
	 * 
	 * 通过课程id和课件id获取课件学习历史记录
	 * 
	 * @param courseId
	 *            课程id
	 * @param itemId
	 *            课件id
	 * @param listener
	 */
	public void getItemRecord(String courseId, String itemId,
			ListLoadListener listener, Context context);

	/**
	 * 提交学习时长到服务器
	 * 
	 * @param courseId
	 * 
	 * @param itemId
	 * 
	 * @param studyTime
	 *            学习时长
	 * @param videoTime
	 *            资源总时长
	 * 
	 * @param type
	 */
	public void submitStudyTime(String courseId, String itemId,
			String studyTime, String videoTime, ContentType type,
			ListLoadListener listener, Context context);

	/**
	 * 获取课程信息
	 * 
	 * @param courseId
	 * @param listener
	 */
	public void getCourseStatus(String courseId, ListLoadListener listener,
			Context context);

	/**
	 * Sends the records in the local log file to the log server. Deletes the file once the server
	 * reports success. Does nothing when there are no records.
	 */
	public void uploadLocalLogs(Context context);
}
