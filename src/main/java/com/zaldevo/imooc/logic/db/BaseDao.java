/*
 * Base for data-access classes that go through the ContentResolver of the Context given at
 * construction. insert returns the provider's new-row Uri and bulkInsert returns its count.
 */
package com.zaldevo.imooc.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * 通过ContentProvider读写数据的Dao基类
 */
public class BaseDao {

	protected Context context;

	public BaseDao(Context context) {
		this.context = context;
	}

	protected Uri insert(Uri uri, ContentValues values) {
		return context.getContentResolver().insert(uri, values);
	}

	protected int bulkInsert(Uri uri, ContentValues[] values) {
		return context.getContentResolver().bulkInsert(uri, values);
	}
}
