package com.zaldevo.imooc.logic.callback;

import android.content.Context;

/**
 * AddressAndRecordService的实现：学习记录交给LearningRecordServiceImpl，地址交给AddressServiceImpl
 */
public class AddressAndRecordServiceImpl extends BaseService implements AddressAndRecordService {

	private LearningRecordService recordService = new LearningRecordServiceImpl();
	private AddressService addressService = new AddressServiceImpl();

	@Override
	public void getItemRecord(String courseId, String itemId, ListLoadListener listener, Context context) {
		recordService.getItemRecord(courseId, itemId, listener, context);
	}

	@Override
	public void loadRegionAddress(String countryCode, int province, int city, int area,
			ListLoadListener listener, Context context) {
		addressService.loadRegionAddress(countryCode, province, city, area, listener, context);
	}
}
