/*
 * Shows a paged list of cooperation records in a ReflashPagerListView. Reload and refresh both
 * request page 1, and paging requests the page the view asks for. The data object of each reply is
 * wrapped in a GartelorPage that names its limit, page, list and total fields and is handed back
 * to the list view. onCreate loads the first page, and onResume triggers a reload as well.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.listitem.HezuoListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView;

public class HezuoActivity extends TitleActivity implements ReflashPagerListView.ReflashPagerListener {

	@ViewInjector(id = R.id.lv_hezuo)
	private ReflashPagerListView lv_hezuo;

	private String token;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {

		super.onCreate(saveInstanceState);

		initTitle("合作管理");

	
		lv_hezuo.setAdapter(new JSONArrayAdapter(HezuoActivity.this,
				HezuoListItem.class));
		lv_hezuo.setOnReflashPagerListener(this, this);

		loadData(1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a reload is requested each time the screen
		// comes to the front.
		lv_hezuo.fireReload();
	}
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {			
			// Only code 100 is success; otherwise the server's msg is shown and nothing is posted
			// to the list.
			if (data.getIntValue("code") != 100) {
				showMsg(data.getString("msg"));
			} else {				
				JSONObject response = data.getJSONObject("data");
				
				try {							
					lv_hezuo.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(response, "limit",
							"page", "list", "total"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	void loadData(int index) {

		SharedPreferences preferences = getSharedPreferences(
				"qilongshop_data", Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");

		// The signed string fixes LIMIT=15 and takes PAGE from index; for example page 2 gives
		// "...LIMIT=15&PAGE=2&USER_TOKEN=...", which is joined with SplashActivity.key and hashed
		// by MD5Util.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&LIMIT=15&PAGE="
				+ index + "&USER_TOKEN=" + user_token + "&USERID=" + userid
				+ "&" + SplashActivity.key);
		HomeApi homeApi = new HomeApi();
		homeApi.countlist(token, index, userid, user_token, handler);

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

}
