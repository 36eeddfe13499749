/*
 * Lists the districts returned for one area, chosen by the areaid extra, in a refreshable paging
 * list. Reload, refresh and paging all call loadData, which signs the area id with an MD5 token
 * and sends a HomeApi.areadistrict request. The handler posts the reply back to the list, or an
 * empty page if no reply came. A broadcast with action "shangquan" closes the screen; its receiver
 * is registered in onCreate and removed in onDestroy.
 */
package com.gartelor.qilongshopbg.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler.GartelorPage;
import com.gartelor.qilongshopbg.listitem.ShangquanListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView.ReflashPagerListener;

public class ShangquanActivity extends TitleActivity implements
		ReflashPagerListener {

	@ViewInjector(id = R.id.lv_shangquan)
	private ReflashPagerListView lv_shangquan;

	private String token;
	JSONObject info;
	int areaid = 0;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("选择商圈");
		registerBoradcastReceiver();
		lv_shangquan.setAdapter(new JSONArrayAdapter(this,
				ShangquanListItem.class));
		lv_shangquan.setOnReflashPagerListener(this, this);
		// The areaid extra must parse as a number. It is read after the list is wired up and
		// before the first load of page 1.
		areaid = Integer.valueOf(this.getIntent().getStringExtra("areaid"));
		this.loadData(1);
	}

	void loadData(int currentpage) {
		info = null;
		SharedPreferences preferences = getSharedPreferences(
				"qilongshop_data", Activity.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString(
				"user_token", "");
		// The digest order is AREAID, CLIENT_TYPE, USER_TOKEN, USERID, then the shared key. For
		// example, area 5 hashes "AREAID=5&CLIENT_TYPE=MMandroid&USER_TOKEN=…&USERID=…&" followed
		// by the key.
		token = MD5Util.getMD5String("AREAID=" + areaid + "&CLIENT_TYPE=MMandroid"
				+ "&USER_TOKEN=" + user_token
				+ "&USERID=" + userid + "&" + SplashActivity.key);
		new HomeApi().areadistrict(token, areaid, userid, user_token, handler);
	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		public void onSuccess(JSONObject data) {
			Log.i("devlog", data.toString());
			try {
				// Set before postBack, so onFinish skips its empty page once any reply has
				// arrived.
				info = data;
				lv_shangquan.postBack(new GartelorPage(data, "pageSize",
						"pageIndex", "data", "total"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// No reply came for this load, so a message is shown and an all-zero empty page is
			// posted so the list still gets a result.
			if (info == null) {
				showMsg("所选区域没有商圈");
				lv_shangquan.postBack(new GartelorPage(info, "0", "0", "0", "0"));
			}
		}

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

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("shangquan");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// 关闭这个界面
			ShangquanActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after the activity is destroyed.
		unregisterReceiver(mBroadcastReceiver);
	}
}
