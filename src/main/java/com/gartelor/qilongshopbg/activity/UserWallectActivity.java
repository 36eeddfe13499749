/*
 * Shows the wallet balances and leads to the transaction list or to the withdrawal screen.
 * Credentials come from the shared preferences in onCreate, and the balance request runs again in
 * every onResume, so the figures refresh whenever the user returns, for example after a
 * withdrawal. Before opening TiXianActivity it first makes the same getcash request that screen
 * uses. A code other than 100 shows the server message in a dialog instead of opening the screen.
 */
package com.gartelor.qilongshopbg.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.widget.QDialog;

public class UserWallectActivity extends TitleActivity implements View.OnClickListener {
	@ViewInjector(click = true, id = R.id.lay_mingxi)
	LinearLayout lay_mingxi;
	@ViewInjector(click = true, id = R.id.lay_tixian)
	LinearLayout lay_tixian;

	@ViewInjector(id = R.id.balance)
	TextView balance;
	
	@ViewInjector(id = R.id.tv_zengsong)
	TextView tv_zengsong;
	@ViewInjector(id = R.id.tv_dongjie)
	TextView tv_dongjie;
	

	private String userid;
	private String user_token;
	private String token;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("我的钱包");
		SharedPreferences preferences = getSharedPreferences("qilongshop_data", Activity.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		user_token = preferences.getString("user_token", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData(1);
	}

	void loadData(int index) {
		// Signs client type, user token and user id in that order, with SplashActivity.key
		// appended at the end. The MD5 is passed to index together with the raw values.
		token = MD5Util.getMD5String(
				"CLIENT_TYPE=MMandroid"
				+ "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&" + SplashActivity.key);
		HomeApi api = new HomeApi();
		api.index(token, userid, user_token, handler);

	}

	/**
	 * 获取用户钱包
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {
			// Code 100 marks success. Any other code shows msg and leaves the previous figures on
			// screen.
			if (data.getIntValue("code") != 100) {
				showMsg(data.getString("msg"));
			} else {
				try {
					// Reads data.wallectinfo and appends 元 to each of balance, gift_balance and
					// frozen; for example, balance "12.50" shows as "12.50元". A missing object
					// only prints a stack trace.
					JSONObject userdata = data.getJSONObject("data").getJSONObject("wallectinfo");
					
					balance.setText(userdata.getString("balance") + "元");
					tv_zengsong.setText(userdata.getString("gift_balance") + "元");
					tv_dongjie.setText(userdata.getString("frozen") + "元");
				
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_mingxi:
			Intent intent = new Intent(this, UserWallectListActivity.class);
			startActivity(intent);
			break;
		case R.id.lay_tixian:
            token = MD5Util.getMD5String(
                    "CLIENT_TYPE=MMandroid&USER_TOKEN="
                            + user_token
                            + "&USERID="
                            + userid
                            + "&"
                            + SplashActivity.key);
            HomeApi api = new HomeApi();
            api.getcash(token, userid, user_token, new GartelorJsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(JSONObject response)  
                {
                    if (response.getIntValue("code") != 100)
                    {
                        // Both listener callbacks only dismiss the dialog, so the user stays on
                        // the wallet screen either way.
                        QDialog dialog = new QDialog(UserWallectActivity.this);
                        dialog.gone();
                        dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

                            @Override
                            public void onConfirm(DialogInterface dialog) {

                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show("提示", response.getString("msg"));
                    }
                    else
                    {
                        // Only a code of 100 opens the withdrawal screen, and that screen then
                        // loads the card info again on its own.
                        Intent intent = new Intent(UserWallectActivity.this,TiXianActivity.class);
                        startActivity(intent);
                    }
                }
            });
			break;
		}
	}
}
