package com.zaldevo.imooc.logic.callback;

import com.zaldevo.imooc.logic.model.ApiResponse;

import java.util.List;

/**
 * Retrieve a {@link List} asynchronously.
 */
public interface ListLoadListener<T> {

	/**
	 * Receives the response status in code together with the loaded list.
	 */
	public void onLoaded(ApiResponse code, List<T> data);

}
