/*
 * Declares one asynchronous call that loads region address data into a ListLoadListener.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

/**
 * 获取地址
 * 
 */

public interface AddressService {

	public void loadRegionAddress(String countryCode, int province,
			int city, int area, ListLoadListener listener,Context context);

}
