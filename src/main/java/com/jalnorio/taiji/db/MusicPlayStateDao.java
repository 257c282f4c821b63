/*
 * Stores path and state pairs in the musicplaystate table and answers whether any row carries a
 * given state, using the shared DatabaseHelper connection.
 */
package com.jalnorio.taiji.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnorio.taiji.model.KeyValue;

public class MusicPlayStateDao {

	public static String tableName = "musicplaystate";// 表名

	 public static String idColumn = "_id";// id, 主键自增

	public static String stateColumn = "state";
	
	public static String pathColumn = "path";
	
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT ," + stateColumn +
			" VARCHAR, " + pathColumn + " VARCHAR)";

	private Context context;

	public MusicPlayStateDao(Context context) {
		this.context = context;
	}

	public void insert(KeyValue record) {
		// 获取数据库对象
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);

		ContentValues values = new ContentValues();

		// The KeyValue value becomes the state and its key the path.
		values.put(stateColumn, record.getValue());
		values.put(pathColumn, record.getKey());

		db.insert(tableName, null, values);

	}

	/**
	 * Matches on state alone, whatever the path; true as soon as one row has the exact state
	 * string.
	 */
	public boolean hasState(String state) {
		boolean hasState = false;

		SQLiteDatabase db = DatabaseHelper.getDatabase(context);

		String[] colums = { "state" };

		String whereSql = "state = ?";

		String[] whereArgs = { state };

		Cursor cursor = db.query(tableName, colums, whereSql, whereArgs, null, null, null);

		if (cursor.moveToNext()) {
			hasState = true;
		}

		cursor.close();

		return hasState;
	}
}
