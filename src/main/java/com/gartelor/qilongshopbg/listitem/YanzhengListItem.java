/*
 * Fills one row of a voucher list from an order JSON record. The record's type picks a vertical
 * three-character label and a background drawable. The row also shows shop name, serial number,
 * settled price and a time converted from epoch seconds. Tapping the row opens
 * DingdanDetailActivity with the order's id.
 */
package com.gartelor.qilongshopbg.listitem;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.DingdanDetailActivity;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.item_yanzheng)
public class YanzhengListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.tv_shop)
	private TextView tv_shop;

	@ViewInjector(id = R.id.tv_sn)
	private TextView tv_sn;

	@ViewInjector(id = R.id.tv_pay)
	private TextView tv_pay;

	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;

	@ViewInjector(id = R.id.tv_status)
	private TextView tv_status;

	/**
	 * Read by the click listener when the tap happens, so it holds the id from the most recent
	 * bind; getIntValue yields 0 when the record has no orderid.
	 */
	int orderid=0;
	
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void setViews(JSONObject info) {
		
		orderid = info.getIntValue("orderid");
		// The label is stacked vertically, one character per line. Types 6, 1, 2 and any unlisted
		// value hit default, which clears the text and background an earlier bind of a recycled
		// row left.
		switch (info.getIntValue("type")) {
		case 3:
			tv_status.setText("团\n购\n券");
			tv_status.setBackgroundResource(R.drawable.quan_bg3);
			break;
		case 4:
			tv_status.setText("点\n购\n券");
			tv_status.setBackgroundResource(R.drawable.quan_bg3);
			break;
		case 5:
			tv_status.setText("电\n影\n券");
			tv_status.setBackgroundResource(R.drawable.quan_bg2);
			break;
		case 7:
			tv_status.setText("兑\n换\n券");
			tv_status.setBackgroundResource(R.drawable.quan_bg5);
			break;
		case 8:
			tv_status.setText("消\n费\n卡");
			tv_status.setBackgroundResource(R.drawable.quan_bg1);
			break;
		case 9:
			tv_status.setText("现\n金\n券");
			tv_status.setBackgroundResource(R.drawable.quan_bg4);
			break;
		default:
			tv_status.setText("");
			tv_status.setBackgroundResource(0);
			break;
		}
		tv_shop.setText(info.getString("shopname"));
		tv_sn.setText(info.getString("sn"));
		// The price string is shown as received, with only the yuan suffix appended.
		tv_pay.setText(info.getString("settledprice") + "元");

		// time is in seconds; 1500000000 becomes 1500000000000 ms for Date.
		long t = info.getLongValue("time") * 1000;
		tv_time.setText(df.format(new Date(t)));

		// A fresh listener replaces the old one on every bind of the recycled view.
		this.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is passed as an int extra named "orderid", which the detail screen must
				// read with the same key and type.
				Intent i = new Intent(context,DingdanDetailActivity.class);
				i.putExtra("orderid", orderid);
				context.startActivity(i);
			}
		});
	}
}
