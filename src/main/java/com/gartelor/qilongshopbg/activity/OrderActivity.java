/*
 * Lets a merchant pick how many shops to open and for how many years, and shows the fee before
 * moving on to payment. onCreate signs a request with the stored credentials and asks HomeApi for
 * the current shop count and price. The reply sets shopnum, the floor min, sum and price, and
 * draws the summary. Each plus or minus button changes one count, recomputes sum when the shop
 * count changes, and redraws the summary and the total. The OK button passes both counts to
 * OrderPayActivity.
 */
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
 * Order form for choosing a shop count and a year count. The fee is charged per block of ten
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
	 * shopnum is the shop count, yearnum the years, sum the number of ten-shop blocks, price the fee per block
	 * per year, and min the lowest allowed shop count.
	 */
	int shopnum = 1;
	int yearnum = 1;
	/**
	 * str holds the HTML summary. Its numbers are wrapped in red font tags, which Html.fromHtml
	 * renders as colored text.
	 */
	String str, user_token, userid, token;
	/**
	 * price stays 0.0 until the support reply arrives, so any total drawn before then reads 0.0.
	 */
	double price;
	int sum = 1;
	/**
	 * min stays 1 until the reply arrives. After that it holds the server's shop count, which is
	 * the lowest value the minus button allows.
	 */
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
							// A missing data object or price throws and ends the update with no
							// message. Fields already assigned, such as shopnum and min, keep
							// their new values.
							try {
								JSONObject obj = jsonObject
										.getJSONObject("data");
								shopnum = obj.getIntValue("shopcount");
								// The reported shop count becomes the floor. The user can raise
								// the count but not lower it below this value.
								min = shopnum;
								// Rounds up in the same way as onClick: a shopcount of 20 gives
								// sum 2, and 21 gives 3.
								if (shopnum % 10 == 0) {
									sum = shopnum / 10;
								} else {
									sum = shopnum / 10 + 1;
								}
								price = obj.getDouble("price");
								tv_shopnum.setText(String.valueOf(shopnum));
								// The fee is sum*yearnum*price computed as a double, so it always
								// prints with a decimal part. For example, 2*1*500 shows as
								// 1000.0.
								str = "您本次要开通的店铺数为<font color='red'>"
										+ shopnum
										+ "</font>家，支持最大开店数为<font color='red'>"
										+ sum
										* 10
										+ "</font>家，有效期<font color='red'>"
										+ yearnum
										+ "</font>年。请在线支付费用<font color='red'>"
										+ sum * yearnum * price + "</font>元";

								tv_result.setText(Html.fromHtml(str));
								tv_top.setText("确认开店数量及年数(每" + 10 + "家每年需要缴纳"
										+ price + "元认证费)");
								tv_total.setText(sum * yearnum * price + "元");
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
			// The decrement happens first and is undone when it drops below min, so shopnum never
			// ends below min. The shop count text is not redrawn in that case.
			shopnum--;
			if (shopnum < min) {
				shopnum = min;
				showMsg("不能小于创建店铺数");
			} else {
				// sum is shopnum divided by ten, rounded up: 10 gives 1, 11 gives 2, 25 gives 3. With
				// shopnum=11, yearnum=2 and price=500 the fee is 2*2*500 = 2000.0.
				if (shopnum % 10 == 0) {
					sum = shopnum / 10;
				} else {
					sum = shopnum / 10 + 1;
				}
				tv_shopnum.setText(String.valueOf(shopnum));
				str = "您本次要开通的店铺数为<font color='red'>" + shopnum
						+ "</font>家，支持最大开店数为<font color='red'>" + sum * 10
						+ "</font>家，有效期<font color='red'>" + yearnum
						+ "</font>年。请在线支付费用<font color='red'>" + sum * yearnum
						* price + "</font>元";
				tv_result.setText(Html.fromHtml(str));
				tv_total.setText(sum * yearnum * price + "元");
			}
			break;
		case R.id.btn_shopadd:
			// There is no upper limit. Crossing a multiple of ten raises sum: going from 10 to 11
			// moves sum from 1 to 2.
			shopnum++;
			if (shopnum % 10 == 0) {
				sum = shopnum / 10;
			} else {
				sum = shopnum / 10 + 1;
			}
			tv_shopnum.setText(String.valueOf(shopnum));
			str = "您本次要开通的店铺数为<font color='red'>" + shopnum
					+ "</font>家，支持最大开店数为<font color='red'>" + sum * 10
					+ "</font>家，有效期<font color='red'>" + yearnum
					+ "</font>年。请在线支付费用<font color='red'>" + sum * yearnum * price
					+ "</font>元";
			tv_result.setText(Html.fromHtml(str));
			tv_total.setText(sum * yearnum * price + "元");
			break;
		case R.id.btn_yearlessen:
			// Years have a fixed floor of 1. sum does not depend on years, so it is not recomputed
			// here.
			yearnum--;
			if (yearnum < 1) {
				yearnum = 1;
				showMsg("不能小于1");
			} else {
				tv_yearnum.setText(String.valueOf(yearnum));
				str = "您本次要开通的店铺数为<font color='red'>" + shopnum
						+ "</font>家，支持最大开店数为<font color='red'>" + sum * 10
						+ "</font>家，有效期<font color='red'>" + yearnum
						+ "</font>年。请在线支付费用<font color='red'>" + sum * yearnum
						* price + "</font>元";
				tv_result.setText(Html.fromHtml(str));
				tv_total.setText(sum * yearnum * price + "元");
			}
			break;
		case R.id.btn_yearadd:
			yearnum++;
			// Years have no upper limit. Each tap adds one more year at the same per-block price.
			tv_yearnum.setText(String.valueOf(yearnum));
			str = "您本次要开通的店铺数为<font color='red'>" + shopnum
					+ "</font>家，支持最大开店数为<font color='red'>" + sum * 10
					+ "</font>家，有效期<font color='red'>" + yearnum
					+ "</font>年。请在线支付费用<font color='red'>" + sum * yearnum * price
					+ "</font>元";
			tv_result.setText(Html.fromHtml(str));
			tv_total.setText(sum * yearnum * price + "元");
			break;
		case R.id.btn_ok:
			Intent it = new Intent();
			it.setClass(this, OrderPayActivity.class);
			// Both counts travel as strings under num and numyears. The fee itself is not passed
			// to OrderPayActivity.
			it.putExtra("num", String.valueOf(shopnum));
			it.putExtra("numyears", String.valueOf(yearnum));
			startActivity(it);
			break;
		default:
			break;
		}
	}

}
