package com.gartelor.qilongshopbg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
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

/**
 * Order form for choosing a shop count i and a year count j. The fee is charged per block of ten
 * shops per year.
 */
public class OrderActivity extends TitleActivity implements View.OnClickListener {
	@ViewInjector(id = R.id.tv_shopnum)
	TextView tv_shopnum;
	@ViewInjector(id = R.id.tv_yearnum)
	TextView tv_yearnum;
	@ViewInjector(id = R.id.tv_result)
	TextView tv_result;
	@ViewInjector(id = R.id.btn_shoplessen, click = true)
	Button btn_shoplessen;
	@ViewInjector(id = R.id.btn_shopadd, click = true)
	Button btn_shopadd;
	@ViewInjector(id = R.id.btn_yearlessen, click = true)
	Button btn_yearlessen;
	@ViewInjector(id = R.id.btn_yearadd, click = true)
	Button btn_yearadd;
	@ViewInjector(id = R.id.btn_ok, click = true)
	Button btn_ok;
	@ViewInjector(id = R.id.tv_top)
	TextView tv_top;
	@ViewInjector(id = R.id.tv_total)
	TextView tv_total;
	/**
	 * i is the shop count, j the years, sum the number of ten-shop blocks, z the price per block
	 * per year, and min the lowest allowed shop count.
	 */
	int i = 1;
	int j = 1;
	String str, user_token, userid, token;
	double z;
	int sum = 1;
	int min = 1;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("提交订单");
		SharedPreferences preference = getSharedPreferences("qilongshop_data",
				MODE_PRIVATE);
		userid = preference.getString("userid", "");
		user_token = preference.getString("user_token", "");
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN="
				+ user_token + "&USERID=" + userid + "&" + SplashActivity.key);
		HomeApi api = new HomeApi();
		api.getsupport(token, userid, user_token,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgress();
					}

					@Override
					public void onFinish() {
						hideProgress();
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						Log.i("linky", jsonObject.toString());
						int code = jsonObject.getIntValue("code");
						if (code != 100) {
							showMsg(jsonObject.getString("msg"));
						} else {
							try {
								JSONObject obj = jsonObject
										.getJSONObject("data");
								i = obj.getIntValue("shopcount");
								// The server's current shopcount becomes the floor for the minus
								// button.
								min = i;
								if (i % 10 == 0) {
									sum = i / 10;
								} else {
									sum = i / 10 + 1;
								}
								z = obj.getDouble("price");
								tv_shopnum.setText(String.valueOf(i));
								str = "您本次要开通的店铺数为<font color='red'>"
										+ i
										+ "</font>家，支持最大开店数为<font color='red'>"
										+ sum
										* 10
										+ "</font>家，有效期<font color='red'>"
										+ j
										+ "</font>年。请在线支付费用<font color='red'>"
										+ sum * j * z + "</font>元";

								tv_result.setText(Html.fromHtml(str));
								tv_top.setText("确认开店数量及年数(每" + 10 + "家每年需要缴纳"
										+ z + "元认证费)");
								tv_total.setText(sum * j * z + "元");
							} catch (Exception e) {

							}
						}
					}

				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_shoplessen:
			// Going below min is undone with a message, and the display is left as it was.
			i--;
			if (i < min) {
				i = min;
				showMsg("不能小于创建店铺数");
			} else {
				// sum is i divided by ten, rounded up: 10 gives 1, 11 gives 2, 25 gives 3. With
				// i=11, j=2 and z=500 the fee is 2*2*500 = 2000.0.
				if (i % 10 == 0) {
					sum = i / 10;
				} else {
					sum = i / 10 + 1;
				}
				tv_shopnum.setText(String.valueOf(i));
				str = "您本次要开通的店铺数为<font color='red'>" + i
						+ "</font>家，支持最大开店数为<font color='red'>" + sum * 10
						+ "</font>家，有效期<font color='red'>" + j
						+ "</font>年。请在线支付费用<font color='red'>" + sum * j
						* z + "</font>元";
				tv_result.setText(Html.fromHtml(str));
				tv_total.setText(sum * j * z + "元");
			}
			break;
		case R.id.btn_shopadd:
			i++;
			if (i % 10 == 0) {
				sum = i / 10;
			} else {
				sum = i / 10 + 1;
			}
			tv_shopnum.setText(String.valueOf(i));
			str = "您本次要开通的店铺数为<font color='red'>" + i
					+ "</font>家，支持最大开店数为<font color='red'>" + sum * 10
					+ "</font>家，有效期<font color='red'>" + j
					+ "</font>年。请在线支付费用<font color='red'>" + sum * j * z
					+ "</font>元";
			tv_result.setText(Html.fromHtml(str));
			tv_total.setText(sum * j * z + "元");
			break;
		case R.id.btn_yearlessen:
			j--;
			// Years never go below 1; an attempt is undone with a message.
			if (j < 1) {
				j = 1;
				showMsg("不能小于1");
			} else {
				tv_yearnum.setText(String.valueOf(j));
				str = "您本次要开通的店铺数为<font color='red'>" + i
						+ "</font>家，支持最大开店数为<font color='red'>" + sum * 10
						+ "</font>家，有效期<font color='red'>" + j
						+ "</font>年。请在线支付费用<font color='red'>" + sum * j
						* z + "</font>元";
				tv_result.setText(Html.fromHtml(str));
				tv_total.setText(sum * j * z + "元");
			}
			break;
		case R.id.btn_yearadd:
			j++;
			tv_yearnum.setText(String.valueOf(j));
			str = "您本次要开通的店铺数为<font color='red'>" + i
					+ "</font>家，支持最大开店数为<font color='red'>" + sum * 10
					+ "</font>家，有效期<font color='red'>" + j
					+ "</font>年。请在线支付费用<font color='red'>" + sum * j * z
					+ "</font>元";
			tv_result.setText(Html.fromHtml(str));
			tv_total.setText(sum * j * z + "元");
			break;
		// Passes only the counts as strings; the next screen gets neither the price nor the
		// computed fee.
		case R.id.btn_ok:
			Intent it = new Intent();
			it.setClass(this, OrderPayActivity.class);
			it.putExtra("num", String.valueOf(i));
			it.putExtra("numyears", String.valueOf(j));
			startActivity(it);
			break;
		default:
			break;
		}
	}

}
