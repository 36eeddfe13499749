/*
 * Shows a shop's subject as the row title; tapping the row opens ShopDetailsActivity with the
 * whole shop JSON passed as a string.
 */
package com.gartelor.qilongshopbg.listitem;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.ShopDetailsActivity;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.item_newshop)
public class NewShopListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.tv_title)
	TextView tv_title;
	/**
	 * The whole JSON of the latest bind, read when tapped, so a reused row sends the shop it now
	 * shows.
	 */
	JSONObject data;

	@Override
	public void setViews(JSONObject info) {
		data = info;
		tv_title.setText(info.getString("subject"));
		getConvertView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, ShopDetailsActivity.class);
				// Serialised to text for the intent extra; the receiving screen must parse it
				// back.
				intent.putExtra("data", data.toString());
				context.startActivity(intent);
			}
		});
	}

}
