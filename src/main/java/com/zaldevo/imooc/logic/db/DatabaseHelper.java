/*
 * Creates the SQLite database "mooc" at version 1 and hands out one shared writable connection.
 * getDatabase opens it on first use, which runs onCreate for a new file. The same handle then
 * serves the provider, NoticeDao and any other caller.
 */
package com.zaldevo.imooc.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldevo.imooc.logic.db.dao.base.NoticeDao;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static SQLiteDatabase database;

	/**
	 * Opens the writable database once and gives every caller the same handle, reopening it
	 * after it was closed.
	 */
	public synchronized static SQLiteDatabase getDatabase(Context context) {
		// Synchronized so that two first callers cannot open two connections. The isOpen check
		// opens a fresh one if the shared handle was closed.
		if (database == null || !database.isOpen()) {
			database = new DatabaseHelper(context).getWritableDatabase();
		}
		return database;
	}

	public DatabaseHelper(Context context) {
		super(context, "mooc", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The DbContract, MoocContract, DownloadContract.CourseTable and NoticeDao statements use
		// create table if not exists, so they leave existing tables untouched.
		db.execSQL(CacheDao.createTableSql);
		db.execSQL(DbContract.Region.CREATE_TABLE_SQL);
		db.execSQL(MoocContract.CardHistory.CREATE_TABLE_SQL);
		db.execSQL(MoocContract.CoursewareRead.CREATE_TABLE_SQL);
		db.execSQL(DownloadContract.CourseTable.CREATE_TABLE_SQL);
		db.execSQL(DownloadTable.CREATE_TABLE_SQL);
		db.execSQL(NoticeDao.createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
