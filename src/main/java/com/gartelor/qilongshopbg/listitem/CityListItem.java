/*
 * Binds one area entry to a row that shows its name. A tap saves that area's id and name to the
 * "qilongshop_data" preferences and then broadcasts the "areaid_1" action, so receivers can read
 * the new choice from preferences.
 */
package com.gartelor.qilongshopbg.listitem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;

/**
 * 城市列表条目
 * 
 */
@LayoutInjector(id = R.layout.c_shangquan_item)
public class CityListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;
	private SharedPreferences.Editor editor;
	/**
	 * Copied from the JSON on each bind and read by the click listener at tap time, so a reused
	 * row saves the values of its latest bind.
	 */
	private String cityname;
	private String areaid;

	@Override
	public void setViews(JSONObject info) {
		tv_name.setText(info.getString("areaname"));
		this.cityname = info.getString("areaname");
		this.areaid = info.getString("areaid");
		editor = context.getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE).edit();
		this.getConvertView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editor.putString("city_areaid", areaid);
				editor.putString("city_name", cityname);
				// commit writes synchronously, so the values are stored before the broadcast goes
				// out.
				editor.commit();
				Intent intent = new Intent("areaid_1"); 
	            context.sendBroadcast(intent);
			}
		});

	}

}
