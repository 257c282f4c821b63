/*
 * Stores JSON strings in the cachelist table keyed by a unique URL string, and reads them back.
 * Both methods use the database returned by DatabaseHelper.getDatabase for the application
 * context.
 */
package com.zaldevo.imooc.logic.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

public class CacheDao {
	
	public static String createTableSql = "create table if not exists cachelist (id INTEGER primary key autoincrement, curl text unique, json text)";
	
	public void saveCache(String cacheUrl, String jsonStr) {
	    
		try {
		    SQLiteDatabase db = DatabaseHelper.getDatabase(MoocApplication.getAppContext());
		    // Because curl is unique, replace into swaps out any existing row for the URL rather
		    // than adding a second one. String.valueOf turns a null URL into the key "null".
		    db.execSQL("replace into cachelist(curl, json) values (?, ?)", new Object[] {String.valueOf(cacheUrl), jsonStr});
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getCache(String cacheUrl) {
	    Cursor cursor = null;
		String json = null;
		try {
            cursor = DatabaseHelper.getDatabase(MoocApplication.getAppContext())
                    .rawQuery("select json from cachelist where curl = ?", new String[] {String.valueOf(cacheUrl)});
			if(cursor.moveToFirst()){
				json = cursor.getString(cursor.getColumnIndex("json"));
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}finally {
		    if (cursor != null) cursor.close();
		}
		// Null here means no row matched or a SQLException was caught.
		return json;
	}
	
}
