/*
 * Describes the two download tables: one row per downloaded course, and one row per downloadable
 * section, read back through SectionTable.toSection. Both Uris sit under DbContract.BASE_URI, and
 * MoocContentProvider serves them by table name.
 */
package com.zaldevo.imooc.logic.db;

import android.database.Cursor;
import android.net.Uri;

import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.CourseSection;
import com.zaldevo.imooc.logic.util.DownloadUtils;

/**
 * 下载的课程和小节的表
 */
public final class DownloadContract {

	/**
	 * 下载的课程，每门课程一行
	 */
	public static final class CourseTable {
		public static final String TABLE = "download_course";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(DbContract.BASE_URI, TABLE);
		public static final String COURSE_ID = "courseId";
		public static final String COURSE_NAME = "courseName";
		public static final String COURSE_IMAGE_URL = "courseImageUrl";
		/**
		 * courseId is unique and the provider inserts with CONFLICT_REPLACE, so saving a course
		 * that is already present replaces its row instead of adding a second one.
		 */
		public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE
				+ " (_id INTEGER primary key autoincrement, courseId TEXT unique, courseName TEXT, courseImageUrl TEXT)";
	}

	/**
	 * 下载的小节（视频或三分屏课件），表结构见DownloadTable
	 */
	public static final class SectionTable {
		public static final String TABLE = DownloadTable.TABLE_NAME;
		public static final Uri CONTENT_URI = Uri.withAppendedPath(DbContract.BASE_URI, TABLE);
		public static final String COURSE_ID = "courseId";
		public static final String COURSE_NAME = "courseName";
		public static final String COURSE_IMAGE_URL = "courseImageUrl";
		public static final String CHAPTER_SEQ = "chapter_seq";
		public static final String SECTION_SEQ = "section_seq";
		public static final String SECTION_ID = "sectionId";
		public static final String SECTION_NAME = "sectionName";
		public static final String FILENAME = "filename";
		public static final String FILE_SIZE = "fileSize";
		public static final String DOWNLOAD_SIZE = "downloadSize";
		public static final String DOWNLOAD_URL = "downloadUrl";
		public static final String TYPE = "type";
		/** 下载项的id：视频为小节id，三分屏课件为小节id + "SFP" */
		public static final String ID = "resourceSection";

		/**
		 * 当前行转换成CourseSection；本地文件名为id加原文件名的扩展名
		 */
		public static CourseSection toSection(Cursor cursor) {
			CourseSection section = new CourseSection();
			// Every lookup uses getColumnIndexOrThrow. A cursor whose projection omits any of
			// these columns therefore fails with IllegalArgumentException instead of reading a
			// wrong index.
			section.setId(cursor.getString(cursor.getColumnIndexOrThrow(ID)));
			section.setSectionId(cursor.getString(cursor.getColumnIndexOrThrow(SECTION_ID)));
			section.setName(cursor.getString(cursor.getColumnIndexOrThrow(SECTION_NAME)));
			section.setCourseId(cursor.getString(cursor.getColumnIndexOrThrow(COURSE_ID)));
			section.setChapterSeq(cursor.getInt(cursor.getColumnIndexOrThrow(CHAPTER_SEQ)));
			section.setSectionSeq(cursor.getInt(cursor.getColumnIndexOrThrow(SECTION_SEQ)));
			section.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_URL)));
			section.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(FILENAME)));
			section.type = ContentType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
			section.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(FILE_SIZE));
			section.setDownloaded(cursor.getLong(cursor.getColumnIndexOrThrow(DOWNLOAD_SIZE)));
			// The local name keeps the id and takes the extension of the remote file name: id
			// "12SFP" with filename "intro.mp4" gives "12SFP.mp4", which then goes to
			// DownloadUtils.resolveFilePath. A filename without a dot makes lastIndexOf return -1,
			// and substring then throws.
			section.localPath = DownloadUtils.resolveFilePath(section.getId()
					+ section.getFileName().substring(section.getFileName().lastIndexOf('.')));
			return section;
		}
	}
}
