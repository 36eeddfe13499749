/*
 * Binds a category record to a button. A tap saves the category's catid to shared preferences,
 * then sends a broadcast with action "type_catid", so listeners elsewhere can read the chosen
 * category from those preferences.
 */
package com.gartelor.qilongshopbg.listitem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.c_type_item)
public class TypeListItem extends JSONObjectListViewItem{

	@ViewInjector(id = R.id.btn_type)
	private Button btn_type;

	private String catid;
	
	private SharedPreferences.Editor editor;
	
	@Override
	public void setViews(JSONObject info) {
		btn_type.setText(info.getString("name"));
		// Kept in a field, so the listener reads whatever catid the latest bind set, not the value
		// at the time the listener was created.
		catid = info.getString("catid");
		SharedPreferences prefs = context.getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
		editor = prefs.edit();
		btn_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//保存在sp
				editor.putString("type_catid", catid);
				// commit writes synchronously before the broadcast goes out, so a receiver that
				// reads "type_catid" sees the new value.
				editor.commit();
				Intent intent = new Intent("type_catid");
				// The intent carries no extras; receivers must read the id from the
				// "qilongshop_data" preferences.
				context.sendBroadcast(intent);
			}
		});
	}
}
