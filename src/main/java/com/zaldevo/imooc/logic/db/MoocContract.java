/*
 * Defines the card-history and courseware-read tables, which share one layout of row id, courseId
 * and itemId. Their provider Uris are built from DbContract.BASE_URI.
 */
package com.zaldevo.imooc.logic.db;

import android.net.Uri;

/**
 * 用户学习痕迹的表，注销时清空
 */
public final class MoocContract {

	/**
	 * 卡片历史记录
	 */
	public static final class CardHistory {
		public static final String TABLE = "card_history";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(DbContract.BASE_URI, TABLE);
		/**
		 * There is no unique constraint, so inserting the same course and item again adds a
		 * duplicate row even with CONFLICT_REPLACE.
		 */
		public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE
				+ " (_id INTEGER primary key autoincrement, courseId TEXT, itemId TEXT)";
	}

	/**
	 * 课件阅读记录
	 */
	public static final class CoursewareRead {
		public static final String TABLE = "courseware_read";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(DbContract.BASE_URI, TABLE);
		public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE
				+ " (_id INTEGER primary key autoincrement, courseId TEXT, itemId TEXT)";
	}
}
