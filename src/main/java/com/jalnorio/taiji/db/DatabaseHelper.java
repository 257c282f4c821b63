/*
 * Opens one SQLite database named taiji at version 1 and creates the record, music download and
 * music play state tables on first open. Callers share one helper through getInstance and one
 * writable connection through getDatabase.
 */
package com.jalnorio.taiji.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private static SQLiteDatabase database;

	/**
	 * Synchronized so concurrent first callers open only one connection; later calls return the
	 * cached handle.
	 */
	public synchronized static SQLiteDatabase getDatabase(Context context) {
		if (database == null) {
			database = getInstance(context).getWritableDatabase();
		}
		return database;
	}

	/**
	 * Double-checked locking keeps one helper per process, built from the context of the first
	 * call.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	public DatabaseHelper(Context context) {
		super(context, "taiji", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(RecordDao.CREATE_TABLE_SQL);
		db.execSQL(MusicDownloadDao.CREATE_TABLE_SQL);
		db.execSQL(MusicPlayStateDao.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void clearRecords(Context context) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(RecordDao.tableName, null, null);
	}
}
