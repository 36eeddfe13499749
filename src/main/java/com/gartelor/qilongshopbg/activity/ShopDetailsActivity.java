/*
 * Shows one shop's details from a JSON string passed in the data extra, filling read-only text
 * views once in onCreate, and offers a button that opens NewShopActivity for that shop.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.utils.ImageRender;

public class ShopDetailsActivity extends TitleActivity {
	@ViewInjector(id = R.id.et_shopname)
	TextView tv_shopname;
	@ViewInjector(id = R.id.et_name)
	TextView tv_name;
	@ViewInjector(id = R.id.et_tell)
	TextView tv_tell;
	@ViewInjector(id = R.id.et_call)
	TextView tv_call;
	@ViewInjector(id = R.id.et_address)
	TextView tv_address;
	@ViewInjector(id = R.id.tv_quyu)
	TextView tv_quyu;
	@ViewInjector(id = R.id.tv_shangquan)
	TextView tv_shangquan;
	@ViewInjector(id = R.id.et_renjun)
	TextView tv_renjun;
	@ViewInjector(id = R.id.et_jianjie)
	TextView tv_jianjie;
	@ViewInjector(id = R.id.tv_fenlei)
	TextView tv_fenlei;
	@ViewInjector(id = R.id.tv_time)
	TextView tv_time;
	@ViewInjector(id = R.id.tv_sex)
	TextView tv_sex;
	@ViewInjector(id = R.id.iv_logo)
	ImageView iv_logo;
	@ViewInjector(id = R.id.btn_base)
	Button btn_base;
	@ViewInjector(id = R.id.lay_title)
	LinearLayout lay_title;
	@ViewInjector(id = R.id.lay_main)
	LinearLayout lay_main;
	String data;
	String shopid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("店铺详情");
		data = getIntent().getStringExtra("data");
		// The data extra is required and must parse to a JSON object, since every field below is
		// read from it.
		JSONObject mObject = (JSONObject) JSONObject.parse(data);
		shopid = mObject.getString("shopid");
		tv_shopname.setText(mObject.getString("subject"));
		tv_name.setText(mObject.getString("truename"));
		tv_call.setText(mObject.getString("mobile"));
		tv_tell.setText(mObject.getString("tel"));
		try {
			// A missing streetname gives a three-part area such as P-C-A; otherwise the street is
			// added as a fourth part.
			if (mObject.getString("streetname")==null) {
				tv_quyu.setText(mObject.getString("provincename") + "-" + mObject.getString("cityname") + "-" + mObject.getString("areaname"));
			}else{
				tv_quyu.setText(mObject.getString("provincename") + "-" + mObject.getString("cityname") + "-" + mObject.getString("areaname")+ "-" + mObject.getString("streetname"));
			}

		} catch (Exception e) {
		}
		tv_shangquan.setText(mObject.getString("districtname"));
		tv_address.setText(mObject.getString("detailaddress"));
		tv_renjun.setText(mObject.getString("avgprice"));
		tv_jianjie.setText(mObject.getString("introduce"));
		tv_time.setText(mObject.getString("hours"));
		// A gender of 0 shows the Ms. label; any other value shows Mr.
		if (mObject.getIntValue("gender") == 0) {
			tv_sex.setText("女士");
		} else {
			tv_sex.setText("先生");
		}
		// The logo value is handed to ImageRender to load into iv_logo.
		ImageRender.newrenderMain(mObject.getString("logo"), iv_logo);
		btn_base.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopDetailsActivity.this, NewShopActivity.class);
				// NewShopActivity is opened here with this shop's id and new_type "xiugai";
				// ShopDataActivity opens it with "new" and no shopid.
				intent.putExtra("shopid", shopid);
				intent.putExtra("new_type", "xiugai");
				startActivity(intent);
			}
		});

	};

}
