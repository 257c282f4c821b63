/*
 * Defines the provider authority and the base Uri from which every table Uri in DbContract,
 * MoocContract and DownloadContract is built, plus the region table's name, columns and create
 * statement. CourseTable and SectionTable here only repeat the Uris from DownloadContract, so
 * either class addresses the same provider table.
 */
package com.zaldevo.imooc.logic.db;

import android.net.Uri;

/**
 * MoocContentProvider提供的表：content://AUTHORITY/表名
 */
public final class DbContract {

	public static final String AUTHORITY = "com.jalnorio.taiji.mooc";
	public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * 地区
	 */
	public static final class Region {
		public static final String TABLE = "region";
		public static final Uri uri = Uri.withAppendedPath(BASE_URI, TABLE);
		public static final String[] projection = { RegionDao.underscoreIdColumn, RegionDao.idColumn,
				RegionDao.nameColumn, RegionDao.subnameColumn, RegionDao.pidColumn, RegionDao.typeColumn,
				RegionDao.pinyinColumn, RegionDao.areanoColumn, RegionDao.odColumn };
		public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE
				+ " (_id INTEGER primary key autoincrement, id INTEGER, name TEXT, subname TEXT, pid INTEGER,"
				+ " type TEXT, pinyin TEXT, areano INTEGER, od INTEGER)";
	}

	/**
	 * 下载的课程
	 */
	public static final class CourseTable {
		public static final Uri CONTENT_URI = DownloadContract.CourseTable.CONTENT_URI;
	}

	/**
	 * 下载的小节
	 */
	public static final class SectionTable {
		public static final Uri CONTENT_URI = DownloadContract.SectionTable.CONTENT_URI;
	}
}
