/*
 * Shows a shop's logo, name and rating, and opens the shop's order, group-order, coupon-check and
 * edit screens. onCreate signs the shop id and the stored user id and token into an MD5 token and
 * asks HomeApi.shopindex for the shop. The handler fills the header views when the reply has code
 * 100 and stores the reply in mObject. onFinish closes the screen if mObject is still null.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.erweima.MipcaActivityCapture;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.ImageRender;
import com.gartelor.qilongshopbg.widget.QDialog;

public class ShopCentreActivity extends TitleActivity implements View.OnClickListener {
	@ViewInjector(id = R.id.iv_pic)
	ImageView iv_pic;
	@ViewInjector(id = R.id.tv_name)
	TextView tv_name;
	@ViewInjector(id = R.id.rb_ratting)
	RatingBar rb_ratting;
	@ViewInjector(id = R.id.lay_dian, click = true)
	LinearLayout lay_dian;// 点单
	@ViewInjector(id = R.id.lay_tuan, click = true)
	LinearLayout lay_tuan;// 团订
	@ViewInjector(id = R.id.lay_yanzheng, click = true)
	LinearLayout lay_yanzheng;// 优惠券验证
	@ViewInjector(id = R.id.lay_xiugai, click = true)
	LinearLayout lay_xiugai;// 店铺修改

	/**
	 * Stays null until a reply with code 100 arrives; onFinish uses it as the only test of whether
	 * data loaded.
	 */
	JSONObject mObject = null;

	/**
	 * 1.获取数据
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject json) {
			if (json.getIntValue("code") == 100) {
				// Set before any field is read, so if reading logo, subject or avgscore throws,
				// the screen still counts as loaded and stays open with partly filled views.
				mObject = json;
				try {
					JSONObject data = json.getJSONObject("data");
					JSONObject shop = data.getJSONObject("shop");
					ImageRender.renderThumbNail(shop.getString("logo"), iv_pic);
					tv_name.setText(shop.getString("subject"));
					// The score is read as an Integer, so the bar is always given a whole number.
					rb_ratting.setRating(shop.getInteger("avgscore"));
				} catch (Exception e) {
				}
			} else {
				showMsg(json.getString("msg"));

			}
		};

		@Override
		public void onStart() {
			showProgress();
		};

		@Override
		public void onFinish() {
			hideProgress();
			// A reply with any other code leaves mObject null, so the user sees 暂无数据 (no data) and
			// the activity closes.
			if (mObject == null) {
				showMsg("暂无数据");
				finish();
			}
		};

	};
	private String token;

	private String shopid;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("店铺中心");
		Intent intent = getIntent();
		shopid = intent.getStringExtra("shopid");
		SharedPreferences spf = getSharedPreferences("qilongshop_data", MODE_PRIVATE);
		String userid = spf.getString("userid", "");
		String user_token = spf.getString("user_token", "");
		// The digest covers client type, shop id, user token and user id in this order, plus
		// SplashActivity.key; shopindex also gets these values, so changing a field or the order
		// changes the token. Missing preferences enter as empty strings.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid" + "&SHOPID=" + shopid + "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&" + SplashActivity.key);
		new HomeApi().shopindex(token, shopid, userid, user_token, handler);
		// Only an isauth value of "1" hides the order entry; any other value, or none, keeps it.
		if (spf.getString("isauth", "").equals("1")) {
			lay_dian.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_dian:// 点单
			Intent mIntent3 = new Intent(this, FavOrderActivity.class);
			mIntent3.putExtra("shopid", shopid);
			// The two FavOrderActivity entries differ only in type (4 here, 3 for group orders)
			// and channel.
			mIntent3.putExtra("type", "4");
			mIntent3.putExtra("channel", "shopcentre_dian");
			startActivity(mIntent3);
			break;
		case R.id.lay_tuan:// 团订
			Intent mIntent4 = new Intent(this, FavOrderActivity.class);
			mIntent4.putExtra("shopid", shopid);
			mIntent4.putExtra("type", "3");
			mIntent4.putExtra("channel", "shopcentre");
			startActivity(mIntent4);
			break;
		case R.id.lay_xiugai:// 店铺修改
			Intent mIntent2 = new Intent(this, XiugaiShopActivity.class);
			mIntent2.putExtra("shopid", shopid);
			startActivity(mIntent2);
			break;
		case R.id.lay_yanzheng:// 优惠券验证
			QDialog dialog = new QDialog(this);
			// Confirm opens the QR-code scanner and cancel opens coupon-number entry, matching the
			// showall button labels; each dismisses first and passes shopid.
			dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {
					dialog.dismiss();
					Intent mIntent = new Intent(ShopCentreActivity.this, MipcaActivityCapture.class);
					mIntent.putExtra("shopid", shopid);
					startActivity(mIntent);
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					Intent mIntent = new Intent(ShopCentreActivity.this, QuanYanzhengActivity.class);
					mIntent.putExtra("shopid", shopid);
					startActivity(mIntent);
				}
			});
			dialog.showall("提示", "请选择验证方式！", "二维码验证", "券号验证");
			break;
		default:
			break;
		}

	};
}
