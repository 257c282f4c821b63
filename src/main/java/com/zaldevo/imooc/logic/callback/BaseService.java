/*
 * Base for the request services. post sends a string map through NetworkHelper and routes the
 * reply into parseResult. parseResult builds an ApiResponse, turns the body's data into models
 * with parseList, and hands both to the listener; the list it passes is never null.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.jalnorio.common.util.Logger;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.model.BaseModel;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.net.RequestParams;
import com.zaldevo.base.net.ResultCallback;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.net.DefaultNetworkListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service基类：组装请求参数，把服务器返回的数据解析成模型列表交给回调
 */
public class BaseService {

	private static final String TAG = "MCBaseService";

	/**
	 * 返回请求参数；第一次请求前装上默认的请求配置
	 */
	protected Map<String, String> buildParams(Map<String, String> params, Context context) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// The default network listener is installed only when none is set, so a listener
		// registered earlier is kept.
		if (NetworkHelper.getListener() == null) {
			NetworkHelper.setListener(new DefaultNetworkListener());
		}
		return params;
	}

	/**
	 * 发送请求，返回结果按modelClass解析后交给回调
	 */
	protected void post(String url, Map<String, String> paramsMap, final Class<?> modelClass,
			final ListLoadListener listener, Context context) {
		RequestParams params = new RequestParams();
		params.url = url;
		params.values = buildParams(paramsMap, context);
		params.listener = new ResultCallback() {

			@Override
			public void onResult(ApiResult result, String responeData) {
				parseResult(result, responeData, modelClass, listener);
			}
		};
		NetworkHelper.request(params, context);
	}

	/**
	 * 解析返回结果：成功时把data中的每一项用modelClass转换成模型
	 */
	protected void parseResult(ApiResult result, String data, Class<?> modelClass, ListLoadListener listener) {
		// With no listener the reply is dropped without being parsed.
		if (listener == null) {
			return;
		}
		ApiResponse response;
		List list = new ArrayList();
		if (result.getResultCode() != ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
			response = ApiResponse.ofDetailed(result.getMessage(), result.getResultCode(), result.getDetail());
		} else {
			response = ApiResponse.fromJson(data);
			// Models are built only when the body's own result code is also success; a server-side
			// error or a null modelClass gives an empty list.
			if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS && modelClass != null) {
				list = parseList(data, modelClass);
			}
		}
		listener.onLoaded(response, list);
	}

	/**
	 * 把返回的data（数组或单个对象）转换成模型列表
	 */
	private List parseList(String data, Class<?> modelClass) {
		List list = new ArrayList();
		try {
			JSONObject root = new JSONObject(data);
			Object items = root.opt("data");
			JSONArray array = new JSONArray();
			// A single object under data is wrapped into a one-item array; a missing or non-object
			// value leaves the array, and so the list, empty.
			if (items instanceof JSONArray) {
				array = (JSONArray) items;
			} else if (items instanceof JSONObject) {
				array.put(items);
			}
			for (int i = 0; i < array.length(); i++) {
				// modelClass must be a BaseModel subclass with a no-argument constructor; items
				// whose convert returns null are skipped.
				BaseModel model = ((BaseModel) modelClass.newInstance()).convert(array.get(i));
				if (model != null) {
					list.add(model);
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop, but the models already added are still returned.
			Logger.error(TAG, "parse " + modelClass.getSimpleName() + " failed: " + e);
		}
		return list;
	}
}
