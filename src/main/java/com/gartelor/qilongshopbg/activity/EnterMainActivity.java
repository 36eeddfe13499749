/*
 * Shows a merchant's progress through sign-up and points one main button, btn_ok, at the next
 * unfinished step. Each onResume reads the stored userid and user_token, signs them with
 * SplashActivity.key into an MD5 token and calls checkapply. The reply lands in handler, which
 * fills in the step rows, persists shop_type and shop_payauth, and rebinds btn_ok. Basic data,
 * certification, shop and payment are checked in that order, and an unfinished one stops the
 * handler before the rows after it are filled. The side buttons handled in onClick reopen steps
 * the handler has marked done.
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

public class EnterMainActivity extends TitleActivity implements
		View.OnClickListener {

	/**
	 * Each step row has an icon (iv_*), a status text (tv_*) and two connector views (view_* and
	 * view_*2); the handler marks a step done by giving the icon qlsj_2 and both connectors the
	 * green colour.
	 */
	@ViewInjector(id = R.id.iv_type)
	ImageView iv_type;
	@ViewInjector(id = R.id.iv_base)
	ImageView iv_base;
	@ViewInjector(id = R.id.iv_vip)
	ImageView iv_vip;
	@ViewInjector(id = R.id.iv_shop)
	ImageView iv_shop;
	@ViewInjector(id = R.id.iv_pay)
	ImageView iv_pay;
	@ViewInjector(id = R.id.iv_submit)
	ImageView iv_submit;

	@ViewInjector(id = R.id.tv_type)
	TextView tv_type;
	@ViewInjector(id = R.id.tv_base)
	TextView tv_base;
	@ViewInjector(id = R.id.tv_vip)
	TextView tv_vip;
	@ViewInjector(id = R.id.tv_shop)
	TextView tv_shop;
	@ViewInjector(id = R.id.tv_pay)
	TextView tv_pay;
	@ViewInjector(id = R.id.tv_submit)
	TextView tv_submit;
	@ViewInjector(id = R.id.tv_result)
	TextView tv_result;
	@ViewInjector(id = R.id.tv_stu)
	TextView tv_stu;

	@ViewInjector(id = R.id.view_base)
	View view_base;
	@ViewInjector(id = R.id.view_vip)
	View view_vip;
	@ViewInjector(id = R.id.view_shop)
	View view_shop;
	@ViewInjector(id = R.id.view_pay)
	View view_pay;
	@ViewInjector(id = R.id.view_submit)
	View view_submit;
	@ViewInjector(id = R.id.view_base2)
	View view_base2;
	@ViewInjector(id = R.id.view_vip2)
	View view_vip2;
	@ViewInjector(id = R.id.view_shop2)
	View view_shop2;
	@ViewInjector(id = R.id.view_pay2)
	View view_pay2;
	@ViewInjector(id = R.id.view_submit2)
	View view_submit2;

	/**
	 * tv_top labels the current step and btn_ok performs it; the handler's setOnClickListener
	 * calls replace btn_ok's listener, and onClick has no case for btn_ok or tv_top.
	 */
	@ViewInjector(click = true, id = R.id.tv_top)
	TextView tv_top;
	@ViewInjector(id = R.id.lay_result)
	LinearLayout lay_result;
	@ViewInjector(id = R.id.lay_vip)
	LinearLayout lay_vip;
	@ViewInjector(id = R.id.lay_pay)
	LinearLayout lay_pay;
	@ViewInjector(click = true, id = R.id.btn_ok)
	Button btn_ok;
	@ViewInjector(click = true, id = R.id.btn_choose)
	Button btn_choose;
	@ViewInjector(click = true, id = R.id.btn_vip)
	Button btn_vip;
	@ViewInjector(click = true, id = R.id.btn_shop)
	Button btn_shop;
	@ViewInjector(click = true, id = R.id.btn_base)
	Button btn_base;

	/**
	 * type holds mertype as a string from the last successful reply and is forwarded as the "type"
	 * extra; it stays null until a reply arrives.
	 */
	String userid, user_token, token, type;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("商户入驻");

		// The handler writes through this editor, and onCreate runs before onResume sends the
		// request, so the editor is set by the time a reply comes back.
		editor = getSharedPreferences("qilongshop_data", MODE_PRIVATE).edit();
	}

	SharedPreferences.Editor editor;

	@Override
	protected void onResume() {

		// Credentials are read again on every resume and the request is resent, so the rows
		// reflect steps finished on the screens this one opens; missing keys give "" and a token
		// is still computed.
		SharedPreferences preferences = getSharedPreferences("qilongshop_data",
				MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		user_token = preferences.getString("user_token", "");

		// The hashed text is the parameters in this fixed order followed by the key; with userid
		// "7" and user_token "ab" it begins "CLIENT_TYPE=MMandroid&USER_TOKEN=ab&USERID=7&".
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid"
				+ "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&"
				+ SplashActivity.key);
		new HomeApi().checkapply(token, userid, user_token, handler);
		super.onResume();
	}

	/**
	 * One handler serves every checkapply call, with the progress indicator shown from onStart
	 * until onFinish.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
		}

		@Override
		public void onSuccess(JSONObject response) {
			Log.i("linky", response.toString());
			// Any code other than 100 shows the server's msg and leaves the rows as they were.
			if (response.getIntValue("code") != 100) {
				showMsg(response.getString("msg"));
			} else {
				try {
					final JSONObject data = response.getJSONObject("data");

					// A missing info makes getString return null, so equals throws; the inner
					// catch keeps that from aborting the rest, and the result row stays hidden.
					try {
						if (!data.getString("info").equals("")) {
							lay_result.setVisibility(View.VISIBLE);
							tv_result.setText(data.getString("info"));
						}
					} catch (Exception e) {
					}

					// mertype 1 has no certification or payment steps, so those rows are hidden;
					// any other value shows them.
					if (data.getIntValue("mertype") == 1)// 普通商户
					{
						lay_vip.setVisibility(View.GONE);
						lay_pay.setVisibility(View.GONE);
					} else {
						lay_vip.setVisibility(View.VISIBLE);
						lay_pay.setVisibility(View.VISIBLE);
					}
					// commit writes both values synchronously before the step rows are filled.
					type = data.getString("mertype");
					editor.putString("shop_type", type);
					editor.putString("shop_payauth",data.getString("payauth"));
					editor.commit();
					// The checks below run afterwards and most of them rebind btn_ok, so the
					// action set for 0 lasts only if none of them does; for 1 to 3 the type is
					// shown as settled and btn_choose lets the user pick again.
					switch (data.getIntValue("mertype"))// 入驻类型
					{
					case 0:// 未完成
						tv_type.setText("未完成");
						btn_ok.setText("选择入驻类型");
						tv_top.setText("入驻类型：");
						btn_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(
										EnterMainActivity.this,
										EnterTypeActivity.class));
							}
						});
						break;
					case 1:// 普通
						tv_type.setText("普通商户");
						tv_type.setTextColor(getResources().getColor(
								R.color.gray7));
						btn_choose.setVisibility(View.VISIBLE);
						iv_type.setBackgroundResource(R.drawable.qlsj_2);
						break;
					case 2:// VIP
						tv_type.setText("VIP商户");
						tv_type.setTextColor(getResources().getColor(
								R.color.gray7));
						btn_choose.setVisibility(View.VISIBLE);
						iv_type.setBackgroundResource(R.drawable.qlsj_2);
						break;
					case 3:// 认证
						tv_type.setText("认证商户");
						tv_type.setTextColor(getResources().getColor(
								R.color.gray7));
						btn_choose.setVisibility(View.VISIBLE);
						iv_type.setBackgroundResource(R.drawable.qlsj_2);
						break;
					}
					// ----------资料
					if (data.getIntValue("merchant") == 1)// 基本资料
					{
						tv_base.setText("已完成");
						tv_base.setTextColor(getResources().getColor(
								R.color.gray7));
						iv_base.setBackgroundResource(R.drawable.qlsj_2);
						view_base.setBackgroundResource(R.color.green);
						view_base2.setBackgroundResource(R.color.green);
						btn_base.setVisibility(View.VISIBLE);

						// For any mertype but 1, unfinished certification (auth not 1) becomes the
						// current step, and the return leaves the shop, payment and review rows
						// unset.
						if (data.getIntValue("mertype") != 1) {
							if (data.getIntValue("auth") != 1)// 认证
							{
								tv_top.setText("认证资料：");
								btn_ok.setText("完善认证资料");
								btn_ok.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent();
										i.setClass(EnterMainActivity.this,
												VipDataActivity.class);
										i.putExtra("type", type);
										startActivity(i);
									}
								});
								return;
							}
							tv_vip.setText("已完成");
							tv_vip.setTextColor(getResources().getColor(
									R.color.gray7));
							iv_vip.setBackgroundResource(R.drawable.qlsj_2);
							view_vip.setBackgroundResource(R.color.green);
							view_vip2.setBackgroundResource(R.color.green);
							btn_vip.setVisibility(View.VISIBLE);
						}

						// shop is a store count: 3 shows "已完成(3家)", and 0 leads to the create-shop
						// branch below.
						if (data.getIntValue("shop") != 0)// 门店资料
						{
							tv_shop.setText("已完成(" + data.getIntValue("shop")
									+ "家)");
							tv_shop.setTextColor(getResources().getColor(
									R.color.gray7));
							iv_shop.setBackgroundResource(R.drawable.qlsj_2);
							view_shop.setBackgroundResource(R.color.green);
							view_shop2.setBackgroundResource(R.color.green);
							btn_shop.setVisibility(View.VISIBLE);

							// Same gate for payment: payauth other than 1 makes btn_ok open
							// OrderActivity and returns before the review status is read. Trace:
							// mertype 2, merchant 1, auth 1, shop 2 and payauth 0 mark basic data,
							// certification and shop done, then stop at payment.
							if (data.getIntValue("mertype") != 1) {
								if (data.getIntValue("payauth") != 1)// 认证支付
								{
									tv_top.setText("认证支付：");
									btn_ok.setText("去支付");
									btn_ok.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent i = new Intent();
											i.setClass(EnterMainActivity.this,
													OrderActivity.class);
											i.putExtra("type", type);
											startActivity(i);
										}
									});
									return;
								}
								tv_pay.setText("已完成");
								// Once payment is done, btn_choose is hidden, so the entry type
								// can no longer be changed from here.
								btn_choose.setVisibility(View.GONE);
								tv_pay.setTextColor(getResources().getColor(
										R.color.gray7));
								iv_pay.setBackgroundResource(R.drawable.qlsj_2);
								view_pay.setBackgroundResource(R.color.green);
								view_pay2.setBackgroundResource(R.color.green);

							}

							// Reached for mertype 1 as soon as a shop exists, and for other types
							// only once auth and payauth are both 1. A status outside 1 to 4
							// leaves btn_ok with whatever action earlier code gave it, if any.
							switch (data.getIntValue("status"))// 审核结果
							{
							case 1:
								btn_ok.setText("提交审核");
								tv_top.setText("审核状态：");
								tv_stu.setText("未提交");
								btn_ok.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent();
										i.setClass(EnterMainActivity.this,
												SubmitActivity.class);
										startActivity(i);
									}
								});
								break;
							case 2:
								tv_top.setText("审核状态：");
								tv_stu.setText("审核中");
								tv_submit.setText("审核中");
								iv_submit.setBackgroundResource(R.drawable.qlsj_2);
								view_submit.setBackgroundResource(R.color.green);
								view_submit2
										.setBackgroundResource(R.color.green);

								// While the review is pending, every action button is hidden, so
								// no step can be reopened from this screen.
								btn_ok.setVisibility(View.GONE);
								btn_shop.setVisibility(View.GONE);
								btn_choose.setVisibility(View.GONE);
								btn_base.setVisibility(View.GONE);
								btn_vip.setVisibility(View.GONE);
								break;
							// A failed review keeps the side buttons, and btn_ok again opens
							// SubmitActivity.
							case 3:
								tv_top.setText("审核状态：");
								tv_stu.setText("审核失败");
								btn_ok.setText("提交审核");
								tv_submit.setText("审核失败");
								iv_submit.setBackgroundResource(R.drawable.qlsj_2);
								view_submit.setBackgroundResource(R.color.green);
								view_submit2
										.setBackgroundResource(R.color.green);
								btn_ok.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent();
										i.setClass(EnterMainActivity.this,
												SubmitActivity.class);
										startActivity(i);
									}
								});
								break;
							case 4:
								iv_type.setBackgroundResource(R.drawable.qlsj_2);
								tv_top.setText("审核状态：");
								tv_stu.setText("审核通过");
								tv_submit.setText("已完成");
								tv_submit.setTextColor(getResources().getColor(
										R.color.gray7));
								iv_submit.setBackgroundResource(R.drawable.qlsj_2);
								view_submit.setBackgroundResource(R.color.green);
								view_submit2
										.setBackgroundResource(R.color.green);
								tv_stu.setTextColor(getResources().getColor(
										R.color.gray7));
								btn_shop.setVisibility(View.GONE);
								btn_choose.setVisibility(View.GONE);
								btn_base.setVisibility(View.GONE);
								btn_vip.setVisibility(View.GONE);

								// The agreement page gets the "url" extra this activity was
								// started with, which is null if none was passed. finish closes
								// this screen, so going back from the agreement does not return
								// here.
								btn_ok.setText("签署商户协议");
								btn_ok.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent();
										i.setClass(EnterMainActivity.this,XieyiWebActivity.class);
										i.putExtra("url",getIntent().getStringExtra("url"));
										startActivity(i);
										finish();
									}
								});
								break;
							}
						} else {
							tv_top.setText("创建店铺：");
							btn_ok.setText("创建店铺");
							btn_ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent();
									i.setClass(EnterMainActivity.this,
											NewShopActivity.class);
									i.putExtra("new_type", "new");
									startActivity(i);
								}
							});
						}
					} else {
						// With basic data unfinished, every later row stays as laid out and btn_ok
						// opens ShopDataActivity.
						tv_top.setText("基本资料：");
						btn_ok.setText("完善基本资料");
						btn_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent();
								i.setClass(EnterMainActivity.this,
										ShopDataActivity.class);
								i.putExtra("type", type);
								startActivity(i);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}

	};

	/**
	 * Going back opens LoginActivity before the inherited back handling runs.
	 */
	@Override
	protected void back() {
		startActivity(new Intent(EnterMainActivity.this, LoginActivity.class));
		super.back();
	}

	/**
	 * Handles the side buttons, which the handler makes visible only for finished steps, so type
	 * has normally been set by then. btn_shop opens SubmitActivity, the same screen the review
	 * step uses.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_choose:
			startActivity(new Intent(EnterMainActivity.this,
					EnterTypeActivity.class));
			break;
		case R.id.btn_base:
			Intent i = new Intent();
			i.setClass(EnterMainActivity.this, ShopDataActivity.class);
			i.putExtra("type", type);
			startActivity(i);
			break;
		case R.id.btn_vip:
			Intent ii = new Intent();
			ii.setClass(EnterMainActivity.this, VipDataActivity.class);
			ii.putExtra("type", type);
			startActivity(ii);
			break;
		case R.id.btn_shop:
			startActivity(new Intent(EnterMainActivity.this,
					SubmitActivity.class));

			break;

		default:
			break;
		}

	}
}
