/*
 * Sends API requests through NetworkHelper after adding the stored user id as uid, and turns the
 * raw result into an ApiResponse plus parsed JSON for a ResultCallback. Transport failures reach
 * the callback with a null JSON object; a null result is only logged, and a body that cannot be
 * parsed shows a failure toast instead of calling back.
 */
package com.jalnorio.taiji.net;

import android.content.Context;
import android.text.TextUtils;

import com.jalnorio.taiji.ui.index.TJMainApplication;
import com.jalnorio.common.util.Logger;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.net.RequestParams;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.config.MoocConstants;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.net.DefaultNetworkListener;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.jalnorio.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestUtil {
	
public static final String TAG = "RequestHandle";
	
	public static void send (final String url, final Map params, final ResultCallback callback) {
		RequestParams requestParams = new RequestParams();
		requestParams.url = url;
		requestParams.values = appendUid(params, TJMainApplication.getInstance());
		
		requestParams.listener = new com.zaldevo.base.net.ResultCallback() {
			@Override
			public void onResult(ApiResult result, String reponse) {
				handleResult(result, reponse, callback);
			}

		};
		
		NetworkHelper.request(requestParams, TJMainApplication.getInstance());
	}

    /**
     * Changes and returns the map passed in, or a new one when it is null. A missing or
     * non-numeric stored user id leaves uid at 0, and an existing uid entry is kept. Also installs
     * a default network listener when none is set.
     */
    public static Map<String, String> appendUid (Map params, Context context) {
    	int uid = 0;
    	try {
    	uid = Integer.parseInt(EventLogger.getValue(MoocConstants.KEY_USER_ID, context).toString());
    	} catch (Exception e) {}
    	
    	if (params == null)
    		params = new HashMap<String, String>();
    	if (!params.keySet().contains("uid")) {
            params.put("uid", uid+"");
    	}
    	if (NetworkHelper.getListener() == null) {
    		NetworkHelper.setListener(new DefaultNetworkListener());
    	}
            
    	return params;
    }
	
    public static void handleResult (ApiResult result, String reponse, ResultCallback callback) {
		ApiResponse apiResponse = new ApiResponse();

		if (result == null) {
			Logger.error(TAG, "解析数据参数MCCommonResult为空，不正常");
			return;
		} else if (result.getResultCode() != ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
			apiResponse = ApiResponse.ofDetailed(result.getMessage(),
					result.getResultCode(), result.getDetail());
				try{
			    callback.onResult(apiResponse, null);
				}catch(Exception e){
					e.printStackTrace();
				}
			return;
		}
		try {
			apiResponse = ApiResponse.fromJson(reponse);

			// An empty response body also counts as failure, with a null JSON object.
			if (apiResponse.getResultCode() != ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS
					|| TextUtils.isEmpty(reponse)) {
				callback.onResult(apiResponse, null);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(MoocApplication.getAppContext(),
					"操作失败！");
			return;
		}

		// The body is parsed a second time into a plain JSONObject; if that fails, the callback is
		// never called.
		try {
			JSONObject obj = new JSONObject(reponse);
			
			callback.onResult(apiResponse, obj);
		} catch (Exception e) {
		}
    }
}
