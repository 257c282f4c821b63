/*
 * Gives each thread its own writable SQLite connection, opened through DatabaseHelper and kept in
 * a thread-local until closeDatabase clears it. For a transaction, a thread calls
 * markTransactional before its first getDatabase, since the transaction is begun only when the
 * connection is first opened. It then calls setTransactionSuccessful, endTransaction and
 * closeDatabase, which also resets the flag.
 */
package com.zaldevo.imooc.logic.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

public class DatabaseManager {
	private static final String TAG = "MCDBManager";

	/**
	 * 使用ThreadLocal保证每个线程使用自己的连接
	 */
	private static ThreadLocal<SQLiteDatabase> threadDb = new ThreadLocal<SQLiteDatabase>();
	/**
	 * 分别记录每个线程有没开启事务，默认不开启.
	 */
	private static ThreadLocal<Boolean> transactionFlag = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return defaultTransactionFlag();
		}

		protected Boolean defaultTransactionFlag() {
			return false;
		}
	};

	private DatabaseManager() {

	}

	public static SQLiteDatabase getDatabase() {
		Log.i(TAG, "Thread:" + Thread.currentThread().getName());
		try {
			if (threadDb.get() == null) {
				SQLiteDatabase db = null;
				db = new DatabaseHelper(MoocApplication.getAppContext())
						.getWritableDatabase();
				if (transactionFlag.get()) {
					db.beginTransaction();
				}
				threadDb.set(db);
			}
		} catch (Exception e) {
			// If opening fails, the trace is printed, nothing is stored and null is returned, so
			// the next call tries to open again.
			e.printStackTrace();
		}
		return threadDb.get();
	}

	public static void markTransactional() {
		transactionFlag.set(true);
	}

	public static void setTransactionSuccessful() {
		if (null != threadDb.get()) {
			threadDb.get().setTransactionSuccessful();
		}
	}

	public static void endTransaction() {

		if (null != threadDb.get()) {
			threadDb.get().endTransaction();
		}
	}

	public static void closeDatabase() {

		// 关闭连接，没有初始化db时只清除线程变量
		if (null != threadDb.get()) {
			threadDb.get().close();
		}
		threadDb.remove();
		transactionFlag.remove();

	}
}
