package com.gartelor.qilongshopbg.qilonglibs.injector;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

public class Injector {

	private static Injector instance;

	public static Injector getInstance(Context context) {
		if (instance == null)
			instance = new Injector();
		return instance;
	}

	/**
	 * Sets the layout (@LayoutInjector, else the class name lower-cased without a trailing
	 * "activity"), then the @IntentInjector and @ViewInjector fields. Without a layout the window
	 * is left alone, so the activity may still call requestWindowFeature.
	 */
	public void inject(Activity activity) throws IllegalAccessException {
		int id;
		LayoutInjector layout = activity.getClass().getAnnotation(LayoutInjector.class);
		if (layout != null) {
			id = layout.id();
		} else {
			String name = activity.getClass().getSimpleName().toLowerCase();
			if (name.endsWith("activity"))
				name = name.substring(0, name.length() - "activity".length());
			id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
		}
		if (id == 0)
			return;
		activity.setContentView(id);

		Bundle extras = activity.getIntent().getExtras();
		for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				IntentInjector ii = field.getAnnotation(IntentInjector.class);
				if (ii != null && extras != null && extras.containsKey(ii.key())) {
					field.setAccessible(true);
					field.set(activity, extras.get(ii.key()));
				}
			}
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Sets each @ViewInjector field of target (static ones too) to root.findViewById(id); with
	 * click=true the view gets target as its click listener when target is one.
	 */
	public void inject(Object target, View root) throws IllegalAccessException {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInjector vi = field.getAnnotation(ViewInjector.class);
				if (vi == null)
					continue;
				View view = root.findViewById(vi.id());
				field.setAccessible(true);
				field.set(target, view);
				if (vi.click() && target instanceof View.OnClickListener)
					view.setOnClickListener((View.OnClickListener) target);
			}
		}
	}
}
