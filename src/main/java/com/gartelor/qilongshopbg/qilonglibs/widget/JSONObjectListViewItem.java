package com.gartelor.qilongshopbg.qilonglibs.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.qilonglibs.injector.Injector;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;

/**
 * One item object per row view: create inflates the class's @LayoutInjector layout, injects the
 * @ViewInjector fields from it and tags the view with this item; setViews binds a row.
 */
public abstract class JSONObjectListViewItem {

	protected Context context;

	private View convertView;

	public void create(Context context) throws IllegalAccessException {
		this.context = context;
		convertView = LayoutInflater.from(context).inflate(getClass().getAnnotation(LayoutInjector.class).id(), null);
		Injector.getInstance(context).inject(this, convertView);
		convertView.setTag(this);
	}

	public View getConvertView() {
		return convertView;
	}

	public abstract void setViews(JSONObject info);
}
