/*
 * Keeps a process-wide list of live activities so the app can finish them all and end its own
 * process in one call.
 */
package com.gartelor.qilongshopbg.qilonglibs.core;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The app-wide activity stack (not an Application; the manifest's application is QApplication).
 */
public class GartelorApplication {

	private static final GartelorApplication instance = new GartelorApplication();
	private static final Stack<Activity> activityStack = new Stack<Activity>();

	public static GartelorApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activityStack.contains(activity))
			activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		// Repeats until remove finds no more copies, then finishes the activity unless it is
		// already finishing.
		while (activityStack.remove(activity))
			;
		if (!activity.isFinishing())
			activity.finish();
	}

	public static void AppExit() {
		// Walks a copy so that a finishActivity call made while activities finish cannot change
		// the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activityStack.clear();
		Process.killProcess(Process.myPid());
	}
}
