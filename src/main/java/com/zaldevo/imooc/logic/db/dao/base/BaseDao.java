package com.zaldevo.imooc.logic.db.dao.base;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Conditions are passed as a Map of String to String, so callers must convert non-string values to
 * text. Single-row methods return boolean, while batch and condition methods return an int.
 * deleteById returns nothing, while deleteByKey accepts any Serializable key and returns a
 * boolean. save covers both insert and update, and delete stays separate.
 */
public interface BaseDao<T> {

    /**
     * 添加一条数据
     *
     * @param values 要插入的值
     */
    public int insert(ContentValues values);

    /**
     * 根据条件更新数据
     *
     * @param args 条件
     * @param values 新的值
     */
	public int updateWhere(Map<String, String> args, ContentValues values);

    /**
     * 更新数据库中的数据
     *
     * @param model
     */
    public boolean update(T model);
    
    /**
	 * 根据条件删除数据
	 * @param args
	 */
	public int deleteWhere(Map<String, String> args);

    /**
     * 删除数据库中的数据
     *
     * @param model
     * @return 返回是否删除成功
     */
    public boolean delete(T model);

    /**
     * 保存或更新，删除使用delete，不倾向与保存或更新一体
     *
     * @param model
     * @return 操作成功与否
     */
    public boolean save(T model);

    /**
     * 查询所有的对象
     */
    public List<T> queryAll();

    /**
     * 根据排序和条件查询对象列表
     *
     * @param sortOrder
     * @param args
     */
    public List<T> queryList(String sortOrder, Map<String, String> args);

    /**
     * 根据条件查询出一个对象
     *
     * @param args
     * @return 返回查询到的一个对象
     */
    public T queryFirst(Map<String, String> args);

    /**
     * 根据排序和条件查询出一个对象
     *
     * @param order
     * @param args
     * @return 返回查询到的一个对象
     */
    public T queryOne(String order, Map<String, String> args);

    /**
     * 根据条件查询出符合条件的所有对象
     *
     * @param args
     * @return 返回查询到的对象列表
     */
    public List<T> queryWhere(Map<String, String> args);

	/**
	 * query the count 
	 * @return count
	 */
	public int count();
    
	/**
	 * 多条插入
	 * @param model
	 */
	public int insertAll(List<T> model);		
	/**
	 * 根据主键删除
	 * @param key
	 */
	public void deleteById(String key);	
	/**
	 * 根据主键删除
	 * @param key
	 */
	public boolean deleteByKey(Serializable key);	
	/**
	 * 多条删除，集合里面应该放该Dao对应的T对象
	 * @param model
	 */
	public int deleteAll(List<T> model);
	/**
	 * 多条更新
	 * @param model
	 */
	public int updateAll(List<T> model);
}
