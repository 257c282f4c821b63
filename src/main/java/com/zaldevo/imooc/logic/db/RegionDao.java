/*
 * Maps StudyRecord objects to and from rows of the region table, which is reached through the
 * DbContract.Region content URI. A type column holding country, province, city or district tells
 * the levels apart. Single and bulk inserts build one ContentValues per record with the same
 * column mapping, then pass it to the insert or bulkInsert inherited from BaseDao. Reads go
 * through the ContentResolver and rebuild StudyRecords with the reverse mapping. They return whole
 * lists, lists filtered by type and parent pid, or the first row matching type plus name or
 * subname.
 */
package com.zaldevo.imooc.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldevo.imooc.logic.model.StudyRecord;

import java.util.ArrayList;
import java.util.List;

public class RegionDao extends BaseDao{

    /** 字段 */
    public static String underscoreIdColumn   = "_id";
    /** 字段 */
    public static String idColumn   = "id";
    /** 字段 */
    public static String nameColumn   = "name";
    /** 字段 */
    public static String subnameColumn   = "subname";
    /** 字段 */
    public static String pidColumn   = "pid";
    /** 字段 */
    public static String typeColumn   = "type";

    /** 字段 */
    public static String pinyinColumn   = "pinyin";
    /** 字段 */
    public static String areanoColumn   = "areano";
    /** 字段 */
    public static String odColumn   = "od";

    /**
     * Passes the context to BaseDao. queryAll and the find and query methods later read it through
     * the inherited context field, while loadAll and deleteAll use the Context they are given.
     */
    public RegionDao(Context context)
    {
        super(context);
    }

    /**
    * 插入国家地区记录
     * @param record
     */
    public void insertCountry(StudyRecord record) {
        // A null record is skipped silently, so callers get no sign that nothing was written.
        if (record == null) {
            return;
        }
        // Getter values go into differently named columns: total to id, summary to subname, status
        // to pid, imageUrl to pinyin, id to areano and seq to od. The read methods apply the
        // reverse mapping.
        ContentValues values = new ContentValues();
        values.put(idColumn, record.getTotal());  
        values.put(nameColumn, record.getName());
        values.put(subnameColumn, record.getSummary());
        values.put(pidColumn, record.getStatus());
        // The level comes from the method, not the record. findByTypeAndName and queryByTypeAndPid
        // filter on this exact lowercase text.
        values.put(typeColumn, "country");
        values.put(pinyinColumn, record.getImageUrl());
        values.put(areanoColumn, record.getId());
        values.put(odColumn, record.getSeq());
        insert(DbContract.Region.uri, values);
    }
    
    /**
     * 插入省份地区记录
     * @param record
     */
    public void insertProvince(StudyRecord record) {
        // Same null guard and mapping as insertCountry; only the stored type, province, differs.
        if (record == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(idColumn, record.getTotal());  
        values.put(nameColumn, record.getName());
        values.put(subnameColumn, record.getSummary());
        values.put(pidColumn, record.getStatus());
        values.put(typeColumn, "province");
        values.put(pinyinColumn, record.getImageUrl());
        values.put(areanoColumn, record.getId());
        values.put(odColumn, record.getSeq());
        insert(DbContract.Region.uri, values);
    }
    /**
     * 插入城市地区记录
     * @param record
     */
    public void insertCity(StudyRecord record) {
        // Same null guard and mapping as insertCountry; only the stored type, city, differs.
        if (record == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(idColumn, record.getTotal());
        values.put(nameColumn, record.getName());
        values.put(subnameColumn, record.getSummary());
        values.put(pidColumn, record.getStatus());
        values.put(typeColumn, "city");
        values.put(pinyinColumn, record.getImageUrl());
        values.put(areanoColumn, record.getId());
        values.put(odColumn, record.getSeq());
        insert(DbContract.Region.uri, values);
    }
    
    /**
     * 插入区域地区记录
     * @param record
     */
    public void insertDistrict(StudyRecord record) {
        // Same null guard and mapping as insertCountry; only the stored type, district, differs.
        if (record == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(idColumn, record.getTotal());
        values.put(nameColumn, record.getName());
        values.put(subnameColumn, record.getSummary());
        values.put(pidColumn, record.getStatus());
        values.put(typeColumn, "district");
        values.put(pinyinColumn, record.getImageUrl());
        values.put(areanoColumn, record.getId());
        values.put(odColumn, record.getSeq());
        insert(DbContract.Region.uri, values);
    }

    /**
    * 插入国家地区批量记录
     * @param studyRecordList
     */
    public void insertCountries(List studyRecordList) {
        // The array is sized from the list up front. An empty list sends a zero-length array to
        // bulkInsert, and a null list throws NullPointerException here.
        ContentValues[] list = new ContentValues[studyRecordList.size()];
        for(int i =0;i<studyRecordList.size();i++){
            ContentValues values = new ContentValues();
            // Each element of the raw List is cast here. An element that is not a StudyRecord
            // throws ClassCastException, and a null element throws NullPointerException on the
            // first getter, before anything is written.
            StudyRecord record = (StudyRecord) studyRecordList.get(i);
            values.put(idColumn, record.getTotal());
            values.put(nameColumn, record.getName());
            values.put(subnameColumn, record.getSummary());
            values.put(pidColumn, record.getStatus());
            values.put(typeColumn, "country");
            values.put(pinyinColumn, record.getImageUrl());
            values.put(areanoColumn, record.getId());
            values.put(odColumn, record.getSeq());
            list[i] = values;
        }
        // All rows go to one bulkInsert call, and every row carries type country.
        bulkInsert(DbContract.Region.uri, list);
    }
    
    /**
     * 插入城市地区批量记录
     * @param studyRecordList
     */
    public void insertCities(List studyRecordList) {
        // Identical to insertCountries except that every row is stored with type city.
        ContentValues[] list = new ContentValues[studyRecordList.size()];
        for(int i =0;i<studyRecordList.size();i++){
            ContentValues values = new ContentValues();
            StudyRecord record = (StudyRecord) studyRecordList.get(i);
            values.put(idColumn, record.getTotal());
            values.put(nameColumn, record.getName());
            values.put(subnameColumn, record.getSummary());
            values.put(pidColumn, record.getStatus());
            values.put(typeColumn, "city");
            values.put(pinyinColumn, record.getImageUrl());
            values.put(areanoColumn, record.getId());
            values.put(odColumn, record.getSeq());
            list[i] = values;
        }
        bulkInsert(DbContract.Region.uri, list);
    }
    
    /**
     * 插入区域批量记录
     * @param studyRecordList
     */
    public void insertDistricts(List studyRecordList) {
        // Identical to insertCountries except that every row is stored with type district.
        ContentValues[] list = new ContentValues[studyRecordList.size()];
        for(int i =0;i<studyRecordList.size();i++){
            ContentValues values = new ContentValues();
            StudyRecord record = (StudyRecord) studyRecordList.get(i);
            values.put(idColumn, record.getTotal());
            values.put(nameColumn, record.getName());
            values.put(subnameColumn, record.getSummary());
            values.put(pidColumn, record.getStatus());
            values.put(typeColumn, "district");
            values.put(pinyinColumn, record.getImageUrl());
            values.put(areanoColumn, record.getId());
            values.put(odColumn, record.getSeq());
            list[i] = values;
        }
        bulkInsert(DbContract.Region.uri, list);
    }

    /**
     * 插入省份批量记录
     * @param studyRecordList
     */
    public void insertProvinces(List studyRecordList) {
        // Identical to insertCountries except that every row is stored with type province.
        ContentValues[] list = new ContentValues[studyRecordList.size()];
        for(int i =0;i<studyRecordList.size();i++){
            ContentValues values = new ContentValues();
            StudyRecord record = (StudyRecord) studyRecordList.get(i);
            values.put(idColumn, record.getTotal());
            values.put(nameColumn, record.getName());
            values.put(subnameColumn, record.getSummary());
            values.put(pidColumn, record.getStatus());
            values.put(typeColumn, "province");
            values.put(pinyinColumn, record.getImageUrl());
            values.put(areanoColumn, record.getId());
            values.put(odColumn, record.getSeq());
            list[i] = values;
        }
        bulkInsert(DbContract.Region.uri, list);
    }
    
    /**
     * 获取全部地域信息记录
     * @param ctx
     * @return List<StudyRecord>
     */
    public List<StudyRecord> loadAll(Context ctx) {
        // A null projection asks for every column, which are then found by name with
        // getColumnIndex. This method uses the Context argument rather than the one given to the
        // constructor.
        Cursor cursor = ctx.getContentResolver().query(DbContract.Region.uri, null, null, null, null);
        List<StudyRecord> list = new ArrayList<StudyRecord>();
        // moveToFirst handles the empty case. The loop then positions the cursor by index, so a
        // three-row result is read at positions 0, 1 and 2.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                StudyRecord oc = new StudyRecord();
                cursor.moveToPosition(i);
                oc.setTotal(cursor.getInt(cursor.getColumnIndex(idColumn)));
                oc.setName(cursor.getString(cursor.getColumnIndex(nameColumn)));
                oc.setSummary(cursor.getString(cursor.getColumnIndex(subnameColumn)));
                oc.setStatus(cursor.getInt(cursor.getColumnIndex(pidColumn)));
                // The type column (country, province, city or district) comes back in the
                // createTime field.
                oc.setCreateTime(cursor.getString(cursor.getColumnIndex(typeColumn)));
                oc.setImageUrl(cursor.getString(cursor.getColumnIndex(pinyinColumn)));
                oc.setId(cursor.getInt(cursor.getColumnIndex(areanoColumn)));
                oc.setSeq(cursor.getInt(cursor.getColumnIndex(odColumn)));
                list.add(oc);
            }
        }
        cursor.close();
        return list;
    }
    
    
    /**
     * 删除所有记录
     * @param ctx
     */
    public void deleteAll(Context ctx) {
        // A null selection and null arguments remove every row behind the region URI, whatever its
        // type.
        ctx.getContentResolver().delete(DbContract.Region.uri, null, null);
    }

    
    
    /**
     * Unlike loadAll, this reads only the DbContract.Region.projection columns and looks each up
     * with getColumnIndexOrThrow. A column missing from the projection raises
     * IllegalArgumentException, which the catch turns into a stack trace and a list holding the
     * rows read so far.
     */
    public List<StudyRecord> queryAll() {
        List<StudyRecord> list = new ArrayList<StudyRecord>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DbContract.Region.uri, DbContract.Region.projection, null, null, null);
            // The cursor starts before the first row, so an empty result leaves the list empty
            // without a separate check.
            while (cursor.moveToNext()) {
                StudyRecord oc = new StudyRecord();
                oc.setTotal(cursor.getInt(cursor.getColumnIndexOrThrow(idColumn)));
                oc.setName(cursor.getString(cursor.getColumnIndexOrThrow(nameColumn)));
                oc.setSummary(cursor.getString(cursor.getColumnIndexOrThrow(subnameColumn)));
                oc.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(pidColumn)));
                oc.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow(typeColumn)));
                oc.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(pinyinColumn)));
                oc.setId(cursor.getInt(cursor.getColumnIndexOrThrow(areanoColumn)));
                oc.setSeq(cursor.getInt(cursor.getColumnIndexOrThrow(odColumn)));
                list.add(oc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }
    
    
    /**
     * Returns the first row whose type and name both match exactly, or null when nothing matches
     * or any exception is thrown. Later matching rows are ignored.
     */
    public StudyRecord findByTypeAndName(String type, String name) {
        StudyRecord oc = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DbContract.Region.uri, DbContract.Region.projection, 
                    "type=? and name=?", new String[] {type, name}, null);
            cursor.moveToFirst();
            if (cursor!=null && cursor.getCount() > 0) {
                oc = new StudyRecord();
                oc.setTotal(cursor.getInt(cursor.getColumnIndexOrThrow(idColumn)));
                oc.setName(cursor.getString(cursor.getColumnIndexOrThrow(nameColumn)));
                oc.setSummary(cursor.getString(cursor.getColumnIndexOrThrow(subnameColumn)));
                oc.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(pidColumn)));
                oc.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow(typeColumn)));
                oc.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(pinyinColumn)));
                oc.setId(cursor.getInt(cursor.getColumnIndexOrThrow(areanoColumn)));
                oc.setSeq(cursor.getInt(cursor.getColumnIndexOrThrow(odColumn)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return oc;
    }
    
    
    
    /**
     * Works like findByTypeAndName but matches subname, which the insert methods fill from
     * getSummary. For example, type province with a given summary returns that row with the
     * summary restored.
     */
    public StudyRecord findByTypeAndSubname(String type, String subname) {
        StudyRecord oc = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DbContract.Region.uri, DbContract.Region.projection, 
                    "type=? and subname=?", new String[] {type, subname}, null);
            cursor.moveToFirst();
            if (cursor!=null && cursor.getCount() > 0) {
                oc = new StudyRecord();
                oc.setTotal(cursor.getInt(cursor.getColumnIndexOrThrow(idColumn)));
                oc.setName(cursor.getString(cursor.getColumnIndexOrThrow(nameColumn)));
                oc.setSummary(cursor.getString(cursor.getColumnIndexOrThrow(subnameColumn)));
                oc.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(pidColumn)));
                oc.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow(typeColumn)));
                oc.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(pinyinColumn)));
                oc.setId(cursor.getInt(cursor.getColumnIndexOrThrow(areanoColumn)));
                oc.setSeq(cursor.getInt(cursor.getColumnIndexOrThrow(odColumn)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return oc;
    }
    
    
    
    /**
     * Lists every row of one level whose pid equals the given value; pid was filled from getStatus
     * at insert time.
     */
    public List<StudyRecord> queryByTypeAndPid(String type, Integer pid) {
        List<StudyRecord> list = new ArrayList<StudyRecord>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DbContract.Region.uri, DbContract.Region.projection, 
                    "type=? and pid=?", new String[] {type, pid.toString()}, null);
            while (cursor.moveToNext()) {
                StudyRecord oc = new StudyRecord();
                oc.setTotal(cursor.getInt(cursor.getColumnIndexOrThrow(idColumn)));
                oc.setName(cursor.getString(cursor.getColumnIndexOrThrow(nameColumn)));
                oc.setSummary(cursor.getString(cursor.getColumnIndexOrThrow(subnameColumn)));
                oc.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(pidColumn)));
                oc.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow(typeColumn)));
                oc.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(pinyinColumn)));
                oc.setId(cursor.getInt(cursor.getColumnIndexOrThrow(areanoColumn)));
                oc.setSeq(cursor.getInt(cursor.getColumnIndexOrThrow(odColumn)));
                list.add(oc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }
}
