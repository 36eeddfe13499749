/*
 * Shows the details of one order. onCreate sets the title and calls loadData, which reads the
 * stored user id and token, signs the request with an MD5 digest and sends the order-info call
 * through the shared handler. On success the handler stores the response in info and, when code is
 * 100, fills the ticket and detail lists, the ticket type label, the order fields, the discount
 * and the delivery address. onFinish then closes the screen if onSuccess never stored a response.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.listitem.FavListItem;
import com.gartelor.qilongshopbg.listitem.QuanDetailListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.IntentInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DingdanDetailActivity extends TitleActivity implements
		View.OnClickListener {
	public final static String ORDERID_ID = "orderid";
	/**
	 * Supplied through the IntentInjector annotation under the ORDERID_ID key; it goes into both
	 * the signature and the request.
	 */
	@IntentInjector(key = ORDERID_ID)
	private int orderid;
	/**
	 * Last response body; onFinish treats null as "no data" and closes the activity.
	 */
	JSONObject info;
	@ViewInjector(id = R.id.lay_xfqlist)
	public LinearLayout lay_xfqlist;
	@ViewInjector(id = R.id.lay_quanlist)
	public LinearLayout lay_quanlist;
	@ViewInjector(id = R.id.lay_address)
	public LinearLayout lay_address;
	@ViewInjector(id = R.id.tv_no)
	public TextView tv_no;
	@ViewInjector(id = R.id.tv_bytell)
	public TextView tv_bytell;
	@ViewInjector(id = R.id.tv_time)
	public TextView tv_time;
	@ViewInjector(id = R.id.tv_num)
	public TextView tv_num;
	@ViewInjector(id = R.id.tv_total)
	public TextView tv_total;
	@ViewInjector(id = R.id.tv_shiji)
	public TextView tv_shiji;
	@ViewInjector(id = R.id.tv_youhui)
	public TextView tv_youhui;
	@ViewInjector(id = R.id.tv_name)
	public TextView tv_name;
	@ViewInjector(id = R.id.tv_address)
	public TextView tv_address;
	@ViewInjector(id = R.id.tv_tell)
	public TextView tv_tell;
	@ViewInjector(id = R.id.tv_stu)
	public TextView tv_stu;
	/**
	 * At most two decimals with trailing zeros dropped: 7.5 prints "7.5", 3.0 prints "3".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");

	/**
	 * One static formatter is shared by every instance; it uses the device's default time zone.
	 */
	private final static DateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	@ViewInjector(id = R.id.tv_bytime)
	public TextView tv_bytime;
	int ordertype;
	String couponid;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("订单详情");
		loadData();
	}

	private String token;

	private void loadData() {
		SharedPreferences preferences = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		// Fields are concatenated in a fixed order with the key appended last, so any change to a
		// name, order or separator yields a different digest. A missing userid gives "USERID=&".
		token = MD5Util.getMD5String("CLIENT_TYPE=" + "MMandroid"
				+ "&" + "ORDERID=" + orderid + "&" + "USER_TOKEN="
				+ user_token + "&" + "USERID=" + userid + "&"+SplashActivity.key);
		new HomeApi().orderinfo(token, orderid, userid, user_token, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
			// Runs after the request ends either way, so this is the exit path when no success
			// response arrived.
			if (info == null) {
				showMsg("暂无数据");
				finish();
			}
		}

		@Override
		public void onSuccess(JSONObject jsonobject) {
			// Set before the code check, so an error reply is not null here; that path shows the
			// server's msg and finishes instead of "暂无数据".
			info = jsonobject;
			int code = jsonobject.getIntValue("code");
			if (code != 100) {
				showMsg(jsonobject.getString("msg"));
				finish();
				return;
			}
			try {
				Log.i("linky", jsonobject.toString());
				JSONObject data = jsonobject.getJSONObject("data");
				JSONObject orderinfo = data.getJSONObject("orderinfo");
				JSONArray xfqlist = data.getJSONArray("ticket");
				if (xfqlist != null) {
					// Cleared first so a repeated success does not duplicate rows.
					lay_xfqlist.removeAllViews();
					// An exception here stops adding the remaining ticket rows, but the rest of
					// onSuccess still runs.
					try {
						QuanDetailListItem listitem;
						int listlength = xfqlist.size();
						for (int i = 0; i < listlength; i++) {
							listitem = new QuanDetailListItem();
							listitem.create(DingdanDetailActivity.this);
							listitem.setViews(xfqlist.getJSONObject(i));
							// A 1-pixel-high empty TextView serves as the divider after each row.
							TextView lineTextView = new TextView(
									DingdanDetailActivity.this);
							lineTextView.setWidth(LayoutParams.MATCH_PARENT);
							lineTextView.setHeight(1);
							lay_xfqlist.addView(listitem.getConvertView());
							lay_xfqlist.addView(lineTextView);
						}
					} catch (Exception e) {
					}
				}
				// the ticket type label comes from the first ticket, if any
				if (xfqlist != null && !xfqlist.isEmpty()) {
					JSONObject xfq = xfqlist.getJSONObject(0);
					// Only types 3, 4, 5, 7, 8 and 9 set a label; any other type leaves tv_stu as
					// it was.
					switch (xfq.getIntValue("type")) {
					case 3:
						tv_stu.setText("团购券");
						break;
					case 4:
						tv_stu.setText("点购券");
						break;
					case 5:
						tv_stu.setText("电影券");
						break;
					case 7:
						tv_stu.setText("兑换券");
						break;
					case 8:
						tv_stu.setText("现金券");
						break;
					case 9:
						tv_stu.setText("消费券");
						break;
					default:
						break;
					}
				}
				tv_no.setText(orderinfo.getString("orderno"));
				tv_bytell.setText(orderinfo.getString("mobile"));
				long time = orderinfo.getLongValue("time");
				long bytime = orderinfo.getLongValue("paytime");
				// Server times are in seconds; Date needs milliseconds, e.g. 1,500 s becomes
				// 1,500,000 ms. A missing field reads as 0 and shows the epoch.
				time *= 1000;
				bytime *= 1000;
				tv_time.setText(df.format(new Date(time)));
				tv_bytime.setText(df.format(new Date(bytime)));
				tv_num.setText(orderinfo.getString("sum") + "份");
				tv_total.setText(orderinfo.getString("totalamount") + "元");
				// getDouble returns a boxed value; if the field is absent, unboxing throws and the
				// outer catch skips everything after this point.
				double totalamount = orderinfo.getDouble("totalamount");
				double amount = orderinfo.getDouble("amount");
				// Discount is list price minus paid amount: 50 and 42.5 give 7.5, shown as "7.5元".
				double youhui = totalamount - amount;
				tv_youhui
						.setText(decimalFormat.format(youhui) + "元");
				tv_shiji.setText(orderinfo.getString("amount") + "元");
				try {
					// Without a distribution object, getJSONObject returns null and the next line
					// throws, which hides the address block.
					JSONObject distribution = orderinfo.getJSONObject("distribution");
					tv_name.setText(distribution.getString("truename"));
					tv_address.setText(distribution.getString("disaddress") +  distribution.getString("floor"));
					tv_tell.setText(orderinfo.getString("mobile"));
					lay_address.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					lay_address.setVisibility(View.GONE);
				}
				
				// Unlike the ticket list, this loop has no own try, so a failure here abandons the
				// remaining rows through the outer catch.
				JSONArray quanlist = data.getJSONArray("orderdetail");
				if (quanlist != null) {
					lay_quanlist.removeAllViews();
					FavListItem listitem;
					int listlength = quanlist.size();
					for (int i = 0; i < listlength; i++) {
						listitem = new FavListItem();
						listitem.create(DingdanDetailActivity.this);
						listitem.setViews(quanlist.getJSONObject(i));
						TextView lineTextView = new TextView(
								DingdanDetailActivity.this);
						lineTextView.setWidth(LayoutParams.MATCH_PARENT);
						lineTextView.setHeight(1);
						lay_quanlist.addView(listitem.getConvertView());
						lay_quanlist.addView(lineTextView);

					}
				}
			} catch (Exception e) {
			}
		}
	};
}
