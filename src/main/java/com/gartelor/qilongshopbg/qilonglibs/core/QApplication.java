/*
 * Application subclass that stores itself in a static field during onCreate, so getInstance
 * returns null before then. It tracks which QActivity is resumed, hands out the NetworkObserver,
 * and builds the database pool on first request.
 */
package com.gartelor.qilongshopbg.qilonglibs.core;

import android.app.Application;

import com.gartelor.qilongshopbg.qilonglibs.net.NetworkObserver;
import com.gartelor.qilongshopbg.qilonglibs.orm.TASQLiteDatabasePool;

public class QApplication extends Application {

	private static QApplication instance = null;

	public static QApplication getInstance() {
		return instance;
	}

	private static TASQLiteDatabasePool mSQLiteDatabasePool;

	private QActivity current_activity;

	public QActivity getCurrentActivity() {
		return current_activity;
	}

	public void onActivityResume(QActivity activity) {
		current_activity = activity;
	}

	/**
	 * Clears the field only when the stopped activity is still the current one.
	 */
	public void onActivityStop(QActivity activity) {
		if (current_activity == activity)
			current_activity = null;
	}

	public NetworkObserver getNetworkObserver() {
		return NetworkObserver.getInstance(this);
	}

	/**
	 * The first call builds the pool from the application instance and calls createPool; later
	 * calls reuse it. Calling this before onCreate passes a null application to the pool.
	 */
	public static TASQLiteDatabasePool getSQLiteDatabasePool() {
		if (mSQLiteDatabasePool == null) {
			mSQLiteDatabasePool = TASQLiteDatabasePool.getInstance(getInstance());
			mSQLiteDatabasePool.createPool();
		}
		return mSQLiteDatabasePool;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
