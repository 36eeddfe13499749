/*
 * Binds one order to a row with its order number, total, order time, use status, a nested list of
 * its items and, when present, a delivery address bar. The items go to a JSONArrayAdapter that
 * renders each one with FavListItem. Tapping the address bar opens a QDialog with the recipient's
 * name, phone and address and offers to dial the phone. Tapping anywhere else on the row opens
 * DingdanDetailActivity with the order id.
 */
package com.gartelor.qilongshopbg.listitem;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.DingdanDetailActivity;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;
import com.gartelor.qilongshopbg.utils.NewListView;
import com.gartelor.qilongshopbg.widget.QDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的关注列表条目
 * 
 */
@LayoutInjector(id = R.layout.item_favorder)
public class FavOrderListItem extends JSONObjectListViewItem {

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
	@ViewInjector(id = R.id.lv_favlist)
	private NewListView lv_favlist;
	@ViewInjector(id = R.id.tv_stu)
	private TextView tv_stu;
	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;
	@ViewInjector(id = R.id.lay_address)
	private LinearLayout lay_address;
	@ViewInjector(id = R.id.btn_address)
	private Button btn_address;
	/**
	 * Read by the row's click listener at tap time; it is 0 when the order's id could not be read.
	 */
	private int orderid;
	/**
	 * Formats to the second, in the device's default time zone.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void setViews(JSONObject info) {
		// A reused row is cleared first, so a missing or malformed field below leaves none of the
		// previous order's values.
		this.orderid = 0;
		tv_no.setText("");
		tv_total.setText("");
		tv_time.setText("");
		tv_stu.setText("");
		lv_favlist.setAdapter(null);
		lay_address.setVisibility(View.GONE);
		try {
			this.orderid = info.getIntValue("orderid");
			tv_no.setText("订单号："+info.getString("orderno"));
			tv_total.setText("￥"+info.getString("amount"));
			// The server time is in seconds and Date takes milliseconds, so 60 becomes 60000; a
			// missing value is read as 0.
			long t = info.getLongValue("time")*1000;
			tv_time.setText("下单时间："+df.format(new Date(t)));
			JSONArray array = info.getJSONArray("detail");
			// A fresh adapter per bind (none without a detail array, as cleared above) keeps a
			// reused row from listing another order's items.
			if(array!=null){
				JSONArrayAdapter adapter = new JSONArrayAdapter(context, FavListItem.class);
				lv_favlist.setAdapter(adapter);
				adapter.addAll(array);
				adapter.notifyDataSetChanged();
			}
			// 1 shows as unused; any other value, including 0 for a missing key, shows as used.
			if(info.getIntValue("tstatus")==1){
				tv_stu.setText("未使用");
			}else{
				tv_stu.setText("已使用");
			}
			// The length check on the raw text tells a real address object from short placeholders
			// such as "{}" or "[]"; only longer values are parsed as an object, and a missing key
			// hides the bar.
			if(info.getString("distributioninfo")!=null && info.getString("distributioninfo").length()>3){
				lay_address.setVisibility(View.VISIBLE);
				// Parsed once per bind and captured by the listener below, so the dialog shows
				// this order's address.
				final JSONObject distributioninfo = info.getJSONObject("distributioninfo");
				lay_address.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						Log.i("FavOrderListItem", distributioninfo.getString("disaddress")+distributioninfo.getString("moblie")+distributioninfo.getString("truename"));
						QDialog dialog = new QDialog(context);
						dialog.setOnAlertDialogListener(
								new QDialog.OnAlertDialogListener() {
									@Override
									public void onConfirm(DialogInterface dialog) {
										// The dialog is dismissed first, then the dialer opens
										// with the number filled in; ACTION_DIAL does not place
										// the call.
										dialog.dismiss();
										try {
											context.startActivity(new Intent(Intent.ACTION_DIAL, Uri
													.parse("tel:" + distributioninfo.getString("moblie"))));
										} catch (Exception ex) {
											// Failures such as no app handling the dial intent are
											// only logged.
											ex.printStackTrace();
										}
									}
									
									@Override
									public void onCancel(DialogInterface dialog) {
										dialog.dismiss();
									}
								});
						// The message joins name, phone and address, with the floor text appended
						// straight after the address, followed by the two button texts.
						dialog.showall("配送地址", "姓名："+distributioninfo.getString("truename")+"\n电话："+distributioninfo.getString("moblie")+"\n地址："+distributioninfo.getString("disaddress")+distributioninfo.getString("floor"), "拨打电话", "取消");
					}});
			}else{
				lay_address.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		// Installed outside the try, so every row opens the detail screen, with order id 0 if the
		// id could not be read.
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
