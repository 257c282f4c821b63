/*
 * Caches a course's notices in the notice table, writing directly on the shared DatabaseHelper
 * connection rather than through the provider.
 */
package com.zaldevo.imooc.logic.db.dao.base;

import android.database.sqlite.SQLiteDatabase;

import com.zaldevo.imooc.logic.db.DatabaseHelper;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.List;

/**
 * 课程通知的本地缓存
 */
public class NoticeDao {

	public static String createTableSql = "create table if not exists notice (_id INTEGER primary key autoincrement,"
			+ " id text, courseId text, title text, authorName text, publishTime text, topFlag text, content text,"
			+ " viewCount INTEGER)";

	/**
	 * 用最新的第一页通知替换该课程缓存的通知
	 */
	public void saveNotices(List<MCNotice> notices, String courseId) {
		SQLiteDatabase db = DatabaseHelper.getDatabase(MoocApplication.getAppContext());
		// The delete and the inserts share one transaction. If any insert throws, the delete is
		// rolled back too and the old notices remain. An empty list simply clears the course's
		// rows.
		db.beginTransaction();
		try {
			db.execSQL("delete from notice where courseId = ?", new Object[] { courseId });
			for (MCNotice notice : notices) {
				// Each row stores the courseId argument, not a value taken from the notice.
				db.execSQL("insert into notice(id, courseId, title, authorName, publishTime, topFlag, content, viewCount)"
						+ " values (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { notice.getId(), courseId, notice.getTitle(),
						notice.getAuthorName(), notice.getPublishTime(), notice.getTopFlag(), notice.getContent(),
						notice.getViewCount() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
