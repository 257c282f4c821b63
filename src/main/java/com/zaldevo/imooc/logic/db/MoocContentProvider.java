/*
 * Serves the app's SQLite tables through one ContentProvider. Each Uri is matched to a table name,
 * the call runs on the shared connection from DatabaseHelper, and every write then notifies
 * observers of that Uri so that cursors returned by query refresh. Only exact table paths match,
 * so a Uri with an id appended, such as the one insert returns, is rejected by getTable.
 */
package com.zaldevo.imooc.logic.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * 应用数据库"mooc"的ContentProvider，表见DbContract、MoocContract、DownloadContract
 */
public class MoocContentProvider extends ContentProvider {

	/**
	 * A table's position in this array is its UriMatcher code, and getTable indexes straight back
	 * into it. The notice table is not listed, so the provider cannot reach it.
	 */
	private static final String[] TABLES = { DbContract.Region.TABLE, MoocContract.CardHistory.TABLE,
			MoocContract.CoursewareRead.TABLE, DownloadContract.CourseTable.TABLE,
			DownloadContract.SectionTable.TABLE };

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		for (int i = 0; i < TABLES.length; i++) {
			matcher.addURI(DbContract.AUTHORITY, TABLES[i], i);
		}
	}

	/**
	 * 应用启动时打开数据库，建好各表
	 */
	public static void init() {
		DatabaseHelper.getDatabase(MoocApplication.getAppContext());
	}

	private SQLiteDatabase getDatabase() {
		return DatabaseHelper.getDatabase(getContext());
	}

	private String getTable(Uri uri) {
		int match = matcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		return TABLES[match];
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/" + getTable(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = getDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null,
				sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// CONFLICT_REPLACE removes any row that clashes on a unique column, such as
		// download_course.courseId, before inserting.
		long id = getDatabase().insertWithOnConflict(getTable(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = getTable(uri);
		SQLiteDatabase db = getDatabase();
		// All rows go in one transaction. If an insert throws, setTransactionSuccessful is skipped
		// and endTransaction rolls everything back. Observers get a single notification
		// afterwards, and the return value is the array length.
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(uri);
		return values.length;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = getDatabase().update(getTable(uri), values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = getDatabase().delete(getTable(uri), selection, selectionArgs);
		notifyChange(uri);
		return count;
	}
}
