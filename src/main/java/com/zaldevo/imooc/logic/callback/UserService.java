/*
 * Sends the account requests. Login and register share clientParams for the device and site
 * fields, add their own credentials, and post with UserInfo as the model. The nickname and message
 * calls post small maps directly. saveUserPhoto is the only multipart path: it builds
 * RequestParams by hand, goes through NetworkHelper.uploadRequest, and uses userCallback to parse
 * the reply as UserInfo the same way post would.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.net.RequestParams;
import com.zaldevo.base.net.ResultCallback;
import com.zaldevo.base.types.ClientTypes.AppType;
import com.zaldevo.base.types.ClientTypes.PlatformType;
import com.zaldevo.base.types.ClientTypes.ServiceType;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.util.UrlRegistry;
import com.zaldevo.imooc.logic.utils.SiteConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户Service：登录、注册、修改昵称和头像，结果为UserInfo；我的消息
 */
public class UserService extends BaseService {

	private Map<String, String> clientParams(ServiceType serviceType, String clientId, PlatformType platformType,
			AppType appType, String screenInfo) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// String.valueOf writes each enum's toString text, and the text "null" for a null
		// argument, so a missing type is sent as that word rather than left out.
		paramsMap.put("params.serviceType", String.valueOf(serviceType));
		paramsMap.put("params.clientId", clientId);
		paramsMap.put("params.platformType", String.valueOf(platformType));
		paramsMap.put("params.appType", String.valueOf(appType));
		paramsMap.put("params.screenInfo", screenInfo);
		// Login and register are the only user calls that carry the site code.
		paramsMap.put("params.siteCode", SiteConfig.SITE_CODE);
		return paramsMap;
	}

	/**
	 * 登录
	 */
	public void login(String userName, String password, ServiceType serviceType, String clientId,
			PlatformType platformType, AppType appType, String screenInfo, ListLoadListener listener,
			Context context) {
		Map<String, String> paramsMap = clientParams(serviceType, clientId, platformType, appType, screenInfo);
		paramsMap.put("params.loginId", userName);
		// Credentials are added on top of the client fields, in a fresh map for each call.
		paramsMap.put("params.password", password);
		post(UrlRegistry.getInstance().loginUrl, paramsMap, UserInfo.class, listener, context);
	}

	/**
	 * 注册
	 */
	public void register(String email, String password, String nickName, ServiceType serviceType,
			String clientId, PlatformType platformType, AppType appType, String screenInfo,
			ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = clientParams(serviceType, clientId, platformType, appType, screenInfo);
		paramsMap.put("params.email", email);
		paramsMap.put("params.password", password);
		paramsMap.put("params.nickName", nickName);
		post(UrlRegistry.getInstance().registerUrl, paramsMap, UserInfo.class, listener, context);
	}

	/**
	 * 修改昵称
	 */
	public void saveUserBasicInfo(String nickName, ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.nickName", nickName);
		post(UrlRegistry.getInstance().saveUserBasicInfoUrl, paramsMap, UserInfo.class, listener, context);
	}

	/**
	 * 我的消息，结果为MCNotice列表（标题、内容、发送时间）
	 */
	public void loadMessages(int page, ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.page", String.valueOf(page));
		// Only the page is sent; no page size is set here.
		post(UrlRegistry.getInstance().messagesUrl, paramsMap, MCNotice.class, listener, context);
	}

	/**
	 * 上传头像
	 */
	public void saveUserPhoto(String filePath, ListLoadListener listener, Context context) {
		RequestParams params = new RequestParams();
		params.url = UrlRegistry.getInstance().saveUserPhotoUrl;
		// With a null map, buildParams starts an empty one, so the upload carries no params.*
		// fields; it still installs the default network listener if none is set.
		params.values = buildParams(null, context);
		params.nameValuePairs = new ArrayList<NameValuePair>();
		// The photo goes in as a name-value pair holding the local file path under "photo";
		// turning that path into file content is left to uploadRequest.
		params.nameValuePairs.add(new BasicNameValuePair("photo", filePath));
		params.listener = userCallback(listener);
		NetworkHelper.uploadRequest(params, context);
	}

	private ResultCallback userCallback(final ListLoadListener listener) {
		return new ResultCallback() {

			@Override
			public void onResult(ApiResult result, String responeData) {
				parseResult(result, responeData, UserInfo.class, listener);
			}
		};
	}
}
