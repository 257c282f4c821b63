/*
 * Records file paths in the musicdownstate table and checks whether a given path is already
 * stored, using the shared connection from DatabaseHelper.
 */
package com.jalnorio.taiji.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnorio.taiji.model.ProgressRecord;

public class MusicDownloadDao {

	public static String tableName = "musicdownstate";// 表名

	 public static String idColumn = "_id";// id, 主键自增

	public static String pathColumn = "path";

	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT ," + pathColumn + " VARCHAR)";

	private Context context;

	public MusicDownloadDao(Context context) {
		this.context = context;
	}

	public void insertMusic(ProgressRecord record) {
		// 获取数据库对象
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);

		ContentValues values = new ContentValues();

		// The record's course id is what goes into the path column.
		values.put(pathColumn, record.getCourseId());

		db.insert(tableName, null, values);

	}

	/**
	 * 添加路径
	 * 
	 * @param path
	 */
	public void insertPath(String path) {
		// 获取数据库对象
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);

		ContentValues values = new ContentValues();

		values.put(pathColumn, path);

		db.insert(tableName, null, values);
	}

	/**
	 * True when at least one row has exactly this path; inserts do not check first, so the same
	 * path can be stored more than once.
	 */
	public boolean existsPath(String path) {
		boolean hasPath = false;

		SQLiteDatabase db = DatabaseHelper.getDatabase(context);

		String[] colums = { "path" };

		String whereSql = "path = ?";

		String[] whereArgs = { path };

		Cursor cursor = db.query(tableName, colums, whereSql, whereArgs, null, null, null);

		// One matching row is enough, so the cursor is not read further.
		if (cursor.moveToNext()) {
			hasPath = true;
		}

		cursor.close();

		return hasPath;
	}
}
