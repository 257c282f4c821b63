/*
 * Adapts the DataLoader interface to ContentLoaderImpl, so load reads the same download-table
 * sections and answers synchronously with success.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.base.define.Constants.ContentType;

/**
 * 从下载表读取离线缓存的小节
 */
public class SectionDataLoader extends ContentLoaderImpl implements DataLoader {

	@Override
	public void load(ContentType type, String courseId, ListLoadListener listener, Context context) {
		loadSections(type, courseId, listener, context);
	}
}
