/*
 * Verifies a ticket by serial number and password for a shop. Both inputs must be at least three
 * characters long before a request is made. The request is signed by an MD5 digest over the
 * password, shop id, serial and stored user credentials, and sent with HomeApi.ticketverify. On
 * code 100 the inputs and shopid go to ResultActivity with channel "sn_paw", and this screen
 * closes.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

public class QuanYanzhengActivity extends TitleActivity implements
		View.OnClickListener {

	/**
	 * Starts as "" and is forced back to "" in onCreate when the extra is absent, so the token
	 * never contains the text "null" for it.
	 */
	private String shopid = "";
	@ViewInjector(id = R.id.btn_ok, click = true)
	Button btn_ok;
	@ViewInjector(id = R.id.et_paw)
	EditText et_paw;
	@ViewInjector(id = R.id.et_sn)
	EditText et_sn;
	private String token;
	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			// Disabling the button while the request runs blocks duplicate submissions, and
			// onFinish re-enables it.
			btn_ok.setEnabled(false);
			btn_ok.setText("验证中...");
		}

		@Override
		public void onFinish() {
			btn_ok.setEnabled(true);
			btn_ok.setText("验证");
		}

		@Override
		public void onSuccess(JSONObject response) {
			int code = response.getIntValue("code");
			// Any code other than 100 only shows the server message and leaves the inputs for
			// another try.
			if (code != 100) {
				showMsg(response.getString("msg"));
			} else {
				try {
					Intent intent = new Intent();
					// 跳转验证结果界面
					intent.setClass(QuanYanzhengActivity.this,
							ResultActivity.class);
					intent.putExtra("sn", et_sn.getText().toString());
					intent.putExtra("paw", et_paw.getText().toString());
					intent.putExtra("shopid", shopid);
					intent.putExtra("channel", "sn_paw");
					startActivity(intent);
					finish();
				} catch (Exception exception) {
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("奇龙券验证");
		try {
			shopid = getIntent().getStringExtra("shopid");
		} catch (Exception exception) {
			shopid = "";
		}
		if (shopid == null) {
			shopid = "";
		}
	}

	@Override
	public void onClick(View v) {
		// Inputs shorter than three characters are rejected without a request.
		if (et_paw.getText().toString().length() < 3
				|| et_sn.getText().toString().length() < 3) {
			showMsg("请填写正确的券号密码！");
		} else {
			SharedPreferences preferences = getSharedPreferences(
					"qilongshop_data", Context.MODE_PRIVATE);
			String userid = preferences.getString("userid", "");
			String user_token = preferences.getString("user_token", "");
			// Keys are concatenated in the fixed order PASSWD, SHOPID, SN, USER_TOKEN, USERID,
			// then SplashActivity.key. The same text values are sent separately to ticketverify.
			token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&PASSWD="
					+ et_paw.getText().toString() + "&SHOPID=" + shopid
					+ "&SN=" + et_sn.getText().toString() + "&USER_TOKEN="
					+ user_token + "&USERID=" + userid + "&" + SplashActivity.key);

			new HomeApi().ticketverify(token, shopid, et_sn.getText().toString(), et_paw
					.getText().toString(), userid, user_token, handler);
		}
	}
}
