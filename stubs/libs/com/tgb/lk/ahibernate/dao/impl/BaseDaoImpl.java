/*
 * Stand-in for com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl (AHibernate), written from this app's callers
 * only; no registry serves the library. Only the members the app calls: the constructor, find, rawQuery,
 * insert, update and execSql.
 *
 * The entity class T comes from the subclass's generic superclass (class MsgDaoImpl extends
 * BaseDaoImpl<Msg>), its table from @Table(name), its columns from its fields (@Column(name), else the
 * field name; static and transient fields are left out) and its key from the @Id field.
 * Field types handled: int, long and String (the types of Msg).
 */
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class BaseDaoImpl<T> {

	private final SQLiteOpenHelper dbHelper;
	private final Class<T> clazz;
	private final String tableName;
	private final List<Field> allFields = new ArrayList<Field>();
	private Field idField;
	private String idColumn;

	public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		this.clazz = resolveEntityClass();
		Table table = clazz.getAnnotation(Table.class);
		this.tableName = table != null ? table.name() : clazz.getSimpleName();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				allFields.add(field);
				if (idField == null && field.isAnnotationPresent(Id.class)) {
					idField = field;
					idColumn = columnName(field);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Class<T> resolveEntityClass() {
		// 只有 MsgDaoImpl extends BaseDaoImpl<Msg>：实体类就是直接父类的类型参数
		ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
		return (Class<T>) type.getActualTypeArguments()[0];
	}

	private static String columnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		if (column != null && column.name() != null && column.name().length() > 0) {
			return column.name();
		}
		return field.getName();
	}

	/** 查询表中所有行 */
	public List<T> find() {
		return rawQuery("SELECT * FROM " + tableName, null);
	}

	/**
	 * 执行 sql（参数依次填入 '?'），把结果的每一行按列名映射成 T。游标会被走完，
	 * 所以交给它的 DELETE/UPDATE 语句也会真正执行（此时返回空列表）。
	 */
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			String[] names = cursor.getColumnNames();
			int[] indexes = new int[allFields.size()];
			for (int i = 0; i < allFields.size(); i++) {
				indexes[i] = indexOf(names, columnName(allFields.get(i)));
			}
			while (cursor.moveToNext()) {
				T entity = newEntity();
				for (int i = 0; i < allFields.size(); i++) {
					if (indexes[i] >= 0) {
						readField(cursor, indexes[i], allFields.get(i), entity);
					}
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 插入一行，返回行号（出错时 -1）；值为 0/null 的 @Id 列不写入，由 SQLite 自增 */
	public long insert(T entity) {
		ContentValues values = new ContentValues();
		for (Field field : allFields) {
			Object value = get(field, entity);
			if (field == idField && isEmptyId(value)) {
				continue;
			}
			put(values, columnName(field), value);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.insert(tableName, null, values);
	}

	/** 按 @Id 列更新一行的其它列 */
	public void update(T entity) {
		ContentValues values = new ContentValues();
		for (Field field : allFields) {
			if (field != idField) {
				put(values, columnName(field), get(field, entity));
			}
		}
		Object id = get(idField, entity);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(tableName, values, idColumn + " = ?", new String[] { String.valueOf(id) });
	}

	/** 执行一条不返回结果的 sql；调用方只传 null 的 selectionArgs */
	public void execSql(String sql, Object[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Here selectionArgs is dropped and the SQL runs exactly as written. AHibernate's execSql
		// passes non-null args on to SQLiteDatabase.execSQL(sql, args) for binding.
		db.execSQL(sql);
	}

	private static int indexOf(String[] names, String column) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(column)) {
				return i;
			}
		}
		return -1;
	}

	private T newEntity() {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + clazz.getName(), e);
		}
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEmptyId(Object value) {
		return value == null || (value instanceof Number && ((Number) value).longValue() == 0);
	}

	private static void put(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else {
			values.put(column, value.toString());
		}
	}

	private static void readField(Cursor cursor, int index, Field field, Object entity) {
		Class<?> type = field.getType();
		boolean isNull = cursor.isNull(index);
		try {
			if (type == int.class) {
				field.setInt(entity, isNull ? 0 : cursor.getInt(index));
			} else if (type == long.class) {
				field.setLong(entity, isNull ? 0L : cursor.getLong(index));
			} else {
				field.set(entity, isNull ? null : cursor.getString(index));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
