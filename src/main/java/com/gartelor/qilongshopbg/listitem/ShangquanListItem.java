/*
 * Binds one business district to a row that shows its name. A tap saves the district's id and name
 * to the "qilongshop_data" preferences under shangquan_id and shangquan_name, then broadcasts the
 * "shangquan" action so receivers can read the new choice from preferences.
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

@LayoutInjector(id = R.layout.c_shangquan_item)
public class ShangquanListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;
	private SharedPreferences.Editor editor;
	/**
	 * Set on each bind and read by the listener at tap time, so a reused row saves the district it
	 * now shows.
	 */
	private String name;
	private String id;

	@Override
	public void setViews(JSONObject info) {
		tv_name.setText(info.getString("district"));
		this.name = info.getString("district");
		this.id = info.getString("id");
		editor = context.getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE).edit();
		this.getConvertView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editor.putString("shangquan_id", id);
				editor.putString("shangquan_name", name);
				// commit writes synchronously, so the values are stored before the broadcast below
				// goes out.
				editor.commit();
				Intent intent = new Intent("shangquan");
				context.sendBroadcast(intent);
			}
		});
	}
}
