/*
 * Feeds a ListView from a fastjson array. getView reuses the item object stored in a recycled
 * view's tag, or creates a new item of itemClass, then binds the row's JSONObject to it.
 */
package com.gartelor.qilongshopbg.qilonglibs.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;

/**
 * Rows are JSONObjectListViewItem objects of one class, reused with their views. addAll and clear
 * change the data only; the caller calls notifyDataSetChanged.
 */
public class JSONArrayAdapter extends BaseAdapter {

	private Context context;
	private Class<? extends JSONObjectListViewItem> itemClass;
	private JSONArray data = new JSONArray();

	public JSONArrayAdapter(Context context, Class<? extends JSONObjectListViewItem> itemClass) {
		this.context = context;
		this.itemClass = itemClass;
	}

	public void addAll(JSONArray array) {
		data.addAll(array);
	}

	public void clear() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so ids do not stay with the same data across clear and
		// addAll.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObjectListViewItem item;
		if (convertView != null) {
			item = (JSONObjectListViewItem) convertView.getTag();
		} else {
			try {
				// itemClass needs an accessible no-argument constructor and a @LayoutInjector
				// annotation for create to work.
				item = itemClass.newInstance();
				item.create(context);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		item.setViews(data.getJSONObject(position));
		return item.getConvertView();
	}
}
