/*
 * Area picker that lists the child areas of the area id given in the starting Intent. Each load
 * signs its request with the area id and the stored user credentials, then feeds the response to
 * the paging list view. A load that ends without a success response broadcasts "areaid_ok" and
 * closes the screen. An "areaid_1" broadcast rereads the area id from the "city_areaid" preference
 * and reloads the list.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.listitem.CityListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView;

public class CityActivity extends TitleActivity implements
		ReflashPagerListView.ReflashPagerListener {

	// 界面
	@ViewInjector(id = R.id.lv_city)
	private ReflashPagerListView lv_city;

	private String token;

	private JSONObject info;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that was never registered throws.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 重新读取区域并刷新列表
			areaid = Integer.valueOf(preferences.getString(
					"city_areaid", "0"));
			lv_city.fireReload();
		}

	};

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"areaid_1");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("选择区域");
		registerBoradcastReceiver();
		preferences = this.getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		lv_city.setAdapter(new JSONArrayAdapter(this, CityListItem.class));

		lv_city.setOnReflashPagerListener(this, this);
		// Integer.valueOf throws NumberFormatException if the "areaid" extra is missing or is not
		// a number.
		areaid = Integer.valueOf(this.getIntent().getStringExtra("areaid"));
		loadData(1);

	}

	int areaid = 0;

	void loadData(int index) {
		// 获取页面信息
		info = null;
		SharedPreferences preferences = this.getSharedPreferences(
				"qilongshop_data", Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");// 读取用户信息
		String user_token = preferences.getString("user_token", "");// 读取用户信息
		// 生成验证key
		token = MD5Util.getMD5String("AREAID=" + areaid + "&CLIENT_TYPE=MMandroid&USER_TOKEN="
				+ user_token + "&USERID=" + userid + "&" + SplashActivity.key);

		new HomeApi().childarea(token, areaid, userid, user_token, handler);

	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {
			try {
				info = data;
				// GartelorPage reads the page size, page index, item list and total from the named
				// keys.
				lv_city.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(data, "pageSize", "pageIndex", "data", "total"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		@Override
		public void onFinish() {
			// info is still null only when onSuccess did not run for this request.
			if (info == null) {
				Intent mIntent = new Intent("areaid_ok");
				sendBroadcast(mIntent);
				CityActivity.this.finish();
			}
		};

	};

	@Override
	public void onReload() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	@Override
	public void onPageing(int pageIndex) {
		loadData(pageIndex);
	}

}
