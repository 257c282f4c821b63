/*
 * Maps CourseInfo objects onto rows of the record table, whose columns differ from the CourseInfo
 * fields: name goes to title, course code to desc, cover URL to videopath, description to
 * classify, and so on. Updates and deletes find rows by the videopath column, while findById uses
 * the autoincrement id. Reads fill back only id, name, course code, cover URL and status. Writes
 * and queryAll print and swallow exceptions; count and findById let them propagate.
 */
package com.jalnorio.taiji.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnorio.taiji.model.CourseInfo;
import com.zaldevo.base.format.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {

	public static String tableName = "record";// 表名

	public static String idColumn = "_id";// id, 主键自增

	public static String titleColumn = "title";// title

	public static String descColumn = "desc";// desc

	public static String videoPathColumn = "videopath";// video path

	public static String classifyColumn = "classify";// classify

	public static String tagsColumn = "tags";// tags

	public static String sizeColumn = "size";// size

	public static String recordTimeColumn = "recordTime";// record Time

	public static String durationColumn = "duration";// duration

	public static String uploadedColumn = "uploaded";// uploaded

	/**
	 * Every column except the id and uploaded is text; uploaded holds the integer status.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT ," + titleColumn + "  VARCHAR,"
			+ descColumn + " VARCHAR, " + videoPathColumn + " VARCHAR," + classifyColumn + " VARCHAR," + tagsColumn + " VARCHAR," + sizeColumn + " VARCHAR," + recordTimeColumn
			+ " VARCHAR," + durationColumn + " VARCHAR, " + uploadedColumn + " INTEGER)";

	/**
	 * Column list for queryAll and findById; they look columns up by name, so this order does not
	 * affect them.
	 */
	public static String[] allColumns = new String[] { idColumn, titleColumn, descColumn, videoPathColumn, classifyColumn, tagsColumn, sizeColumn, recordTimeColumn,
			durationColumn, uploadedColumn };

	private Context context;

	public RecordDao(Context context) {
		this.context = context;
	}

	/**
	 * Adds a new row without checking for one with the same cover URL, so repeated inserts make
	 * duplicate rows.
	 */
	public void insert(CourseInfo record) {
		try {
			// 获取数据库对象
			SQLiteDatabase db = DatabaseHelper.getDatabase(context);

			ContentValues values = new ContentValues();

			values.put(titleColumn, record.getName());
			values.put(descColumn, record.getCourseCode());
			values.put(videoPathColumn, record.getCoverUrl());
			values.put(classifyColumn, record.getDescription());
			values.put(sizeColumn, record.getSortOrder());
			// The tags column gets the fixed value taiji on insert; update leaves it as it was.
			values.put(tagsColumn, "taiji");
			// Creation time is stored as a formatted string, which queryAll sorts on.
			values.put(recordTimeColumn, DateUtil.formatDefault(record.getCreateTime()));
			values.put(durationColumn, record.getCategory());
			values.put(uploadedColumn, record.getStatus());

			db.insert(tableName, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void update(CourseInfo record) {
		try {
			// 获取数据库对象
			SQLiteDatabase db = DatabaseHelper.getDatabase(context);

			ContentValues values = new ContentValues();

			values.put(titleColumn, record.getName());
			values.put(descColumn, record.getCourseCode());
			values.put(videoPathColumn, record.getCoverUrl());
			values.put(classifyColumn, record.getDescription());
			values.put(sizeColumn, record.getSortOrder());
			values.put(recordTimeColumn, DateUtil.formatDefault(record.getCreateTime()));
			values.put(durationColumn, record.getCategory());
			values.put(uploadedColumn, record.getStatus());

			// Every row whose videopath equals the cover URL is overwritten; if none match,
			// nothing is inserted and no error is raised.
			db.update(tableName, values, videoPathColumn + " = ?", new String[] { record.getCoverUrl() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public List<CourseInfo> queryAll() {
		List<CourseInfo> list = new ArrayList<CourseInfo>();

		CourseInfo temp = null;

		Cursor cursor = null;

		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase(context);
			// Sorted by the stored time string compared as text, ascending.
			cursor = db.query(tableName, allColumns, null, null, null, null, recordTimeColumn);
			while (cursor.moveToNext()) {
				temp = new CourseInfo();
                // The row id is put into sort order, not the stored size value.
                temp.setSortOrder(cursor.getInt(cursor.getColumnIndex(idColumn)));
				temp.setName(cursor.getString(cursor.getColumnIndex(titleColumn)));
				temp.setCourseCode(cursor.getString(cursor.getColumnIndex(descColumn)));
				temp.setCoverUrl(cursor.getString(cursor.getColumnIndex(videoPathColumn)));
				temp.setStatus(cursor.getInt(cursor.getColumnIndex(uploadedColumn)));
				list.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public int count() {
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);

		String sql = "select count(*) from  " + tableName;

		Cursor cursor = db.rawQuery(sql, null);

		// count(*) always yields exactly one row, so no check on moveToFirst is needed before
		// getInt(0).
		cursor.moveToFirst();

		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	/**
	 * Returns null when no row has the given id.
	 */
	public CourseInfo findById(int id) {
		CourseInfo record = null;
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);

		String selection = idColumn + " = ?";

		String[] args = { String.valueOf(id) };

		Cursor cursor = db.query(tableName, allColumns, selection, args, null, null, null);
		if (cursor.moveToFirst()) {
			record = new CourseInfo();
			record.setSortOrder(cursor.getInt(cursor.getColumnIndex(idColumn)));
			record.setName(cursor.getString(cursor.getColumnIndex(titleColumn)));
			record.setCourseCode(cursor.getString(cursor.getColumnIndex(descColumn)));
			record.setCoverUrl(cursor.getString(cursor.getColumnIndex(videoPathColumn)));
			record.setStatus(cursor.getInt(cursor.getColumnIndex(uploadedColumn)));
		}
		cursor.close();

		return record;
	}

	/**
	 * One delete per path; an empty list deletes nothing, and since there is no transaction, a
	 * failure midway keeps the deletions already done.
	 */
	public void deleteByPaths(List<String> list) {
		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase(context);
			int len = list.size();
			for (int i = 0; i < len; i++) {

				db.delete(tableName, videoPathColumn + " = ?", new String[] { list.get(i) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
