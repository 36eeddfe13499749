/*
 * Shows the result of verifying a ticket and lets the user mark it used. onCreate reads shopid,
 * sn, paw and channel from the launching intent. It signs them, together with the stored userid
 * and user_token, as an MD5 of a fixed-order parameter string, then calls HomeApi.ticketverify.
 * handler fills in the ticket details and product list, or closes the screen when no usable
 * response arrives. btn_ok sends a second signed request, setUsed, for nowshopid; lay_shop opens a
 * shop chooser whose result replaces nowshopid.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.listitem.FavListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.NewListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultActivity extends TitleActivity implements  OnClickListener{

	@ViewInjector(id = R.id.tv_stu)
	TextView tv_stu;
	@ViewInjector(id = R.id.tv_sn)
	TextView tv_sn;
	@ViewInjector(id = R.id.tv_dingdan)
	TextView tv_dingdan;
	@ViewInjector(id = R.id.tv_tell)
	TextView tv_tell;
	@ViewInjector(id = R.id.tv_time)
	TextView tv_time;
	@ViewInjector(id = R.id.tv_endtime)
	TextView tv_endtime;
	@ViewInjector(id = R.id.tv_shopname)
	TextView tv_shopname;
	@ViewInjector(id = R.id.btn_del,click=true)
	Button btn_del;
	@ViewInjector(id = R.id.btn_ok,click=true)
	Button btn_ok;
	@ViewInjector(id = R.id.lv_snlist)
	private NewListView lv_snlist;
	@ViewInjector(id = R.id.lay_shop,click=true)
	LinearLayout lay_shop;
	/**
	 * The server sends paytime and endtime in seconds, and they are multiplied by 1000 before
	 * formatting with this pattern.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * shopid is the shop passed in the intent. nowshopid is the shop used for setUsed: it starts
	 * as the first shoplist entry and can be replaced by the chooser.
	 */
	private String shopid = "";
	private String sn;
	private String paw;
	private String channel;
	private String token;
	private String nowshopid;
	
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("验证结果");
		try{
			shopid = this.getIntent().getStringExtra("shopid");
			sn = this.getIntent().getStringExtra("sn");
			paw = this.getIntent().getStringExtra("paw");
			channel = this.getIntent().getStringExtra("channel");
		}catch(Exception e){
			// If reading the extras throws, shopid falls back to an empty string and any extras
			// not yet read stay null.
			shopid = "";
		}
		
		SharedPreferences preferences = this.getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		// The keys appear in a fixed order with raw values, followed by SplashActivity.key.
		// Changing the order or any value produces a different hash.
		token = MD5Util
				.getMD5String("CLIENT_TYPE=MMandroid&PASSWD="
						+paw
						+ "&SHOPID=" + shopid + "&SN=" + sn
						+ "&USER_TOKEN=" + user_token + "&USERID=" + userid
						+ "&" + SplashActivity.key);
		new HomeApi().ticketverify(token,shopid,sn,paw,userid,user_token,handler);
	
	}

	/**
	 * On code 100 opens SuccessActivity with the ticket data and closes this screen. Any other
	 * code only shows the server's message.
	 */
	private GartelorJsonHttpResponseHandler handler_hexiao = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {

			int code = response.getIntValue("code");
			if (code != 100) {
				showMsg(response.getString("msg"));
			}else{
				Intent mIntent = new Intent();  
		        mIntent.setClass(ResultActivity.this,SuccessActivity.class);
		        mIntent.putExtra("shopid", shopid);
		        mIntent.putExtra("channel", channel);
		        mIntent.putExtra("sn", sn);
		        // The password goes out under the key "password" here, while the chooser receives
		        // it as "paw".
		        mIntent.putExtra("password", paw);
				startActivity(mIntent);
				finish();
			}
		}
	};
	
	/**
	 * Set only while a code-100 response is parsed. It is reset to null when parsing throws, so
	 * onFinish can tell an unusable response from a good one.
	 */
	JSONObject mObject = null;
	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		
		@Override
		public void onStart() {
			showProgress();
		}
		
		@Override
		public void onFinish() {
			hideProgress();
			// A null value here covers network failure, a non-100 code and a parse error; in each
			// case the screen closes.
			if(mObject==null){
				showMsg("暂无数据");
				finish();
			}
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			int code = response.getIntValue("code");
			if (code != 100) {
				showMsg(response.getString("msg"));
				finish();
			} else {
				try {
				mObject = response;
				JSONObject data = response.getJSONObject("data");
				JSONObject ticketInfo = data.getJSONObject("ticketInfo");
				// Statuses 3 to 6 disable btn_ok; statuses 1 and 2 leave it enabled. For type 8
				// those two statuses show "comment" as the remaining use count.
				switch (ticketInfo.getIntValue("status")) {
				case 1:
					if (ticketInfo.getIntValue("type") == 8) {

						tv_stu.setText("剩余使用次数："+ ticketInfo.getString("comment") + "次");
					} else {
						tv_stu.setText("未使用");
					}
					break;
				case 2:
					if (ticketInfo.getIntValue("type") == 8) {

						tv_stu.setText("剩余使用次数："+ ticketInfo.getString("comment") + "次");
					} else {
						tv_stu.setText("使用中");
					}
					break;
				case 3:
					tv_stu.setText("已锁定");
					btn_ok.setEnabled(false);
					break;
				case 4:
					tv_stu.setText("已使用");
					btn_ok.setEnabled(false);
					break;
				case 5:
					tv_stu.setText("已销毁");
					btn_ok.setEnabled(false);
					break;
				case 6:
					tv_stu.setText("已退款");
					btn_ok.setEnabled(false);
					break;
				}
				tv_sn.setText(ticketInfo.getString("sn"));
				tv_dingdan.setText(ticketInfo.getString("orderno"));
				tv_tell.setText(ticketInfo.getString("mobile"));
				// Converts seconds to milliseconds for Date, for example 1500000000 becomes
				// 1500000000000.
				long t = ticketInfo.getLongValue("paytime") * 1000;
				tv_time.setText(df.format(new Date(t)));

				// 长期
				if (ticketInfo.getIntValue("endtime") == 0) {
					tv_endtime.setText("长期");
				} else {
					long endtime = ticketInfo.getLongValue("endtime") * 1000;
					tv_endtime.setText(df.format(new Date(endtime)));
				}
				// The first listed shop becomes the default target for setUsed.
				JSONObject shoplist = data.getJSONArray("shoplist").getJSONObject(0);
				tv_shopname.setText(shoplist.getString("subject"));
				nowshopid = shoplist.getString("shopid");
				JSONArray productInfos = data.getJSONArray("productInfos");
				// When productInfos is absent, the list is left without an adapter.
				if (productInfos != null) {
					JSONArrayAdapter adapter = new JSONArrayAdapter(
							ResultActivity.this, FavListItem.class);
					lv_snlist.setAdapter(adapter);
					adapter.addAll(productInfos);
					adapter.notifyDataSetChanged();
				}
				
				}	catch (Exception e) {
					mObject = null;
				}						
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			SharedPreferences preferences = this.getSharedPreferences("qilongshop_data",
					Context.MODE_PRIVATE);
			String userid = preferences.getString("userid", "");
			String user_token = preferences.getString("user_token", "");
			// Unlike the verify signature, this one has no PASSWD and uses nowshopid, so it
			// follows any shop picked in the chooser.
			token = MD5Util
					.getMD5String("CLIENT_TYPE=MMandroid"
							+ "&SHOPID=" + nowshopid + "&SN=" + sn
							+ "&USER_TOKEN=" + user_token + "&USERID=" + userid
							+ "&" + SplashActivity.key);
			new HomeApi().setUsed(token,nowshopid,sn,userid,user_token,handler_hexiao);
			break;
		case R.id.btn_del:
			finish();
			break;
		case R.id.lay_shop:
			Intent mIntent = new Intent();  
	        mIntent.setClass(this,ShopOneChooseActivity.class);
	        mIntent.putExtra("shopid", shopid);
	        mIntent.putExtra("sn", sn);
	        mIntent.putExtra("paw", paw);
			// Request code 1 is the only case onActivityResult handles.
			startActivityForResult(mIntent, 1);
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent means the chooser returned nothing, so the current shop stays in place.
        if (data == null) {
        	
        } else {
            Bundle b = data.getExtras(); //data为B中回传的Intent
            switch (requestCode) {
                case 1:
                	// Reads "shopname" for display and "nowshopid" for the next setUsed request.
                	String shopname = b.getString("shopname");
                	nowshopid = b.getString("nowshopid");
                	tv_shopname.setText(shopname);
                    break;
            }
        }
    }
}
