/*
 * Shows a shop's profile as read-only data. onCreate takes the shop id from the Intent and signs a
 * shopindex request with an MD5 of the id, the stored user token and user id, and the shared key.
 * It also disables every edit field and both picker rows. The handler fills the views from
 * data.shop on code 100 and keeps the reply in mObject. onFinish closes the screen with a notice
 * when mObject is still null, so an error code or a parse failure ends the screen. Three broadcast
 * receivers, each registered through its own register method, update the region and district text
 * from values other screens leave in the same preferences file.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.ImageRender;

import java.util.ArrayList;

public class XiugaiShopActivity extends TitleActivity {

	@ViewInjector(id = R.id.et_shopname)
	EditText et_shopname;
	@ViewInjector(id = R.id.et_name)
	EditText et_name;
	@ViewInjector(id = R.id.et_call)
	EditText et_call;
	@ViewInjector(id = R.id.et_tell)
	EditText et_tell;
	@ViewInjector(id = R.id.tv_quyu)
	TextView tv_quyu;
	@ViewInjector(id = R.id.tv_shangquan)
	TextView tv_shangquan;
	@ViewInjector(id = R.id.et_address)
	EditText et_address;
	@ViewInjector(id = R.id.et_renjun)
	EditText et_renjun;
	@ViewInjector(id = R.id.et_jianjie)
	EditText et_jianjie;
	@ViewInjector(id = R.id.tv_time)
	TextView tv_time;
	@ViewInjector(id = R.id.tv_fenlei)
	TextView tv_fenlei;
	@ViewInjector(id = R.id.btn_ok)
	Button btn_ok;
	@ViewInjector(id = R.id.btn_del)
	Button btn_del;
	@ViewInjector(id = R.id.lay_quyu)
	LinearLayout lay_quyu;
	@ViewInjector(id = R.id.lay_shangquan)
	LinearLayout lay_shangquan;

	@ViewInjector(id = R.id.iv_logo)
	ImageView iv_logo;

	/**
	 * The receivers read from this field; it names the same file as the local copy in onCreate.
	 */
	SharedPreferences preferences;
	private String areaid;
	private String shopid;
	private String token;
	JSONObject mObject = null;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("店铺资料");
		shopid = getIntent().getStringExtra("shopid");
		preferences = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		SharedPreferences preferences = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		// For example, shopid "7", token "t" and userid "3" hash the string
		// CLIENT_TYPE=MMandroid&SHOPID=7&USER_TOKEN=t&USERID=3&key. Changing the order or text
		// changes the token.
		token = MD5Util
				.getMD5String("CLIENT_TYPE=MMandroid&SHOPID="
						+ shopid + "&USER_TOKEN=" + user_token
						+ "&USERID=" + userid + "&"
						+ SplashActivity.key);
		new HomeApi().shopindex(token, shopid, userid, user_token, handler);

		// Disabled views don't deliver clicks, so the picker listeners below fire only if these
		// rows are enabled again.
		lay_shangquan.setEnabled(false);
		lay_quyu.setEnabled(false);
		et_address.setEnabled(false);
		et_call.setEnabled(false);
		et_jianjie.setEnabled(false);
		et_name.setEnabled(false);
		et_renjun.setEnabled(false);
		et_shopname.setEnabled(false);
		et_tell.setEnabled(false);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lay_shangquan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(XiugaiShopActivity.this, ShangquanActivity.class);
				// The shop's areaid is set only when the shop data arrives; before that it is
				// null.
				intent.putExtra("areaid", areaid);
				startActivity(intent);
			}
		});

		lay_quyu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(XiugaiShopActivity.this, CityActivity.class);
				// The area picker always starts from the root level "0".
				intent.putExtra("areaid", "0");
				startActivity(intent);
			}
		});

	}

	/**
	 * The handler is a field initializer, so it exists before onCreate passes it to shopindex.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject json) {
			if (json.getIntValue("code") == 100) {
				// mObject is set before parsing so that onFinish treats the reply as a success.
				// The catch resets it if a field is missing; for example, no "shop" object makes
				// dataObj.getJSONObject return null and the next call throws.
				mObject = json;
				try {
					JSONObject dataObj = json.getJSONObject("data");
					JSONObject shopobj = dataObj.getJSONObject("shop");
					ImageRender.newrenderMain(shopobj.getString("logo"),
							iv_logo);
					areaid = shopobj.getString("areaid");
					et_shopname.setText(shopobj.getString("subject"));
					et_name.setText(shopobj.getString("truename"));
					et_call.setText(shopobj.getString("mobile"));
					et_tell.setText(shopobj.getString("tell"));
					tv_quyu.setText(shopobj.getString("areaname"));
					tv_shangquan.setText(shopobj.getString("districtname"));
					et_address.setText(shopobj.getString("detailaddress"));
					et_renjun.setText(shopobj.getString("avgprice"));
					et_jianjie.setText(shopobj.getString("introduce"));
					tv_time.setText(shopobj.getString("hours"));
					JSONArray array = shopobj.getJSONArray("catename");
					// For example, catename ["Food","Tea"] becomes Food,Tea: the brackets and
					// quotes are stripped from the JSON text and the commas stay.
					String fenlei = array.toString().replace("[", "")
							.replace("]", "").replaceAll("\"", "")
							.replaceAll("\"", "");
					tv_fenlei.setText(fenlei);
				} catch (Exception e) {
					mObject = null;
				}
			} else {
				showMsg(json.getString("msg"));
			}
		}

		@Override
		public void onStart() {

			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
			// This runs after onSuccess. A null mObject means no usable shop data was shown, so
			// the screen closes.
			if (mObject == null) {
				showMsg("暂无数据");
				XiugaiShopActivity.this.finish();
			}
		}
	};

	public void registerAreaLevelReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("areaid_1");
		// 注册广播
		registerReceiver(mAreaLevelReceiver, myIntentFilter);
	}

	/**
	 * cityNames collects one name per area-level broadcast, and quyu joins them when the done
	 * broadcast arrives.
	 */
	ArrayList<String> cityNames = new ArrayList<String>();
	String quyu = "";

	private BroadcastReceiver mAreaLevelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Each "areaid_1" broadcast appends the city_name last stored in preferences, or
				// "0" if none is stored.
				cityNames.add(preferences.getString("city_name", "0"));
			} catch (Exception e) {

			}

		}
	};

	public void registerAreaDoneReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("areaid_ok");
		// 注册广播
		registerReceiver(mAreaDoneReceiver, myIntentFilter);
	}

	private BroadcastReceiver mAreaDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Takes the final area id and joins the collected names with no separator, so
				// ["A","B"] gives "AB". It then resets the district text, because that district
				// belonged to the previous area.
				areaid = preferences.getString("city_areaid", "0");
				for (int a = 0; a < cityNames.size(); a++) {
					quyu = quyu + cityNames.get(a);
				}
				tv_quyu.setText(quyu);
				cityNames = null;
				tv_shangquan.setText("请选择商圈");
			} catch (Exception e) {

			}

		}
	};

	public void registerShangquanReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("shangquan");
		// 注册广播
		registerReceiver(mShangquanReceiver, myIntentFilter);
	}

	private BroadcastReceiver mShangquanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The district name comes from preferences, or "0" if none is stored.
			tv_shangquan.setText(preferences.getString("shangquan_name", "0"));
		}
	};
}
