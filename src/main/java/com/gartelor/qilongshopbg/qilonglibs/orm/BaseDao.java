/*
 * Maps an entity class to a SQLite table by reflection. The constructor reads T from the
 * subclass's generic superclass and collects its instance fields. Every call first creates the
 * table if needed, then reads or writes rows through QApplication's shared database, with String
 * fields as TEXT columns and all others as INTEGER.
 */
package com.gartelor.qilongshopbg.qilonglibs.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartelor.qilongshopbg.qilonglibs.core.QApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * One table per entity T, named after its simple name, with a column per non-static field.
 */
public class BaseDao<T> {

	private Class<T> clazz;
	private List<Field> fields = new ArrayList<Field>();

	@SuppressWarnings("unchecked")
	public BaseDao() {
		// Needs a direct subclass that names T, as in class UserDao extends BaseDao<User>; new
		// BaseDao<User>() has no type argument here, so the cast fails.
		clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
	}

	private SQLiteDatabase getDatabase() {
		SQLiteDatabase db = QApplication.getSQLiteDatabasePool().getSQLiteDatabase();
		StringBuilder sb = new StringBuilder();
		for (Field field : fields) {
			sb.append(sb.length() == 0 ? "" : ", ").append('"').append(field.getName()).append('"')
					.append(field.getType() == String.class ? " TEXT" : " INTEGER");
		}
		// Runs before every query and insert, so no separate schema step is needed; an existing
		// table is left unchanged even if T gains fields.
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + clazz.getSimpleName() + "\" (" + sb + ")");
		return db;
	}

	public T firstOrDefault(String where) {
		Cursor cursor = getDatabase().rawQuery(
				"SELECT * FROM \"" + clazz.getSimpleName() + "\" WHERE " + where + " LIMIT 1", null);
		try {
			if (!cursor.moveToFirst())
				return null;
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field field : fields) {
				int index = cursor.getColumnIndex(field.getName());
				// long and int fields are read as numbers, and every other field is set from
				// getString.
				if (field.getType() == long.class)
					field.setLong(entity, cursor.getLong(index));
				else if (field.getType() == int.class)
					field.setInt(entity, cursor.getInt(index));
				else
					field.set(entity, cursor.getString(index));
			}
			return entity;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			cursor.close();
		}
	}

	public void insert(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields) {
				Object value = field.get(entity);
				// Every Number is stored as a long; any other value is cast to String.
				if (value instanceof Number)
					values.put(field.getName(), ((Number) value).longValue());
				else
					values.put(field.getName(), (String) value);
			}
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
		getDatabase().insert("\"" + clazz.getSimpleName() + "\"", null, values);
	}
}
