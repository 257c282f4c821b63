/*
 * Loads region address data by building a request to the registry's region URL with the site code
 * and the province, city and area ids. The request goes to NetworkHelper, and the method returns
 * at once. When the response arrives, the callback hands it to the inherited parseResult, which
 * maps it onto UserModel and reports to the listener.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.jalnorio.common.util.Logger;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.net.RequestParams;
import com.zaldevo.base.net.ResultCallback;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.model.UserModel;
import com.zaldevo.imooc.logic.utils.SiteConfig;
import com.zaldevo.imooc.logic.util.UrlRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取地址
 */

public class AddressServiceImpl extends BaseService implements AddressService {

	@Override
	public void loadRegionAddress(String countryCode, int province,
			int city, int area, final ListLoadListener listener,final Context context) {
		RequestParams params = new RequestParams();
		params.url = UrlRegistry.getInstance().regionUrl;
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.siteCode", SiteConfig.SITE_CODE);
		paramsMap.put("country_id", "1");
		// Ids are sent as decimal strings, so province 11 becomes "11".
		paramsMap.put("prov_id", province+"");
		paramsMap.put("city_id", city+"");
		paramsMap.put("area_id", area+"");
		Logger.debug("MCBaseService"," prov_id:" + province + " city_id:"+city+" area_id:"+area);
		params.values = paramsMap;
		params.values = buildParams(paramsMap,context);
		params.listener = new ResultCallback() {
			
			@Override
			public void onResult(ApiResult result, String responeData) {
				Logger.info("MCBaseService", "getPersonAddress responeData:" + responeData);
				// The listener is told of the outcome only here, inside the network callback, not
				// when loadRegionAddress returns.
				parseResult(result, responeData, UserModel.class,listener);
			}
		};
		NetworkHelper.request(params,context);
	}

}
