/*
 * Screen that shows a merchant's submitted details before review and lets the user confirm, drop
 * the VIP level, or go to the pages that edit data, pay or add a shop. onCreate reads the stored
 * shop type and hides the VIP and payment parts for plain shops. Each onResume signs a request
 * with SplashActivity.key and loads the merchant info, which handler writes into the injected
 * views and the shop list. onClick sends confirm or enterway calls, or opens the related screens.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.listitem.NewShopListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.ImageRender;
import com.gartelor.qilongshopbg.utils.NewListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SubmitActivity extends TitleActivity implements View.OnClickListener {

	@ViewInjector(id = R.id.tv_hangye)
	TextView tv_hangye;
	@ViewInjector(id = R.id.lv_shoplist)
	private NewListView lv_shoplist;
	@ViewInjector(id = R.id.iv_cardbg)
	ImageView iv_cardbg;
	@ViewInjector(id = R.id.iv_license)
	ImageView iv_license;
	@ViewInjector(id = R.id.iv_card)
	ImageView iv_card;
	@ViewInjector(id = R.id.tv_shopname)
	TextView tv_shopname;
	@ViewInjector(id = R.id.tv_name)
	TextView tv_name;
	@ViewInjector(id = R.id.tv_call)
	TextView tv_call;
	@ViewInjector(id = R.id.tv_quyu)
	TextView tv_quyu;
	@ViewInjector(id = R.id.tv_address)
	TextView tv_address;
	@ViewInjector(id = R.id.tv_email)
	TextView tv_email;
	@ViewInjector(id = R.id.tv_sex)
	TextView tv_sex;
	@ViewInjector(id = R.id.tv_license_stu)
	TextView tv_license_stu;
	@ViewInjector(id = R.id.tv_compname)
	TextView tv_compname;
	@ViewInjector(id = R.id.tv_license_no)
	TextView tv_license_no;
	@ViewInjector(id = R.id.tv_add)
	TextView tv_add;
	@ViewInjector(id = R.id.tv_fanwei)
	TextView tv_fanwei;
	@ViewInjector(id = R.id.tv_endtime)
	TextView tv_endtime;
	@ViewInjector(id = R.id.tv_man)
	TextView tv_man;
	@ViewInjector(id = R.id.tv_truename)
	TextView tv_truename;
	@ViewInjector(id = R.id.tv_idno)
	TextView tv_idno;
	@ViewInjector(id = R.id.tv_idtime)
	TextView tv_idtime;
	@ViewInjector(id = R.id.tv_type)
	TextView tv_type;
	@ViewInjector(id = R.id.lay_vip)
	LinearLayout lay_vip;
	@ViewInjector(id = R.id.view4)
	View view4;
	@ViewInjector(id = R.id.view5)
	View view5;
	@ViewInjector(id = R.id.tv_5)
	TextView tv_5;
	@ViewInjector(id = R.id.tv_6)
	TextView tv_6;
	@ViewInjector(id = R.id.lay_pay)
	LinearLayout lay_pay;
	@ViewInjector(id = R.id.lay_type, click = true)
	LinearLayout lay_type;
	@ViewInjector(id = R.id.btn_ok, click = true)
	Button btn_ok;
	@ViewInjector(id = R.id.btn_newshop, click = true)
	Button btn_newshop;
	@ViewInjector(id=R.id.btn_delvip,click=true)
	Button btn_delvip;
	@ViewInjector(id=R.id.btn_pay,click=true)
	Button btn_pay;
	@ViewInjector(id=R.id.btn_vip,click=true)
	Button btn_vip;
	@ViewInjector(id=R.id.btn_base,click=true)
	Button btn_base;
	@ViewInjector(id=R.id.lay_gone)
	LinearLayout lay_gone;
	
	@ViewInjector(id=R.id.lay_viplay)
	LinearLayout lay_viplay;

	
	/**
	 * Read once in onCreate and used to sign every request this screen sends.
	 */
	String userid,user_token;
	
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("提交审核");
		editor = getSharedPreferences("qilongshop_data", MODE_PRIVATE).edit();
		SharedPreferences preferences=getSharedPreferences("qilongshop_data", MODE_PRIVATE);
		String shop_type=preferences.getString("shop_type", "");
		userid=preferences.getString("userid", "");
		user_token=preferences.getString("user_token", "");
	
		// Each tap shows or hides the VIP section, with tag holding its current state.
		lay_gone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!tag){
					lay_viplay.setVisibility(View.VISIBLE);
					tag=true;
				}else{
					lay_viplay.setVisibility(View.GONE);
					tag=false;
				}
			}
		});
		// Type "1" hides the VIP toggle, the payment block and two rows. Types 3 and 2 only set
		// the label, and an unknown type leaves it unchanged.
		if (shop_type.equals("1")) {
			lay_gone.setVisibility(View.GONE);
			lay_pay.setVisibility(View.GONE);
			view4.setVisibility(View.GONE);
			view5.setVisibility(View.GONE);
			tv_5.setVisibility(View.GONE);
			tv_6.setVisibility(View.GONE);
			tv_type.setText("普通商户");
		} else if (shop_type.equals("3")) {
			tv_type.setText("认证商户");
		} else if (shop_type.equals("2")) {
			tv_type.setText("VIP商户");
		}
		// A stored shop_payauth of "1" hides the row that opens EnterTypeActivity.
		try {
			String shop_payauth = preferences.getString("shop_payauth", "");
			if(shop_payauth.equals("1")){
				lay_type.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the details reload after coming back from the edit, VIP or
		// payment screens.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN="
				+ user_token + "&USERID=" + userid + "&" + SplashActivity.key);
		HomeApi home = new HomeApi();
		home.getmerchantinfo(token, userid, user_token,handler);
	}
	
	private String token;


	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onFinish() {
			hideProgress();
			// mObject is set only on code 100, so a failed or empty reply shows a message and
			// closes the screen.
			if (mObject == null) {
				showMsg("暂无数据");
				finish();
			}
		}

		public void onSuccess(JSONObject json) {
			int code = json.getIntValue("code");
			if (code != 100) {
				showMsg(json.getString("msg"));
			} else {
				mObject = json;
				try {
					JSONObject object = json.getJSONObject("data");
					JSONObject merchant = object.getJSONObject("merchant");
					JSONArray catname = merchant.getJSONArray("catname");
					// Any authcheck other than 3 marks the order as paid and hides both VIP
					// buttons.
					if(object.getIntValue("authcheck")!=3){
						btn_pay.setEnabled(false);
						btn_pay.setText("已支付");
						btn_delvip.setVisibility(View.GONE);
						btn_vip.setVisibility(View.GONE);
					}
					// Drops the brackets and quotes from the JSON array text, so ["A","B"] is
					// shown as A,B.
					String categories=catname.toString();
					String s=categories.replace("[", "");
					String s1=s.replace("]", "");
					String s2=s1.replaceAll("\"", "");
					String s3=s2.replaceAll("\"","");
					tv_hangye.setText("行业类别：    "+s3);
					tv_shopname.setText(merchant.getString("name"));
					tv_name.setText(merchant.getString("contactname"));
					tv_call.setText(merchant.getString("mobile"));
					tv_quyu.setText(merchant.getString("areaname"));
					tv_address.setText(merchant.getString("detailaddress"));
					tv_email.setText(merchant.getString("email"));
					if (merchant.getIntValue("gender") == 0) {
						tv_sex.setText("女士");
					} else {
						tv_sex.setText("先生");
					}
					// Errors in the auth block are caught here, so a reply without authInfo leaves
					// those fields empty but still fills the shop list below.
					try {
						JSONObject authInfo = object.getJSONObject("authInfo");

						ImageRender.newrenderMain(
								authInfo.getString("license"), iv_license);
						ImageRender.newrenderMain(authInfo.getString("cardpic"),
								iv_card);
						ImageRender.newrenderMain(
								authInfo.getString("cardbackpic"), iv_cardbg);
						if (authInfo.getString("licensetype").equals("1")) {
							tv_license_stu.setText("企业执照");
						} else if (authInfo.getString("licensetype").equals(
								"2")) {
							tv_license_stu.setText("个体执照");
						}
						tv_compname.setText(authInfo.getString("entityname"));
						tv_license_no.setText(authInfo.getString("entityno"));
						tv_add.setText(authInfo.getString("address"));
						tv_fanwei.setText(authInfo.getString("scope"));
						// The server sends seconds, so the value is multiplied by 1000 for Date. A
						// negative value shows the open-ended label instead of a date.
						long jyb = authInfo.getLongValue("businessEtime") * 1000;
						if (jyb < 0) {
							tv_endtime.setText("长期");
						} else {
							tv_endtime.setText(df.format(new Date(jyb)));
						}

						if (authInfo.getString("certificatetype").equals("1")) {
							tv_man.setText("法人");
						} else if (authInfo.getString("certificatetype")
								.equals("2")) {
							tv_man.setText("经办人");
						}
						tv_truename.setText(authInfo.getString("username"));
						tv_idno.setText(authInfo.getString("IDcard"));
						long zu = authInfo.getLongValue("cardEtime") * 1000;
						if (zu < 0) {
							tv_idtime.setText("长期");
						} else {
							tv_idtime.setText(df.format(new Date(zu)));
						}
					} catch (Exception e) {

					}
					// The list adapter is made and filled only when the reply carries a list
					// array.
					JSONObject shoplist = object.getJSONObject("shoplist");
					JSONArray list = shoplist.getJSONArray("list");
					if (list != null) {
						JSONArrayAdapter adapter = new JSONArrayAdapter(
								SubmitActivity.this, NewShopListItem.class);
						lv_shoplist.setAdapter(adapter);
						adapter.addAll(list);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

				}
			}
		}

		public void onStart() {
			showProgress();
		};
	};
	/**
	 * False while the VIP section is hidden; only the lay_gone listener changes it.
	 */
	boolean tag;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN="
					+ user_token + "&USERID=" + userid + "&" + SplashActivity.key);
			HomeApi home = new HomeApi();
			// On success EnterMainActivity opens, and this screen stays on the back stack.
			home.confirm(token, userid, user_token, new GartelorJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.i("linky", json.toString());
					int code = json.getIntValue("code");
					if (code != 100) {
						showMsg(json.getString("msg"));
					} else {
						startActivity(new Intent(SubmitActivity.this, EnterMainActivity.class));
					}
				}
			});
			break;
		case R.id.lay_type:
			startActivity(new Intent(this, EnterTypeActivity.class));
			break;
		case R.id.btn_delvip:
			// The signature covers TYPE=1 because enterway sends type "1" as well.
			token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&TYPE=1&USER_TOKEN="
					+ user_token + "&USERID=" + userid + "&" + SplashActivity.key);
			HomeApi homes = new HomeApi();
			homes.enterway(token, userid, user_token,"1", new GartelorJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.i("linky", json.toString());
					int code = json.getIntValue("code");
					if (code != 100) {
						showMsg(json.getString("msg"));
					} else {
						// After storing type "1", the screen finishes and reopens itself so
						// onCreate hides the VIP and payment parts.
						editor.putString("shop_type", "1");
						editor.commit();
						finish();
						startActivity(new Intent(SubmitActivity.this,SubmitActivity.class));
					}
				}
			});
			break;
		case R.id.btn_base:
			startActivity(new Intent(SubmitActivity.this,ShopDataActivity.class));
			break;
		case R.id.btn_vip:
			startActivity(new Intent(SubmitActivity.this,VipDataActivity.class));
			break;
		case R.id.btn_pay:
			startActivity(new Intent(SubmitActivity.this,OrderActivity.class));
			break;
		case R.id.btn_newshop:
			Intent intent =new Intent();
			intent.setClass(SubmitActivity.this, NewShopActivity.class);
			intent.putExtra("new_type", "chuangjian");
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	JSONObject mObject = null;
	/**
	 * Format used for the licence and ID expiry dates, e.g. 2030-05-01.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

}
