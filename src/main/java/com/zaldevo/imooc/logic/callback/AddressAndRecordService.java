package com.zaldevo.imooc.logic.callback;

import android.content.Context;

/**
 * 
 * 包含了LearningRecordService   AddressService  这两个Service
 *	
 */
public interface AddressAndRecordService {
	
	/**
	 * 
	 * 通过课程id和课件id获取课件学习历史记录
	 * @param courseId 课程id
	 * @param itemId  课件id
	 * @param listener
	 */
	public void getItemRecord(String courseId,String itemId,ListLoadListener listener,Context context);

	/**
	 * 提交意见反馈
	 * @param content 反馈内容
	 * @param contact 联系方式
	 */
	public void submitSuggestion(String content, String contact, ListLoadListener listener, Context context);

	
	/**
	 * 获取地址
	 */
	
	public void loadRegionAddress(String countryCode, int province,
			int city, int area, ListLoadListener listener,Context context);
	
}
