package com.zaldevo.imooc.logic.db2;

import android.content.Context;

/**
 * 打开与com.zaldevo.imooc.logic.db.DatabaseHelper相同的数据库"mooc"，供DatabaseManager按线程使用
 */
public class DatabaseHelper extends com.zaldevo.imooc.logic.db.DatabaseHelper {

	public DatabaseHelper(Context context) {
		super(context);
	}
}
