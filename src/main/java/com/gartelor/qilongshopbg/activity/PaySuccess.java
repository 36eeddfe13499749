/*
 * Shown after payment. It signs orderid and the stored user credentials with MD5 and calls
 * HomeApi.timecheck. The handler stores the response "data" object in info only when the code is
 * 100. At finish, if info is still null, the screen shows a no-data message and closes. The OK
 * button opens EnterMainActivity and closes this screen.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

public class PaySuccess extends BaseActivity implements View.OnClickListener {
	@ViewInjector(id = R.id.tv_nos)
	private TextView tv_nos;
	@ViewInjector(id = R.id.tv_money)
	private TextView tv_money;
	@ViewInjector(id = R.id.btn_ok ,click = true)
	private Button btn_ok;
	JSONObject info;
	private String orderId;
	SharedPreferences preferences;
	private String userid, user_token, token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		user_token = preferences.getString("user_token", "");
		orderId=getIntent().getStringExtra("orderid");
		// The digest input follows the fixed key order CLIENT_TYPE, ORDERID, USER_TOKEN, USERID,
		// then the key from SplashActivity.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&ORDERID="+orderId+"&USER_TOKEN="+user_token+"&USERID="+userid+"&"
				+ SplashActivity.key);
		new HomeApi().timecheck(token,userid, user_token, orderId, success_handler);
	}
	private GartelorJsonHttpResponseHandler success_handler= new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			showProgress();
		}
		@Override
		public void onFinish() {
			hideProgress();
			// info is set only by a code-100 response, so an error code, a parse exception or a
			// failed request all end here with the screen closed.
			if (PaySuccess.this.info == null) {
				showMsg("暂无数据");
				finish();
			}
		}
		@Override
		public void onSuccess(JSONObject datainfo) {
			Log.i("linky", datainfo.toString());
			// Exceptions are swallowed, which leaves info null for the finish check.
			try {
				int code = datainfo.getIntValue("code");
				if(code!=100)
				{
					showMsg(datainfo.getString("msg"));
				} else {
					info = datainfo.getJSONObject("data");
				}
			} catch (Exception e) {
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:			
			startActivity(new Intent(PaySuccess.this, EnterMainActivity.class));
			finish();
			break;

		default:
			break;
		}
	}
}
