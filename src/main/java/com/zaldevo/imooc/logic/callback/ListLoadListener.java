package com.zaldevo.imooc.logic.callback;

import com.zaldevo.imooc.logic.model.ApiResponse;

import java.util.List;

/**
 * Retrieve a {@link List} asynchronously.
 */
public interface ListLoadListener<T> {

	/**
	 * Receives the response status together with the loaded list.
	 */
	public void onLoaded(ApiResponse response, List<T> data);

}
