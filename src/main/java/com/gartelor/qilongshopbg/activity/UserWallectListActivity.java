/*
 * Shows the wallet's income and expense records in a paged list that can be refreshed. The list's
 * reload, refresh and paging callbacks all lead into loadData, which reads the credentials fresh
 * from the shared preferences on every call and signs the page request. The response goes back to
 * the list through postBack, as a GartelorPage built from the pageSize, pageIndex, list and total
 * fields of data.
 */
package com.gartelor.qilongshopbg.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.listitem.UserWallectListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView;

public class UserWallectListActivity extends TitleActivity implements ReflashPagerListView.ReflashPagerListener {
	@ViewInjector(id = R.id.ListView_logs)
	private ReflashPagerListView container;

	private String token;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("收支明细");

		container.setAdapter(new JSONArrayAdapter(this, UserWallectListItem.class));
		container.setOnReflashPagerListener(this, this);
		this.loadData(1);
	}

	void loadData(int index) {

		SharedPreferences preferences = getSharedPreferences("qilongshop_data", Activity.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		// LIMIT is fixed at 15 and is part of the signature. PAGE is the requested index, so page
		// 2 signs "...&LIMIT=15&PAGE=2&USER_TOKEN=...". walletlist receives the index but not the
		// limit.
		token = MD5Util.getMD5String(
				"CLIENT_TYPE=MMandroid" + "&LIMIT=15&PAGE=" + index + "&USER_TOKEN=" + user_token + "&USERID=" + userid
						+ "&" + SplashActivity.key);
		HomeApi api = new HomeApi();
		api.walletlist(token, index, userid, user_token, handler);
	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			// No code check is made here: whatever data holds is wrapped, and a failure while
			// building or posting the page goes to the catch below.
			JSONObject data = response.getJSONObject("data");
			try
			{
				container.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(data, "pageSize", "pageIndex", "list", "total"));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// Unreadable paging fields end the load with an empty page and a message.
				showMsg("获取数据失败");
				container.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(null, "pageSize", "pageIndex", "list", "total"));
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

}
