/*
 * Creates the local SQLite database with one t_msg table. Its key idInt auto-increments, and
 * msgState and createTime default to 0 when an insert omits them.
 */
package com.beltevan.yikouguo_m.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：缓存消息的表 t_msg（列与 Msg 的字段同名）。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "yikouguo_m.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes this a no-op if the table is already present.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_msg ("
				+ "idInt INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id TEXT, "
				+ "uid TEXT, "
				+ "title TEXT, "
				+ "msg TEXT, "
				+ "msgState INTEGER NOT NULL DEFAULT 0, "
				+ "createTime INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有版本 1
	}
}
