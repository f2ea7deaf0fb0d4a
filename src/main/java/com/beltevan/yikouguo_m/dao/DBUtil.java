/*
 * Thin static wrappers over an ahibernate BaseDaoImpl for reading all rows, running raw queries,
 * updating, inserting and executing SQL. The Context parameter of each method is never read, so
 * callers may pass any value.
 */
package com.beltevan.yikouguo_m.dao;

import android.content.Context;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class DBUtil {

	/**
	 * 获得所有数据表list
	 */
	public static <T> List<T> getlist(Context mContext, BaseDaoImpl<T> dataDao) {
		// Returns all rows of the DAO's table. The result is an empty list when the table has no
		// rows.
		List<T> rows = dataDao.find();
		if (rows.size() <= 0) {
		}
		return rows;
	}

	/**
	 * 自定义sql查询语句
	 */
	public static <T> List<T> getlist_sql(Context mContext,
			BaseDaoImpl<T> dataDao, String sql, String selectionArgs[]) {
		List<T> rows = dataDao.rawQuery(sql, selectionArgs);
		return rows;
	}

	/**
	 * 保存一行数据
	 */
	public static <T> void savedata(Context mContext, BaseDaoImpl dataDao,
			T row) {
		// Calls update, so the row changes an existing record and is not inserted.
		dataDao.update(row);
	}

	/**
	 * 插入一行数据
	 */
	public static <T> long insertdata(Context mContext, BaseDaoImpl<T> dataDao,
			T row) {
		int id = (int) dataDao.insert(row);
		return id;
	}

	/**
	 * 删除多行数据
	 */
	public static void clearData(Context mContext, BaseDaoImpl dataDao,
			String sql) {
		// Passes null as the bind arguments, so the SQL string must contain no "?" placeholders.
		dataDao.execSql(sql, null);
	}

}
