/*
 * Holds a process-wide SQLite handle. getInstance keeps the first context it receives, and
 * createPool must run before any BaseDao call, because until then getSQLiteDatabase returns null.
 */
package com.gartelor.qilongshopbg.qilonglibs.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the app's one SQLite database; BaseDao reaches it through QApplication.getSQLiteDatabasePool().
 */
public class TASQLiteDatabasePool {

	private static TASQLiteDatabasePool instance;

	private Context context;
	private SQLiteDatabase database;

	private TASQLiteDatabasePool(Context context) {
		this.context = context;
	}

	public static TASQLiteDatabasePool getInstance(Context context) {
		if (instance == null)
			instance = new TASQLiteDatabasePool(context);
		return instance;
	}

	public void createPool() {
		// Version 1 with empty onCreate and onUpgrade, because BaseDao creates its own tables.
		database = new SQLiteOpenHelper(context, "gartelor.db", null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	SQLiteDatabase getSQLiteDatabase() {
		return database;
	}
}
