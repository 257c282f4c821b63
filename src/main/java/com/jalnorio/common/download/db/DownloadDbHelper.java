/*
 * Opens the SQLite database that holds the file_up_down table and keeps one shared helper for the
 * whole process. getInstance hands this helper out by database name and swaps in a new one when a
 * different name is asked for. onCreate builds the table from FileDownloadDao's schema the first
 * time the database file is created.
 */
package com.jalnorio.common.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DownloadDbHelper extends SQLiteOpenHelper {
    
    private static final String TAG = DownloadDbHelper.class.getName();
    
    //数据库文件版本  
    private static int DATABASE_VERSION = 1; 
    
    private static DownloadDbHelper instance = null;
    
    private DownloadDbHelper(Context context, String name){  
        super(context, name, null, DATABASE_VERSION);
    }  
    
    /**
     * 根据数据库名称获取DbHelper实例
     * 如果dbName为空，则使用默认的common
     * @param context
     * @param dbName
     * @return
     */
    public static DownloadDbHelper getInstance(Context context, String dbName){
        // An empty or null name maps to "common". Only one helper is kept: asking for "common" and
        // then for "photos" replaces the shared helper, while callers that already hold the first
        // helper keep using it.
        if(instance == null){
            if(TextUtils.isEmpty(dbName)){
                instance = new DownloadDbHelper(context, "common");
            } else {
                instance = new DownloadDbHelper(context, dbName);
            }
        } else {
            String name = TextUtils.isEmpty(dbName) ? "common" : dbName;
            if(!TextUtils.isEmpty(instance.getDatabaseName()) && !instance.getDatabaseName().equals(name)){
                instance = new DownloadDbHelper(context, name);
            }
        }
        return instance;
    }

    
    /**
     * 该函数是在第一次创建数据库时执行  
     */
    @Override  
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(FileDownloadDao.CREATE_TABLE_SQL);
    }  
    
    /**
     * 更新数据库  
     */
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }  
    
}
