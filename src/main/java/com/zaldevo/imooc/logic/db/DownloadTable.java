/*
 * Holds the name and CREATE TABLE statement of download_section, whose rows store a section's
 * course, chapter and section order, file name, file and downloaded sizes, and download URL. IF
 * NOT EXISTS lets the statement run again without error.
 */
package com.zaldevo.imooc.logic.db;

/**
 * 每次创建一个Table的时候，请注意将依赖于该表的字段的修改
 *
 */
public class DownloadTable {

    public static final String EMPTY ="";
    /** 下载小节表 */
    public static final String TABLE_NAME = "download_section";
    // 创建子表SQL
    public static final String CREATE_TABLE_SQL = " CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ( _id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "courseId VARCHAR , "
            + "courseName VARCHAR , "
            + "courseImageUrl VARCHAR , "
            + "chapter_seq INTEGER DEFAULT 0, "
            + "section_seq INTEGER , "
            + "sectionId VARCHAR , "
            + "sectionName VARCHAR , "
            + "filename VARCHAR , "
            + "fileSize LONG , "
            + "downloadSize LONG , "
            + "downloadUrl VARCHAR, "
            + "type VARCHAR,"
            + "resourceSection VARCHAR)";
}
