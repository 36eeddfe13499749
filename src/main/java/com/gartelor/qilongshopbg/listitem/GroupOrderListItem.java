/*
 * Binds one order to a row with its number, total, order time and use status, plus only its first
 * item's picture, name, price and quantity. Tapping the row opens DingdanDetailActivity with the
 * order id. The fields are read in order inside one try, so a failure part-way leaves the later
 * order fields showing what a reused row showed before.
 */
package com.gartelor.qilongshopbg.listitem;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.DingdanDetailActivity;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;
import com.gartelor.qilongshopbg.utils.ImageRender;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单列表条目
 * 
 */
@LayoutInjector(id = R.layout.item_grouporder)
public class GroupOrderListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.iv_pic)
	private ImageView img;
	@ViewInjector(id = R.id.tv_no)
	private TextView tv_no;
	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;
	@ViewInjector(id = R.id.tv_money)
	private TextView tv_money;
	@ViewInjector(id = R.id.tv_num)
	private TextView tv_num;
	@ViewInjector(id = R.id.tv_total)
	private TextView tv_total;
	@ViewInjector(id = R.id.tv_stu)
	private TextView tv_stu;
	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;
	/**
	 * Read by the click listener at tap time, so a reused row opens the order bound last.
	 */
	private int orderid;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void setViews(JSONObject info) {
		// The item's views are cleared first, so an order without a detail entry shows none of the
		// previous order's item.
		ImageRender.renderThumbNail(null, img);
		tv_name.setText("");
		tv_money.setText("");
		tv_num.setText("");
		try {
			this.orderid = info.getIntValue("orderid");
			tv_no.setText("订单号："+info.getString("orderno"));
			tv_total.setText("￥"+info.getString("amount"));
			// The server time in seconds times 1000 gives the milliseconds Date expects, e.g. 90
			// becomes 90000.
			long t = info.getLongValue("time")*1000;
			tv_time.setText("下单时间："+df.format(new Date(t)));
			// 1 shows as unused; every other value, 0 for a missing key included, shows as used.
			if(info.getIntValue("tstatus")==1){
				tv_stu.setText("未使用");
			}else{
				tv_stu.setText("已使用");
			}
			// Only the first detail entry is shown; a missing or empty array throws here and leaves
			// the item's views empty.
			JSONObject detail = info.getJSONArray("detail").getJSONObject(0);
			ImageRender.renderThumbNail(detail.getString("pic"), img);
			tv_name.setText(detail.getString("subject"));
			tv_money.setText("￥" + detail.getString("price"));
			tv_num.setText("X"+detail.getString("num"));
		} catch (Exception e) {
		}
		
		// Installed after the try, so the row stays tappable even when binding stopped part-way.
		this.getConvertView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, DingdanDetailActivity.class);
				i.putExtra("orderid", orderid);
				context.startActivity(i);
			}
		});

	}

}
