/*
 * Searches one shop's orders by keyword and shows them in a paging, refreshable list. The intent's
 * type picks the row layout (3 for GroupOrderListItem, 4 for FavOrderListItem), and that type and
 * the shopid go into every request. The search button and the list's reload, refresh and paging
 * callbacks all go through loadData. loadData signs the query and hands the shared handler to
 * HomeApi.orderlist, and the handler posts a result page or an empty page back to the list.
 */
package com.gartelor.qilongshopbg.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler.GartelorPage;
import com.gartelor.qilongshopbg.listitem.FavOrderListItem;
import com.gartelor.qilongshopbg.listitem.GroupOrderListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView.ReflashPagerListener;

public class SearchOrderActivity extends TitleActivity implements
		ReflashPagerListener, OnClickListener {

	/**
	 * Holds the last response for the current load: loadData clears it and onSuccess sets it, so
	 * onFinish can tell whether any response arrived.
	 */
	private JSONObject info;
	@ViewInjector(click = true, id = R.id.btn_search)
	private Button btn_search;
	@ViewInjector(id = R.id.et_key)
	private EditText et_key;
	@ViewInjector(id = R.id.lv_no)
	private ReflashPagerListView lv_no;

	private JSONArrayAdapter adapter;
	/**
	 * Starts empty, so any load before the first search sends KEYWORD with no value.
	 */
	private String keyword = "";
	private String token;
	private int shopid;
	private int tstatus = 0;
	private int type;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.setNetworkErrorView(findViewById(R.id.network_error));
		this.initTitle("订单搜索");
		try {
			// If the extra is missing or not a number, the exception is ignored and shopid keeps
			// its default of 0, which is then sent in the request and the token.
			shopid = Integer.valueOf(this.getIntent().getStringExtra("shopid"));
		} catch (Exception e) {

		}

		type = Integer.valueOf(this.getIntent().getStringExtra("type"));
		switch (type) {
		case 3:
			adapter = new JSONArrayAdapter(this, GroupOrderListItem.class);
			break;
		case 4:
			adapter = new JSONArrayAdapter(this, FavOrderListItem.class);
			break;
		default:
			this.showMsg("获取不到type");
			this.finish();
		}
		lv_no.setAdapter(adapter);
		lv_no.setOnReflashPagerListener(this, this);
	}

	private void loadData(int pageindex) {

		info = null;
		SharedPreferences preferences = getSharedPreferences(
				"qilongshop_data", Activity.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString(
				"user_token", "");
		// The digest covers every request field in this fixed order plus the shared key. For
		// example, keyword "abc", page 2, shopid 7, tstatus 0 and type 3 hash
		// "CLIENT_TYPE=MMandroid&KEYWORD=abc&LIMIT=15&PAGE=2&SHOPID=7&TSTATUS=0&TYPE=3&USER_TOKEN=…&USERID=…&"
		// followed by the key. Changing any value or the order changes the token.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid"
				+ "&KEYWORD=" + keyword + "&LIMIT=15"
				+ "&PAGE=" + pageindex + "&SHOPID=" + shopid + "&TSTATUS="
				+ tstatus + "&TYPE=" + type + "&USER_TOKEN=" + user_token
				+ "&USERID=" + userid + "&" + SplashActivity.key);

		new HomeApi().orderlist(token, tstatus, type, shopid, keyword,
				pageindex, userid, user_token, handler);
	}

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

	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			info = response;
			// Any code other than 100 shows the server message and posts an empty page, so the
			// list still completes its refresh or paging; onFinish then sees info set.
			if (response.getIntValue("code") != 100) {
				SearchOrderActivity.this.showMsg(response.getString("msg"));
				lv_no.postBack(new GartelorPage(null, "15", "1", "", "0"));
			} else {
				try {
					JSONObject data = response.getJSONObject("data");
					// The data object is passed with the names of its page-size, page-number,
					// item-list and total fields.
					GartelorPage page = new GartelorPage(data, "limit", "page",
							"list", "total");
					lv_no.postBack(page);
				} catch (Exception e) {
				}
			}
		};

		@Override
		public void onFinish() {
			// This case is reached only when no onSuccess ran for this load. The list still gets
			// an empty page back, using the same "15" limit as the error path.
			if (info == null) {
				SearchOrderActivity.this.showMsg("暂无数据");
				GartelorPage page = new GartelorPage(info, "15", "1", "", "0");
				lv_no.postBack(page);
			}
		};

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			try {
				// If reading the field throws, the keyword falls back to empty rather than keeping
				// the previous search.
				keyword = et_key.getText().toString();
			} catch (Exception e) {
				keyword = "";
			}
			// The list is made visible before page 1 for the new keyword is requested.
			lv_no.setVisibility(View.VISIBLE);
			loadData(1);
			lv_no.fireReload();
			break;

		default:
			break;
		}

	}

}
