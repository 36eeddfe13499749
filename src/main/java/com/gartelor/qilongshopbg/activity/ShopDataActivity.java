/*
 * Lets a merchant view and edit basic shop details. onCreate signs a request with an MD5 token and
 * loads the merchant, and the response fills the form and the hidden category and area ids. The
 * industry and area pickers run in other activities and report back through three broadcast
 * receivers, which rewrite those ids and labels. The OK button signs and sends every field, then
 * opens a next screen chosen by the stored shop type. The receivers are registered in onCreate and
 * unregistered in onDestroy, so they live as long as the activity.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

import java.util.ArrayList;

public class ShopDataActivity extends TitleActivity implements View.OnClickListener {
	@ViewInjector(id = R.id.et_shopname)
	EditText et_shopname;
	@ViewInjector(id = R.id.et_name)
	EditText et_name;
	@ViewInjector(id = R.id.et_call)
	EditText et_call;
	@ViewInjector(id = R.id.et_address)
	EditText et_address;
	@ViewInjector(click = true, id = R.id.tv_sex)
	TextView tv_sex;
	@ViewInjector(id = R.id.tv_quyu)
	TextView tv_quyu;
	@ViewInjector(id = R.id.et_email)
	EditText et_email;
	@ViewInjector(click = true, id = R.id.btn_ok)
	Button btn_ok;
	@ViewInjector(id = R.id.lay_sex)
	LinearLayout lay_sex;
	@ViewInjector(click = true, id = R.id.tv_man)
	TextView tv_man;
	@ViewInjector(click = true, id = R.id.tv_wan)
	TextView tv_wan;
	@ViewInjector(click = true, id = R.id.lay_type)
	LinearLayout lay_type;
	@ViewInjector(click = true, id = R.id.lay_hangye)
	LinearLayout lay_hangye;
	@ViewInjector(click = true, id = R.id.lay_quyu)
	LinearLayout lay_quyu;
	@ViewInjector(id = R.id.tv_hangye)
	TextView tv_hangye;
	@ViewInjector(id = R.id.view5)
	View view5;
	@ViewInjector(id = R.id.view4)
	View view4;
	@ViewInjector(id = R.id.tv_type)
	TextView tv_type;
	@ViewInjector(id = R.id.tv_5)
	TextView tv_5;
	@ViewInjector(id = R.id.tv_6)
	TextView tv_6;
	/**
	 * Broadcasts arrive on the main thread after onCreate returns, so preferences is set before
	 * any receiver reads it, even though the receivers are registered first.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String type, userid, user_token, token;
	/**
	 * Holds the last load response; onFinish treats null as no response and closes the screen.
	 */
	JSONObject mObject = null;
	/**
	 * The main category id and a comma-separated list of industry ids, filled by the load and
	 * replaced by the industry picker; both go into the save request and its token.
	 */
	String categoryid = "", catids = "";
	/**
	 * Area ids per level; they keep the loaded values unless the area picker finishes, which then
	 * sets each level or blanks any level not picked.
	 */
	String provinceid = "", cityid = "", areaid = "", streetid = "";
	/**
	 * Set from the loaded merchant along with the label, and by tapping tv_man or tv_wan.
	 */
	String gender = "";

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("基本资料填写");
		// All three receivers are registered before any picker can be opened, and onDestroy
		// unregisters them.
		registerHangyeReceiver();
		registerAreaLevelReceiver();
		registerAreaDoneReceiver();
		preferences = getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);

		type = preferences.getString("shop_type", "");
		userid = preferences.getString("userid", "");
		user_token = preferences.getString("user_token", "");
		// The token is the MD5 of the request parameters in a fixed key order, followed by
		// SplashActivity.key; the same userid and user_token are sent in the call below.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN=" + user_token + "&USERID=" + userid + "&" + SplashActivity.key);
		new HomeApi().merchantinfo(token, userid, user_token, handler);

		// Shop type "1" hides two rows and their labels and shows the ordinary-merchant label; "3"
		// and "2" only change the label, and any other value leaves the layout as it is.
		if (type.equals("1")) {
			view4.setVisibility(View.GONE);
			view5.setVisibility(View.GONE);
			tv_5.setVisibility(View.GONE);
			tv_6.setVisibility(View.GONE);
			tv_type.setText("普通商户");
		} else if (type.equals("3")) {
			tv_type.setText("认证商户");
		} else if (type.equals("2")) {
			tv_type.setText("VIP商户");
		}
		// When shop_payauth is "1", the row that opens the type choice is hidden.
		try {
			String shop_payauth = preferences.getString("shop_payauth", "");
			if (shop_payauth.equals("1")) {
				lay_type.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

	};

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject json) {
			// Stored before the code check, so any response body, even one with an error code,
			// keeps onFinish from closing the screen.
			mObject = json;
			if (json.getIntValue("code") == 100) {
				try {
					JSONObject data = json.getJSONObject("data");
					JSONObject merchant = data.getJSONObject("merchant");
					JSONArray mArray = merchant.getJSONArray("catname");
					// Flattens the JSON array to a comma list, so ["A","B"] becomes A,B; that text
					// is shown and cached under hangye.
					String hangye = mArray.toString().replace("[", "").replace("]", "").replaceAll("\"", "").replaceAll("\"", "");
					editor = getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE).edit();
					editor.putString("hangye", hangye);
					editor.commit();

					tv_hangye.setText(hangye);
					et_shopname.setText(merchant.getString("name"));
					et_name.setText(merchant.getString("contactname"));
					et_call.setText(merchant.getString("mobile"));
					tv_quyu.setText(merchant.getString("areaname"));
					et_address.setText(merchant.getString("detailaddress"));
					et_email.setText(merchant.getString("email"));
					categoryid = merchant.getString("categoryid");
					catids = merchant.getString("catids");
					provinceid = merchant.getString("provinceid");
					cityid = merchant.getString("cityid");
					areaid = merchant.getString("areaid");
					streetid = merchant.getString("streetid");
					// A gender of 0 gives the Ms. label and "0"; any other value gives Mr. and
					// "1".
					if (merchant.getIntValue("gender") == 0) {
						tv_sex.setText("女士");
						gender = "0";
					} else {
						tv_sex.setText("先生");
						gender = "1";
					}
				} catch (Exception e) {
				}
			}

		}

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
			// mObject is still null only if onSuccess never ran, so a failed load shows the
			// no-data message and closes the activity.
			if (mObject == null) {
				showMsg("暂无数据");
				finish();
			}
		}
	};

	GartelorJsonHttpResponseHandler saveHandler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject json) {
			Log.i("linky", json.toString());
			// Any code other than 100 shows the server's msg and stays on this screen.
			if (json.getIntValue("code") != 100) {
				showMsg(json.getString("msg"));
			} else

			{
				try {
					// Type "1" goes on to NewShopActivity as a new shop; every other type goes to
					// VipDataActivity and passes on the type extra this activity was started with.
					if (type.equals("1")) {
						Intent it = new Intent();
						it.setClass(ShopDataActivity.this, NewShopActivity.class);
						it.putExtra("new_type", "new");
						startActivity(it);
					} else {
						Intent it = new Intent();
						it.setClass(ShopDataActivity.this, VipDataActivity.class);
						it.putExtra("type", getIntent().getStringExtra("type"));
						startActivity(it);
					}

				} catch (Exception e) {
				}
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Keys are joined in alphabetical order with the current field text, and the call
			// below sends the same values. A field added or changed in one place must be changed
			// in the other so the two stay in step.
			token = MD5Util.getMD5String("AREAID=" + areaid + "&CATEGORYID=" + categoryid + "&CATIDS=" + catids + "&CITYID=" + cityid + "&CLIENT_TYPE=MMandroid&CONTACTNAME="
					+ et_name.getText().toString() + "&DETAILADDRESS=" + et_address.getText().toString() + "&EMAIL=" + et_email.getText().toString() + "&GENDER=" + gender
					+ "&MOBILE=" + et_call.getText().toString() + "&NAME=" + et_shopname.getText().toString() + "&PROVINCEID=" + provinceid + "&STREETID=" + streetid
					+ "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&" + SplashActivity.key);

			new HomeApi().saveapplymerchant(token, userid, user_token, et_shopname.getText().toString(), categoryid, catids, et_name.getText().toString(), et_call.getText()
					.toString(), provinceid, cityid, areaid, streetid, et_address.getText().toString(), et_email.getText().toString(), gender, saveHandler);
			break;
		case R.id.lay_type:
			// The type choice replaces this screen, which finishes.
			Intent it = new Intent(this, EnterTypeActivity.class);
			startActivity(it);
			finish();
			break;
		case R.id.tv_sex:
			// Shows the two-option panel; tv_man and tv_wan hide it again after setting gender.
			lay_sex.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_man:
			lay_sex.setVisibility(View.GONE);
			tv_sex.setText("先生");
			gender = "1";
			break;
		case R.id.tv_wan:
			lay_sex.setVisibility(View.GONE);
			tv_sex.setText("女士");
			gender = "0";
			break;
		case R.id.lay_quyu:
			// mAreaLevelReceiver appends one entry per level. Clearing first keeps index 0 as the
			// province for the new pick.
			cityNames.clear();
			cityIds.clear();
			// Reset so the done receiver builds the label from this pick alone instead of
			// appending to an earlier one.
			quyu = "";
			Intent intent = new Intent();
			intent.setClass(this, CityActivity.class);
			intent.putExtra("areaid", "0");
			startActivity(intent);
			break;
		case R.id.lay_hangye:
			Intent i = new Intent();
			i.setClass(this, HangyeChooseActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}

	}

	// 注册广播接收器，接收行业选择结果
	public void registerHangyeReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"hangye_type");
		registerReceiver(mHangyeReceiver, intentFilter);
	}

	// 行业选择完成后，从SharedPreferences读取所选行业
	private BroadcastReceiver mHangyeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The picker passes its result through SharedPreferences, not the intent; the
			// broadcast only signals that the keys are ready. A missing key reads as "0".
			categoryid = preferences.getString("type_catid", "0");
			String hangyetype = preferences.getString("hangye_type", "0");
			// Strips the list brackets, so [3,7] becomes 3,7, the form in which catids is sent.
			hangyetype = hangyetype.replace("[", "").replace("]", "");
			catids = hangyetype;
			String hangyename = preferences.getString("hangye_name", "0");
			hangyename = hangyename.replace("[", "").replace("]", "");
			tv_hangye.setText(hangyename);
		}
	};
	// 注册广播接收器，接收每一级区域的选择
	public void registerAreaLevelReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"areaid_1");
		registerReceiver(mAreaLevelReceiver, intentFilter);
	}
	ArrayList<String> cityNames = new ArrayList<String>();
	ArrayList<String> cityIds = new ArrayList<String>();
	String quyu="";
	// 记录每一级所选区域的名称和id
	private BroadcastReceiver mAreaLevelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Each broadcast adds one level, so list order follows the order of the picks:
				// index 0 is the province, then city, area and street.
				cityNames.add(preferences.getString("city_name", "0"));
				cityIds.add(preferences.getString("city_areaid", "0"));
			} catch (Exception e) {
			}
		}
	};
	// 注册广播接收器，接收区域选择完成
	public void registerAreaDoneReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"areaid_ok");
		registerReceiver(mAreaDoneReceiver, intentFilter);
	}
	// 区域选择完成后，拼接区域名称并按省、市、区、街道依次取id
	private BroadcastReceiver mAreaDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Names are joined with no separator, so three picks A, B and C show as ABC.
				for (int i = 0; i < cityNames.size(); i++) {
					quyu += cityNames.get(i);
				}
				tv_quyu.setText(quyu);
				try {
					// Each level index that was not reached throws IndexOutOfBoundsException and
					// blanks that id; with three picks, streetid becomes empty.
					provinceid = cityIds.get(0);
				} catch (Exception e) {
					provinceid = "";
				}
				try {
					cityid = cityIds.get(1);
				} catch (Exception e) {
					cityid = "";
				}
				try {
					areaid = cityIds.get(2);
				} catch (Exception e) {
					areaid = "";
				}
				try {
					streetid = cityIds.get(3);
				} catch (Exception e) {
					streetid = "";
				}
			} catch (Exception e) {
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在Activity销毁前，解除注册广播接收器
		unregisterReceiver(mHangyeReceiver);
		unregisterReceiver(mAreaLevelReceiver);
		unregisterReceiver(mAreaDoneReceiver);
	}

}
