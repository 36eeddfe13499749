/*
 * Fills one row of a transaction list from a JSON record. It shows the subject, the transaction
 * number, the total amount with a yuan suffix, and a transaction time formatted from epoch
 * seconds.
 */
package com.gartelor.qilongshopbg.listitem;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.item_shuaka)
public class ShuakaListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.tv_shop)
	private TextView tv_shop;

	@ViewInjector(id = R.id.tv_sn)
	private TextView tv_sn;

	@ViewInjector(id = R.id.tv_pay)
	private TextView tv_pay;

	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;

	/**
	 * Each row instance owns its own formatter, so binds never share a SimpleDateFormat between
	 * rows.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void setViews(JSONObject info) {

		tv_shop.setText(info.getString("subject"));
		tv_sn.setText(info.getString("transnum"));
		tv_pay.setText(info.getString("totalamount") + "元");

		// transtime arrives in seconds and Date takes milliseconds, so 1500000000 becomes
		// 1500000000000.
		long t = info.getLongValue("transtime") * 1000;
		tv_time.setText(df.format(new Date(t)));

		this.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
}
