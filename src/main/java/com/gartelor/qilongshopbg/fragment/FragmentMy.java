/*
 * Shows the signed-in user's profile page with name, avatar, wallet balance and a badge, loaded
 * from the home endpoint every time the fragment resumes. findView opens the "qilongshop_data"
 * preferences and wires the row views. loadData, called from onResume, signs the stored userid and
 * user_token with MD5 and sends the request. The handler fills the views and writes the isauth
 * level back into the same preferences. Clicks then pass on the ispay flag and userinfo object
 * that the last successful load left behind.
 */
package com.gartelor.qilongshopbg.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.LoginActivity;
import com.gartelor.qilongshopbg.activity.SettingActivity;
import com.gartelor.qilongshopbg.activity.SplashActivity;
import com.gartelor.qilongshopbg.activity.UserInfoActivity;
import com.gartelor.qilongshopbg.activity.UserWallectActivity;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.CircleImageView;
import com.gartelor.qilongshopbg.utils.ImageRender;

public class FragmentMy extends BaseFragment implements View.OnClickListener {
	
	private LinearLayout lay_setting;
	private LinearLayout lay_pag;
	private LinearLayout lay_tell;
	private CircleImageView mycenter_icon;
	private ImageView iv_vip;
	/**
	 * Holds the signature of the most recent request; each loadData overwrites it.
	 */
	private String token;
	private String shopid;
	private TextView tv_name;
	private TextView tv_money;
	private String ispay;
	/**
	 * preferences and editor open the same file, and findView must run before loadData because
	 * loadData reads through preferences.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	int isauth;
	JSONObject userinfo;

	public FragmentMy() {
		super();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = null;
		// mView is always null at this check, so every call inflates a new view; a null inflater
		// makes the method return null.
		if (mView == null) {
			if (inflater != null) {
				mView = inflater.inflate(R.layout.fragment_my, null);
				findView(mView);
			}
		}
		return mView;
	}

	private void findView(View v) {
		preferences = getActivity().getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
		editor = getActivity().getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE).edit();
		lay_setting = (LinearLayout) v.findViewById(R.id.lay_setting);
		lay_setting.setOnClickListener(this);
		lay_tell=(LinearLayout)v.findViewById(R.id.lay_tell);
		lay_tell.setOnClickListener(this);
		lay_pag = (LinearLayout) v.findViewById(R.id.lay_pag);
		lay_pag.setOnClickListener(this);
		iv_vip = (ImageView) v.findViewById(R.id.iv_vip);
		mycenter_icon = (CircleImageView) v.findViewById(R.id.mycenter_icon);
		mycenter_icon.setOnClickListener(this);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_money = (TextView) v.findViewById(R.id.tv_money);
		// A stored ustatus of "2" hides the wallet row, so those users cannot reach
		// UserWallectActivity from here.
		if (preferences.getString("ustatus", "").equals("2")) {
			lay_pag.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Reloading on each resume refreshes the page after returning from the settings or user
		// info screens.
		loadData();
		super.onResume();
	}

	private void loadData() {
		String userid=preferences.getString("userid", "");
		String user_token=preferences.getString("user_token", "");
		// The parameters are signed in a fixed order and end with the shared key; userid "7" and
		// token "abc" give "CLIENT_TYPE=MMandroid&USER_TOKEN=abc&USERID=7&" followed by the key,
		// and reordering them changes the hash.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN="+user_token+"&USERID="+userid+"&"+SplashActivity.key);
		new HomeApi().index(token,
				userid, user_token, handler);
	}

	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			// Code 100 is success. Account, avatar and wallet each sit in their own try, so a
			// missing field leaves only that view unchanged, while a missing data, shopinfo or
			// levelinfo silently ends the rest of the block.
			if (response.getIntValue("code") == 100) {
				try {
					JSONObject data = response.getJSONObject("data");
					JSONObject shopinfo = data.getJSONObject("shopinfo");
					shopid = shopinfo.getString("shopid");
					userinfo = data.getJSONObject("userinfo");
					ispay = userinfo.getString("ispay");
					try {
						tv_name.setText(userinfo.getString("account"));
					} catch (Exception e) {
					}
					try {
						ImageRender.newrenderMain(
								userinfo.getString("bighead"), mycenter_icon);
					} catch (Exception e) {
					}
					try {
						JSONObject wallectinfo = data.getJSONObject("wallectinfo");
						tv_money.setText(wallectinfo.getString("balance")+"元");
					} catch (Exception e) {
					}
					JSONObject levelinfo=data.getJSONObject("levelinfo");
					// isauth is stored as text for other screens and read as an int here; only the
					// value 2 shows the badge, and nothing here hides the badge again.
					editor.putString("isauth", levelinfo.getString("isauth"));
					editor.commit();
					isauth=levelinfo.getIntValue("isauth");
					if (levelinfo.getIntValue("isauth")==2) {
						iv_vip.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
			} else if (response.getIntValue("code") == 2) {
				showMsg("登录失效，请重新登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				showMsg(response.getString("msg"));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_setting:
			Intent mIntent = new Intent();
			mIntent.setClass(getActivity(), SettingActivity.class);
			// ispay is still null here if no load has succeeded yet.
			mIntent.putExtra("ispay", ispay);
			startActivity(mIntent);
			break;

		case R.id.lay_tell:
			// ACTION_DIAL only opens the dialer with the number filled in; the catch keeps a
			// device with no dialer from crashing.
			try {
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:4000000000"));
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;

		case R.id.lay_pag:
			startActivity(new Intent(getActivity(), UserWallectActivity.class));
			break;

		case R.id.mycenter_icon:
			// Nothing to show until a load has filled userinfo.
			if (userinfo == null)
				break;
			Intent intent=new Intent(getActivity(), UserInfoActivity.class);
			intent.putExtra("data", userinfo.toString());
			getActivity().startActivity(intent);;
			break;
		}
	}
}
