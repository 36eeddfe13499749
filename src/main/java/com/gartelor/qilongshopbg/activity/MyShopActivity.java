/*
 * Shows the merchant's profile and certification details. onCreate builds a signed token from the
 * stored user id and user token, then requests the merchant data through HomeApi. It also shows
 * the vip section when the stored isauth is "2". The response handler fills the views from
 * data.merchant and data.authinfo and stores the response in mObject only when the code is 100.
 * onFinish checks mObject and closes the screen when no such response arrived. Tapping lay_gone
 * toggles lay_viplay between visible and gone.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.ImageRender;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyShopActivity extends TitleActivity {
	@ViewInjector(id = R.id.tv_hangye)
	TextView tv_hangye;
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
	@ViewInjector(id = R.id.iv_license)
	ImageView iv_license;
	@ViewInjector(id = R.id.iv_card)
	ImageView iv_card;
	@ViewInjector(id = R.id.iv_cardbg)
	ImageView iv_cardbg;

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
	@ViewInjector(id = R.id.lay_vip)
	LinearLayout lay_vip;
	@ViewInjector(id = R.id.lay_gone)
	LinearLayout lay_gone;
	@ViewInjector(id = R.id.lay_viplay)
	LinearLayout lay_viplay;
	/**
	 * Whether the toggle last showed lay_viplay. It starts false, so the first tap on lay_gone
	 * makes the panel visible.
	 */
	boolean tag;
	private String token;
	/**
	 * Holds the code-100 response. If it is still null when the request finishes, onFinish closes
	 * the screen.
	 */
	JSONObject mObject = null;
	/**
	 * Formats the expiration time as year-month-day in the device's default time zone.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("商户中心");
		SharedPreferences preference = getSharedPreferences("qilongshop_data",
				MODE_PRIVATE);
		String userid = preference.getString("userid", "");
		String user_token = preference.getString("user_token", "");
		// The token is the MD5 of a query-style string: the client type, the user token and the
		// user id, followed by SplashActivity.key. OrderActivity builds the same string.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN="
				+ user_token + "&USERID=" + userid + "&" + SplashActivity.key);
		HomeApi api = new HomeApi();
		api.merchantindex(token, userid, user_token, handler);
		String isauth = preference.getString("isauth", "");
		// Only an exact "2" shows lay_vip. Any other value, including the empty default, leaves
		// lay_vip as the layout sets it.
		if (isauth.equals("2")) {
			lay_vip.setVisibility(View.VISIBLE);
		}
		lay_gone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!tag) {
					lay_viplay.setVisibility(View.VISIBLE);
					tag = true;
				} else {
					lay_viplay.setVisibility(View.GONE);
					tag = false;
				}
			}
		});
	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			// Runs after success or failure. If mObject was never set, a no-data message appears
			// and the activity finishes. With a non-100 code, the user therefore sees the server's
			// msg and then this message.
			hideProgress();
			if (mObject == null) {
				showMsg("暂无数据");
				finish();
			}
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			int code = jsonObject.getIntValue("code");
			if (code != 100) {
				showMsg(jsonObject.getString("msg"));
			} else {
				mObject = jsonObject;
				// Any exception in this block stops the filling at that point, for example a
				// missing object that comes back null. Views set before it keep their values, and
				// mObject is already set, so onFinish does not close the screen.
				try {
					JSONObject object = jsonObject.getJSONObject("data");
					JSONObject obj = object.getJSONObject("merchant");
					JSONArray arr = obj.getJSONArray("catname");
					// Turns the array's JSON text into a plain comma-separated list by removing
					// brackets and double quotes. For example, ["A","B"] becomes A,B.
					String hy = arr.toString().replace("[", "").replace("]", "").replaceAll("\"", "").replaceAll("\"", "");
					tv_hangye.setText("行业类别：    " + hy);
					tv_shopname.setText(obj.getString("name"));
					tv_name.setText(obj.getString("contactname"));
					tv_call.setText(obj.getString("mobile"));
					tv_quyu.setText(obj.getString("areaname"));
					// Address and detail address are joined with no separator between them.
					tv_address.setText(obj.getString("address") + obj.getString("detailaddress"));
					tv_email.setText(obj.getString("email"));
					JSONObject authinfo = object.getJSONObject("authinfo");
					ImageRender.newrenderMain(authinfo.getString("license"), iv_license);
					ImageRender.newrenderMain(authinfo.getString("cardpic"), iv_card);
					ImageRender .newrenderMain(authinfo.getString("cardbackpic"),iv_cardbg);
					// A licensetype of "1" or "2" picks the label. Any other value leaves
					// tv_license_stu unchanged.
					if (authinfo.getString("licensetype").equals("1")) {
						tv_license_stu.setText("企业执照");
					} else if (authinfo.getString("licensetype").equals("2")) {
						tv_license_stu.setText("个体执照");
					}
					tv_compname.setText(authinfo.getString("entityname"));
					tv_license_no.setText(authinfo.getString("entityno"));
					tv_add.setText(authinfo.getString("address"));
					tv_fanwei.setText(authinfo.getString("scope"));
					// expirationtime is in seconds, and Date takes milliseconds. For example,
					// 1500000000 becomes 1500000000000.
					long time = obj.getLongValue("expirationtime") * 1000;
					tv_endtime.setText(df.format(new Date(time)));
					// A certificatetype of "1" or "2" picks the role label. Any other value leaves
					// tv_man unchanged.
					if (authinfo.getString("certificatetype").equals("1")) {
						tv_man.setText("法人");
					} else if (authinfo.getString("certificatetype").equals("2")) {
						tv_man.setText("经办人");
					}
					tv_truename.setText(authinfo.getString("username"));
					tv_idno.setText(authinfo.getString("IDcard"));
					tv_idtime.setText(authinfo.getString("cardEtime"));
				} catch (Exception e) {

				}
			}
		}
	};
}
