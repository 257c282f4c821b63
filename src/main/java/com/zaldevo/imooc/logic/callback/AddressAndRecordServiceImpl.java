/*
 * Implements AddressAndRecordService as a facade. Learning-record lookups and region address
 * loading are forwarded unchanged to their own service objects. Suggestion submission builds its
 * own request through the inherited post.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.imooc.logic.util.UrlRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * AddressAndRecordService的实现：学习记录交给LearningRecordServiceImpl，地址交给AddressServiceImpl，意见反馈直接提交
 */
public class AddressAndRecordServiceImpl extends BaseService implements AddressAndRecordService {

	private LearningRecordService recordService = new LearningRecordServiceImpl();
	private AddressService addressService = new AddressServiceImpl();

	@Override
	public void getItemRecord(String courseId, String itemId, ListLoadListener listener, Context context) {
		recordService.getItemRecord(courseId, itemId, listener, context);
	}

	@Override
	public void submitSuggestion(String content, String contact, ListLoadListener listener, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("contact", contact);
		// Passing a null model class makes BaseService deliver only the parsed response, with an
		// empty list, whatever the server answers.
		post(UrlRegistry.getInstance().suggestUrl, params, null, listener, context);
	}

	@Override
	public void loadRegionAddress(String countryCode, int province, int city, int area,
			ListLoadListener listener, Context context) {
		addressService.loadRegionAddress(countryCode, province, city, area, listener, context);
	}
}
