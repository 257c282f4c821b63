/*
 * Callback that receives a loaded map with its response status.
 */
package com.zaldevo.imooc.logic.callback;

import com.zaldevo.imooc.logic.model.ApiResponse;

import java.util.Map;

/**
 * 
 * 抓取hash类型数据
 *
 */
public interface MapLoadListener {
	/**
	 * The raw Map type leaves key and value types unchecked.
	 */
	public void onLoaded(ApiResponse response, Map data);
}
