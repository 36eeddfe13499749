/*
 * Shows a paged list of orders for one shop, with the layout and row class chosen by the numeric
 * "type" intent extra and the list filtered by a status value, tstatus. onCreate reads the intent,
 * picks the adapter and loads page 1. Refresh, reload and paging callbacks from the list call
 * loadData, which signs the query with an MD5 token and sends it to HomeApi. The shared handler
 * turns each reply into a GartelorPage and posts it back to the list. Clicking either tab changes
 * tstatus and reloads the list.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.listitem.FavOrderListItem;
import com.gartelor.qilongshopbg.listitem.GroupOrderListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView;

public class FavOrderActivity extends BaseActivity implements
		ReflashPagerListView.ReflashPagerListener, View.OnClickListener {

	/**
	 * The list both shows the rows and calls back into this activity, as the ReflashPagerListener,
	 * for refresh, reload and paging.
	 */
	@ViewInjector(id = R.id.lv_no, click = false)
	private ReflashPagerListView lv_no;

	@ViewInjector(id = R.id.title_txt, click = false)
	private TextView head_title;
	@ViewInjector(id = R.id.lay_menu, click = false)
	private LinearLayout lay_menu;
	@ViewInjector(id = R.id.lay_back, click = true)
	private LinearLayout lay_back;
	@ViewInjector(id = R.id.btn_search, click = true)
	private Button btn_search;

	@ViewInjector(id = R.id.lay_yes, click = true)
	private LinearLayout lay_yes;
	@ViewInjector(id = R.id.lay_no, click = true)
	private LinearLayout lay_no;
	@ViewInjector(id = R.id.tv_yes, click = false)
	private TextView tv_yes;
	@ViewInjector(id = R.id.tv_no, click = false)
	private TextView tv_no;
	@ViewInjector(id = R.id.left_orange, click = false)
	private View left_orange;
	@ViewInjector(id = R.id.right_orange, click = false)
	private View right_orange;

	SharedPreferences preferences;
	/**
	 * Holds the reply to the current request only; loadData clears it so onFinish can tell whether
	 * onSuccess ran.
	 */
	private JSONObject info;
	private JSONArrayAdapter adapter;

	/**
	 * keyword is never reassigned here, so it stays empty, but it is still part of the token and
	 * of the request.
	 */
	private String keyword = "", token;
	/**
	 * tstatus is 1 or 2, set by the tabs or forced to 2 in onCreate; type comes from the intent
	 * and must be 3 or 4.
	 */
	private int shopid, type, tstatus = 1;

	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			info = response;
			// Any code other than 100 is treated as an error whose text is in msg.
			if (response.getIntValue("code") != 100) {
				showMsg(response.getString("msg"));
				// The same empty page as onFinish posts, so the refresh or paging still completes.
				lv_no.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(
						null, "15", "1", "", "0"));
			} else {

				try {
					JSONObject data = response.getJSONObject("data");

					// The page is read from data using the key names limit, page, list and total.
					GartelorJsonHttpResponseHandler.GartelorPage page = new GartelorJsonHttpResponseHandler.GartelorPage(
							data, "limit", "page", "list", "total");

					lv_no.postBack(page);

				} catch (Exception e) {
				}

			}
		}

		@Override
		public void onFinish() {

			// When info is still null, no onSuccess ran for this request, so the list is sent an
			// empty page to keep it from waiting.
			if (info == null) {	
				showMsg("暂无数据");
				GartelorJsonHttpResponseHandler.GartelorPage page = new GartelorJsonHttpResponseHandler.GartelorPage(
						info, "15", "1", "", "0");

				lv_no.postBack(page);
			}
		}
	};

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setNetworkErrorView(findViewById(R.id.network_error));
		preferences = getSharedPreferences("qilongshop_data",
				MODE_PRIVATE);

		// The "channel" extra is required; "shopcentre" hides the tabs and fixes the status at 2.
		if (getIntent().getStringExtra("channel").equals("shopcentre")) {
			lay_menu.setVisibility(View.GONE);
			tstatus = 2;
		}

		try {
			// A missing or non-numeric shopid falls back to 0; for example, a null extra throws
			// inside valueOf and lands in the catch.
			shopid = Integer.valueOf(getIntent().getStringExtra("shopid"));
		} catch (Exception e) {
			shopid = 0;
		}
		
	
		// Unlike shopid, type has no fallback, so the caller must pass it as a numeric string.
		type = Integer.valueOf(getIntent().getStringExtra("type"));

		switch (type) {

		case 3:
			// For group orders, a stored ustatus of "2" hides the tabs and fixes the status at 2.
			if(preferences.getString("ustatus", "").equals("2")){
				lay_menu.setVisibility(View.GONE);
				tstatus = 2;
			}
			head_title.setText("团购订单管理");
			adapter = new JSONArrayAdapter(this, GroupOrderListItem.class);
			break;
		case 4:
			head_title.setText("点购订单管理");
			adapter = new JSONArrayAdapter(this, FavOrderListItem.class);
			break;
		default:
			showMsg("获取不到type");
			this.finish();
		}
		lv_no.setAdapter(adapter);
		lv_no.setOnReflashPagerListener(this, this);
		loadData(1);
	}

	private void loadData(int index) {
		// Cleared before each request so a reply left over from an earlier page cannot hide a
		// missing reply in onFinish.
		info = null;
		SharedPreferences preferences = getSharedPreferences(
				"qilongshop_data", MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");

		// The keys and values are joined in a fixed order and SplashActivity.key is appended
		// before hashing, so with an empty keyword and page 1 the string starts
		// "CLIENT_TYPE=MMandroid&KEYWORD=&LIMIT=15&PAGE=1&SHOPID=". Any parameter added to or
		// changed in orderlist must be changed here in the same way.
		token = MD5Util.getMD5String("CLIENT_TYPE=" + "MMandroid" + "&"
				+ "KEYWORD="
				+ keyword
				+ "&"
				+ "LIMIT="
				+ 15
				+ "&"
				+ "PAGE="
				+ index
				+ "&"
				+ "SHOPID="
				+ shopid
				+ "&" + "TSTATUS=" + tstatus + "&" + "TYPE=" + type + "&"
				+ "USER_TOKEN=" + user_token + "&" + "USERID=" + userid + "&"
				+ SplashActivity.key);
		
		new HomeApi().orderlist(token, tstatus, type, shopid, keyword, index,
				userid, user_token, handler);
	}

	@Override
	public void onReload() {
		// Reload and refresh both restart at page 1, while onPageing asks for the page the list
		// names.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_back:
			finish();
			break;

		case R.id.btn_search:
			Intent d = new Intent();
			d.setClass(FavOrderActivity.this, SearchOrderActivity.class);
			// Both are sent as strings, the same form this activity reads them back in with
			// getStringExtra.
			d.putExtra("type", String.valueOf(type));
			d.putExtra("shopid", String.valueOf(shopid));
			startActivity(d);
			break;

		case R.id.lay_no:
			// tstatus is set before fireReload so any request the reload starts carries the new
			// status.
			tstatus = 1;
			lv_no.fireReload();
			left_orange.setVisibility(View.VISIBLE);
			right_orange.setVisibility(View.INVISIBLE);
			tv_no.setTextColor(getResources().getColor(R.color.red));
			tv_yes.setTextColor(getResources().getColor(R.color.black));
			break;

		case R.id.lay_yes:

			tstatus = 2;
			lv_no.fireReload();
			left_orange.setVisibility(View.INVISIBLE);
			right_orange.setVisibility(View.VISIBLE);
			tv_no.setTextColor(getResources().getColor(R.color.black));
			tv_yes.setTextColor(getResources().getColor(R.color.red));
			break;

		}
	}

}
