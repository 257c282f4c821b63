/*
 * Stores file transfer records as rows of the file_up_down table and keeps TaskManager in step
 * with them. Each FileInfo maps to one row keyed by the autoincrement _id, and insert stores the
 * new id back on the object. After that, insert, update and queryAll register the object with
 * TaskManager, and delete removes it. All access goes through the shared DownloadDbHelper obtained
 * for the given database name. Every method catches its own exceptions, so failures show up as
 * false, an empty list or zero rather than as thrown errors.
 */
package com.jalnorio.common.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnorio.common.cloud.TaskManager;
import com.jalnorio.common.download.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileDownloadDao {
    
    public static final String TABLE_NAME = "file_up_down";
    
    public static final String COLUMN_ID = "_id";
    
    public static final String COLUMN_FILE_ID = "file_id";
    
    public static final String COLUMN_FILE_NAME = "file_name";
    
    public static final String COLUMN_FILE_SIZE = "file_size";
    
    public static final String COLUMN_COVER_PATH = "cover_path";
    
    public static final String COLUMN_FILE_PATH = "file_path";
    
    public static final String COLUMN_FILE_TITLE = "file_title";
    
    public static final String COLUMN_FILE_DESC = "file_desc";
    
    public static final String COLUMN_FILE_CLASSIFY = "file_classify";
    
    public static final String COLUMN_FILE_TAGS = "file_tags";
    
    public static final String COLUMN_STATE= "state";
    
    public static final String COLUMN_HASH= "hash";
    
    public static final String COLUMN_OP_SIZE = "op_size";
    
    /**
     * Only DownloadDbHelper.onCreate runs this, and IF NOT EXISTS makes it harmless when the table
     * is already there. Changing the columns here does not alter an existing database, because
     * onCreate runs only when the database file is first created.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
        + TABLE_NAME + " ("
        + "  " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
        + " ,"
        + COLUMN_FILE_ID + " text" + ", "
        + COLUMN_FILE_NAME + " text" + ", "
        + COLUMN_FILE_SIZE + " integer" + ", "
        + COLUMN_COVER_PATH + " text" + ", "
        + COLUMN_FILE_PATH + " text" + ", "
        + COLUMN_FILE_TITLE + " text" + ", "
        + COLUMN_FILE_DESC + " text" + ", "
        + COLUMN_FILE_CLASSIFY + " text" + ", "
        + COLUMN_FILE_TAGS + " text" + ", "
        + COLUMN_STATE + " integer" + ", "
        + COLUMN_OP_SIZE + " integer" + ", "
        + COLUMN_HASH + " text" + " )";
    
    /**
     * Lists every column name. queryAll does not use it: it runs select * and reads each column by
     * name through getColumnIndex.
     */
    public static final String[] COLUMNS =  new String[]{
        COLUMN_ID, 
        COLUMN_FILE_ID, 
        COLUMN_FILE_NAME,
        COLUMN_FILE_SIZE, 
        COLUMN_COVER_PATH, 
        COLUMN_FILE_PATH, 
        COLUMN_FILE_TITLE,
        COLUMN_FILE_DESC,
        COLUMN_FILE_CLASSIFY,
        COLUMN_FILE_TAGS,
        COLUMN_STATE,
        COLUMN_HASH,
        COLUMN_OP_SIZE
    };

    /**
     * Set from DownloadDbHelper.getInstance at construction and then kept, so this DAO stays on
     * that helper even if a later getInstance call with another name replaces the shared one.
     */
    private DownloadDbHelper dbHelper = null;
    
    public FileDownloadDao(Context context, String dbName){
        this.dbHelper = DownloadDbHelper.getInstance(context, dbName);
    }

    /**
     * Returns false when the insert or the TaskManager call throws, and the database is closed in
     * every case. _id is left to SQLite and op_size is not written, so a new row starts with
     * op_size NULL.
     */
    public synchronized boolean insert(FileInfo fileInfo) {
        SQLiteDatabase db = null;
        boolean result = true;
        try {
            // 打开数据库，可读可写
            db = dbHelper.getWritableDatabase();
            
            ContentValues values = new ContentValues();
            values.put(FileDownloadDao.COLUMN_FILE_ID, fileInfo.getFileId());
            values.put(FileDownloadDao.COLUMN_COVER_PATH, fileInfo.getCoverPath());
            values.put(FileDownloadDao.COLUMN_FILE_PATH, fileInfo.getFilePath());
            values.put(FileDownloadDao.COLUMN_FILE_NAME, fileInfo.getFileName());
            values.put(FileDownloadDao.COLUMN_FILE_TITLE, fileInfo.getFileTitle());
            values.put(FileDownloadDao.COLUMN_FILE_DESC, fileInfo.getFileDesc());
            values.put(FileDownloadDao.COLUMN_FILE_CLASSIFY, fileInfo.getFileClassify());
            values.put(FileDownloadDao.COLUMN_FILE_TAGS, fileInfo.getFileTags());
            values.put(FileDownloadDao.COLUMN_FILE_SIZE, fileInfo.getFileSize());
            values.put(FileDownloadDao.COLUMN_STATE, fileInfo.getState());
            values.put(FileDownloadDao.COLUMN_HASH, fileInfo.getHash());
            // insertOrThrow raises on a failed insert instead of returning -1, so the catch block
            // is what turns a failure into false.
            long newRowId = db.insertOrThrow(FileDownloadDao.TABLE_NAME,
                null, values);
            // The row id is set before addTask, so the object handed to TaskManager already
            // carries the id that getTaskId turns into its task key.
            fileInfo.setId(newRowId);
            TaskManager.addTask(fileInfo);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (db != null){
                db.close();
            }
        }
        return result;
    }

    /**
     * Rewrites every stored column of the row whose _id equals fileInfo.getId(), then registers
     * the object with TaskManager again. If no row has that id, for example an object with id 0
     * that was never inserted, nothing is updated but addTask still runs. Exceptions are printed
     * and dropped.
     */
    public synchronized void update(FileInfo fileInfo) {
        try {
            // 打开数据库，可读可写
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            
            ContentValues values = new ContentValues();
            values.put(FileDownloadDao.COLUMN_FILE_ID, fileInfo.getFileId());
            values.put(FileDownloadDao.COLUMN_COVER_PATH, fileInfo.getCoverPath());
            values.put(FileDownloadDao.COLUMN_FILE_NAME, fileInfo.getFileName());
            values.put(FileDownloadDao.COLUMN_FILE_TITLE, fileInfo.getFileTitle());
            values.put(FileDownloadDao.COLUMN_FILE_DESC, fileInfo.getFileDesc());
            values.put(FileDownloadDao.COLUMN_FILE_CLASSIFY, fileInfo.getFileClassify());
            values.put(FileDownloadDao.COLUMN_FILE_TAGS, fileInfo.getFileTags());
            values.put(FileDownloadDao.COLUMN_FILE_SIZE, fileInfo.getFileSize());
            values.put(FileDownloadDao.COLUMN_STATE, fileInfo.getState());
            values.put(FileDownloadDao.COLUMN_FILE_PATH, fileInfo.getFilePath());
            values.put(FileDownloadDao.COLUMN_HASH, fileInfo.getHash());
            values.put(FileDownloadDao.COLUMN_OP_SIZE, fileInfo.getOpSize());
            db.update(FileDownloadDao.TABLE_NAME, values, FileDownloadDao.COLUMN_ID + " = " + fileInfo.getId(), null);
            TaskManager.addTask(fileInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row matching fileInfo.getId() and removes the object from TaskManager. A failure
     * in either step is printed and otherwise ignored.
     */
    public synchronized void delete(FileInfo fileInfo) {
        try {
            // 打开数据库，可读可写
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(FileDownloadDao.TABLE_NAME, FileDownloadDao.COLUMN_ID + " = " + fileInfo.getId(), null);
            TaskManager.removeTask(fileInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row into a new FileInfo, derives its progress and registers each object with
     * TaskManager, so calling this also refills the task registry from the table. An exception
     * partway through returns the rows read so far, and a failed query returns an empty list.
     */
    public synchronized List<FileInfo> queryAll() {
        List<FileInfo> result = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            // 打开数据库
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(
                    "select * from " + FileDownloadDao.TABLE_NAME, null);
            while (cursor.moveToNext()) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setCoverPath(cursor.getString(cursor.getColumnIndex(FileDownloadDao.COLUMN_COVER_PATH)));
                fileInfo.setFilePath(cursor.getString(cursor.getColumnIndex(FileDownloadDao.COLUMN_FILE_PATH)));
                fileInfo.setFileId(cursor.getString(cursor.getColumnIndex(FileDownloadDao.COLUMN_FILE_ID)));
                fileInfo.setFileName(cursor.getString(cursor.getColumnIndex(FileDownloadDao.COLUMN_FILE_NAME)));
                fileInfo.setId(cursor.getLong(cursor.getColumnIndex(FileDownloadDao.COLUMN_ID)));
                fileInfo.setFileTitle(cursor.getString(cursor.getColumnIndex(FileDownloadDao.COLUMN_FILE_TITLE)));
                fileInfo.setFileDesc(cursor.getString(cursor.getColumnIndex(FileDownloadDao.COLUMN_FILE_DESC)));
                fileInfo.setFileClassify(cursor.getString(cursor.getColumnIndex(FileDownloadDao.COLUMN_FILE_CLASSIFY)));
                fileInfo.setFileTags(cursor.getString(cursor.getColumnIndex(FileDownloadDao.COLUMN_FILE_TAGS)));
                fileInfo.setState(cursor.getInt(cursor.getColumnIndex(FileDownloadDao.COLUMN_STATE)));
                fileInfo.setFileSize(cursor.getLong(cursor.getColumnIndex(FileDownloadDao.COLUMN_FILE_SIZE)));
                fileInfo.setHash(cursor.getString(cursor.getColumnIndex(FileDownloadDao.COLUMN_HASH)));
                fileInfo.setOpSize(cursor.getLong(cursor.getColumnIndex(FileDownloadDao.COLUMN_OP_SIZE)));
                // Progress is a whole percentage. An op_size of 512 with a file_size of 2048 gives
                // 512*100/2048 = 25. An op_size of 3000 with 2048 is capped at 100. A zero or
                // negative op_size or file_size gives 0. The multiplication is done in long before
                // the division.
                int prog = fileInfo.getOpSize() > 0 && fileInfo.getFileSize() > 0 ? fileInfo.getOpSize() > fileInfo.getFileSize() ? 100 : (int)(fileInfo.getOpSize()*100/fileInfo.getFileSize()) : 0;
                fileInfo.setProgress(prog);
                result.add(fileInfo);
                
                TaskManager.addTask(fileInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
    
    /**
     * Counts rows with count(_id) and returns 0 when the query fails or yields no row.
     */
    public int count(){
        int result = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("select count(" + FileDownloadDao.COLUMN_ID +") from "+TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
    
    /**
     * Clears the whole table in one statement. TaskManager is not touched, and any exception is
     * caught by an empty handler.
     */
    public void deleteAll(){
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from " + FileDownloadDao.TABLE_NAME);
        } catch (Exception e) {
        } finally {
            if (db != null){
                db.close();
            }
        }
    }
    
}
