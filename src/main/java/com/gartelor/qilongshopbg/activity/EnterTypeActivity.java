/*
 * Lets the merchant pick one of three entry types and sends the choice to the server. Tapping a
 * row sets type and highlights that row's icon. btn_ok signs the choice together with userid,
 * user_token and SplashActivity.key, records it in sentType and calls enterway. A code-100 reply
 * persists that type as shop_type and opens ShopDataActivity with it.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

public class EnterTypeActivity extends TitleActivity implements
		View.OnClickListener {

	@ViewInjector(id = R.id.iv1)
	ImageView iv1;
	@ViewInjector(id = R.id.iv2)
	ImageView iv2;
	@ViewInjector(id = R.id.iv3)
	ImageView iv3;

	@ViewInjector(id = R.id.view4)
	View view4;
	@ViewInjector(id = R.id.view5)
	View view5;
	@ViewInjector(id = R.id.tv_5)
	TextView tv_5;
	@ViewInjector(id = R.id.tv_6)
	TextView tv_6;

	/**
	 * The rows map to type values out of order: lay_1 gives 1, lay_2 gives 3 and lay_3 gives 2.
	 */
	@ViewInjector(click = true, id = R.id.lay_1)
	LinearLayout lay_1;
	@ViewInjector(click = true, id = R.id.lay_2)
	LinearLayout lay_2;
	@ViewInjector(click = true, id = R.id.lay_3)
	LinearLayout lay_3;

	@ViewInjector(click = true, id = R.id.btn_ok)
	Button btn_ok;
	/**
	 * Starts at 3, the value lay_2 sets, so confirming without tapping a row sends 3.
	 */
	String type = "3"; // 1-普通商户，2-VIP，3-认证商户
	/** The type sent with the last confirm, which the reply saves and forwards. */
	String sentType;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("选择入驻类型");
		editor = getSharedPreferences("qilongshop_data", MODE_PRIVATE).edit();
	}

	SharedPreferences.Editor editor;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_1:
			type = "1";
			// Type 1 hides view4, view5, tv_5 and tv_6, and the other two types show them again,
			// so switching between rows restores them; the chosen row's icon gets qlsj_2 and the
			// other two get qlsj_3.
			view4.setVisibility(View.GONE);
			view5.setVisibility(View.GONE);
			tv_5.setVisibility(View.GONE);
			tv_6.setVisibility(View.GONE);
			iv1.setBackgroundResource(R.drawable.qlsj_2);
			iv2.setBackgroundResource(R.drawable.qlsj_3);
			iv3.setBackgroundResource(R.drawable.qlsj_3);
			break;
		case R.id.lay_2:
			type = "3";
			view4.setVisibility(View.VISIBLE);
			view5.setVisibility(View.VISIBLE);
			tv_5.setVisibility(View.VISIBLE);
			tv_6.setVisibility(View.VISIBLE);
			iv1.setBackgroundResource(R.drawable.qlsj_3);
			iv2.setBackgroundResource(R.drawable.qlsj_2);
			iv3.setBackgroundResource(R.drawable.qlsj_3);
			break;
		case R.id.lay_3:
			type = "2";
			view4.setVisibility(View.VISIBLE);
			view5.setVisibility(View.VISIBLE);
			tv_5.setVisibility(View.VISIBLE);
			tv_6.setVisibility(View.VISIBLE);
			iv1.setBackgroundResource(R.drawable.qlsj_3);
			iv2.setBackgroundResource(R.drawable.qlsj_3);
			iv3.setBackgroundResource(R.drawable.qlsj_2);
			break;
		case R.id.btn_ok:
			SharedPreferences preferences = getSharedPreferences(
					"qilongshop_data", MODE_PRIVATE);
			String userid = preferences.getString("userid", "");
			String user_token = preferences.getString("user_token", "");
			// TYPE sits between CLIENT_TYPE and USER_TOKEN in the hashed text; type 2, userid 7
			// and user_token ab give "CLIENT_TYPE=MMandroid&TYPE=2&USER_TOKEN=ab&USERID=7&"
			// followed by the key.
			String token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid"
					+ "&TYPE=" + type
					+ "&USER_TOKEN=" + user_token + "&USERID=" + userid
					+ "&" + SplashActivity.key);
			sentType = type;
			new HomeApi().enterway(token, userid, user_token, type, handler);
			break;

		default:
			break;
		}

	}

	/**
	 * No progress indicator is shown for this request; a code other than 100 only shows msg, and
	 * the screen stays open.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			Log.i("linky", response.toString());
			if (response.getIntValue("code") != 100) {
				showMsg(response.getString("msg"));
			} else {
				try {
					// The type that was sent is saved, not the one selected now. This activity stays
					// open, so back from ShopDataActivity returns here.
					editor.putString("shop_type", sentType);
					editor.commit();
					Intent i = new Intent();
					i.setClass(EnterTypeActivity.this, ShopDataActivity.class);
					i.putExtra("type", sentType);
					startActivity(i);
				} catch (Exception e) {
				}
			}
		}

	};

}
