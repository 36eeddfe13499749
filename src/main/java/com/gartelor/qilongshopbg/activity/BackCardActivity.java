/*
 * Collects a bank card number for a quick-pay order and hands the payment to a web page. As the
 * number is typed, its first six characters trigger a card lookup that shows the card's logo and
 * title, and the confirm button is enabled from fourteen characters on. A click first asks the
 * server whether the card is already bound, and only an unbound card goes on to pay(). pay() opens
 * WebActivity with a signed URL, and onActivityResult turns its answer into a message or, on
 * success, a broadcast and a jump to the main screen. Every request is signed with an MD5 of its
 * parameters plus SplashActivity.key.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.BaseApi;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.http.RequestParams;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.ImageRender;

public class BackCardActivity extends TitleActivity implements OnClickListener {
	// 界面控件
	@ViewInjector(id = R.id.et_no)
	private EditText et_no;
	@ViewInjector(id = R.id.btn_ok, click = true)
	private Button btn_ok;
	@ViewInjector(id = R.id.iv_bark)
	private ImageView iv_bark;
	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;

	// 常量
	private static final String url_toBindUnionpayFastCard = "/pay/toBindUnionpayFastCard?";

	// 用户信息
	private String user_token;
	/**
	 * userid and user_token come from the "qilongshop_data" preferences and default to an empty
	 * string; they go into every signature and request on this screen.
	 */
	private String userid;
	private String token;
	/**
	 * Order id comes from the starting Intent's "orderid" extra; if the caller omitted it, string
	 * concatenation puts "null" into the pay signature.
	 */
	private String orderid;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// 界面
		initTitle("快捷支付");
		setNetworkErrorView(findViewById(R.id.network_error));
		// 用户信息
		preferences = this
				.getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		user_token = preferences.getString("user_token", "");
		orderid = this.getIntent().getStringExtra("orderid");

		// 设置监听
		et_no.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged fires on every edit, so a lookup runs each time the length becomes
				// exactly 6, whether the sixth character was typed or the text was deleted back to
				// six.
				if (s.toString().length() == 6)
					getcardtype();
				if (s.toString().length() < 6) {
					iv_bark.setVisibility(View.INVISIBLE);
					tv_name.setVisibility(View.INVISIBLE);
				}
				// Enabled only for 14 or more characters; e.g. a 13-digit entry keeps the button
				// disabled.
				btn_ok.setEnabled(s.toString().length() > 13);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 获取卡logo
	 * */
	private GartelorJsonHttpResponseHandler getcard_handler = new GartelorJsonHttpResponseHandler() {
		public void onSuccess(com.alibaba.fastjson.JSONObject response) {
			Log.i("linky", response.toString());
			// A code of 100 marks success; any other code shows the server's msg text instead.
			if (response.getIntValue("code") != 100)
				showMsg(response.getString("msg"));
			else {
				// Parsing failures are caught and dropped, so the logo and title keep whatever
				// state they had reached when the failure occurred.
				try {
					JSONObject jdata = response.getJSONObject("data");
					JSONObject cardInfo = jdata.getJSONObject("cardInfo");
					iv_bark.setVisibility(View.VISIBLE);
					tv_name.setVisibility(View.VISIBLE);
					ImageRender.newrenderMain(cardInfo.getString("cardlogo"),
							iv_bark);
					tv_name.setText(cardInfo.getString("title"));
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * The signature string lists ACCNO, CLIENT_TYPE, USER_TOKEN and USERID in this fixed order,
	 * followed by the shared key; changing the order or a name changes the digest sent as token.
	 */
	void getcardtype() {
		// 生成验证key
		token = MD5Util.getMD5String("ACCNO="+et_no.getText().toString()+"&CLIENT_TYPE=MMandroid"
				+ "&USER_TOKEN=" + user_token + "&USERID="
				+ userid + "&" + SplashActivity.key);
		new HomeApi().getcardtype(token, userid,user_token,et_no.getText().toString(), getcard_handler);
	}

	/**
	 * Runs only after checkcard_handler finds the card unbound. The signed fields are CARDNUMBER,
	 * CLIENT_TYPE, ORDERID, USER_TOKEN and USERID, and the same values form the query string
	 * appended after the path's trailing "?".
	 */
	void pay() {
		// 生成验证key
		token = MD5Util.getMD5String("CARDNUMBER="+et_no.getText().toString()+"&CLIENT_TYPE=MMandroid"
				+ "&ORDERID=" + orderid + "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&"
				+ SplashActivity.key);
		RequestParams params = new RequestParams();
		params.put("api_token", token);
		params.put("client_type", "MMandroid");
		params.put("user_token", user_token);
		params.put("userid", userid);
		params.put("orderid",orderid);
		params.put("cardNumber",et_no.getText().toString());
		String url = BaseApi.getFullPath(url_toBindUnionpayFastCard)
				+ params.toString();
		/* 开始支付 */
		Log.i("linky", "url=" + BaseApi.getFullPath(url_toBindUnionpayFastCard));
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setClass(this, WebActivity.class);
		// Request code 1 routes WebActivity's result to the requestCode == 1 branch of
		// onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * 验证银行卡是否被绑定
	 * */
	private GartelorJsonHttpResponseHandler checkcard_handler = new GartelorJsonHttpResponseHandler() {
		public void onSuccess(com.alibaba.fastjson.JSONObject response) {
			Log.i("linky", response.toString());
			if (response.getIntValue("code") != 100)
				showMsg(response.getString("msg"));
			else {
				try {
					JSONObject jdata = response.getJSONObject("data");
					// A status of 0 means the card is already bound, so the user is told to pay
					// directly and this screen closes without paying.
					if(jdata.getIntValue("status")==0)
					{
						showMsg("此卡已绑定，请直接选择付款！");
						BackCardActivity.this.finish();
					}
					else{
						pay();
					}
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * This signature names the card number PARAM, where the lookup uses ACCNO and the payment uses
	 * CARDNUMBER.
	 */
	void checkcard() {
		// 生成验证key
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid"
				+ "&PARAM="+et_no.getText().toString()+"&USER_TOKEN=" + user_token + "&USERID="
				+ userid + "&" + SplashActivity.key);
		new HomeApi().checkcard(token, userid,user_token,et_no.getText().toString(), checkcard_handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			checkcard();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The pay_result extra is read only for request code 10; "success" and "cancel" return
		// early, and any other value falls through.
		if (requestCode == 10 && data != null) {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				showMsg("支付成功");
				satrtPaySuccess();
				return;
			}
			if (str.equalsIgnoreCase("cancel")) {
				showMsg("取消支付");
				return;
			}
		}

		if (requestCode == 1) {
			switch (resultCode) {
			case RESULT_CANCELED:
				showMsg("取消支付");
				return;

			// RESULT_FIRST_USER carries a msg to show and a boolean ret; a true ret counts as
			// paid, while false falls through to the failure message.
			case RESULT_FIRST_USER:
				showMsg(data.getStringExtra("msg"));
				boolean ret = data.getBooleanExtra("ret", false);
				if (ret) {
					satrtPaySuccess();
					return;
				}
				break;
			default:
				break;
			}
		}
		// Reached by every result that did not return above, e.g. request code 1 with RESULT_OK;
		// after RESULT_FIRST_USER, the server msg and "支付失败" are shown one after the other.
		showMsg("支付失败");
	}

	/**
	 * Sends an Intent with action "success" to any registered receivers, opens EnterMainActivity
	 * and closes this screen.
	 */
	public void satrtPaySuccess() {
		Intent mIntent = new Intent("success");
		sendBroadcast(mIntent);
		Intent intent = new Intent(this, EnterMainActivity.class);
		startActivity(intent);
		this.finish();
	}
}
