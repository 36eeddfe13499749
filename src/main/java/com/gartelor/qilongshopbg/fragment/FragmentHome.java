/*
 * Home screen fragment that shows the menu shortcuts, the shop list or both, depending on the
 * stored "ustatus". Each load makes two HomeApi calls: a signed, paged shop list posted into the
 * ReflashPagerListView, and an index call whose levelinfo.isauth flag swaps some menu entries. The
 * list widget drives reloading through onReload, onRefresh and onPageing, each ending in loadData.
 * The info field links the list handler's callbacks: loadData clears it, onSuccess stores the
 * response, and onFinish posts an empty page only when nothing was stored.
 */
package com.gartelor.qilongshopbg.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.FavOrderActivity;
import com.gartelor.qilongshopbg.activity.HezuoActivity;
import com.gartelor.qilongshopbg.activity.LoginActivity;
import com.gartelor.qilongshopbg.activity.MyShopActivity;
import com.gartelor.qilongshopbg.activity.QuanYanzhengActivity;
import com.gartelor.qilongshopbg.activity.ShopManageActivity;
import com.gartelor.qilongshopbg.activity.SplashActivity;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.erweima.MipcaActivityCapture;
import com.gartelor.qilongshopbg.listitem.ShopListItem;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView;

public class FragmentHome extends BaseFragment implements View.OnClickListener,
		ReflashPagerListView.ReflashPagerListener {
	private ReflashPagerListView lv_shop;
	Context context;
	SharedPreferences preferences;
	private LinearLayout lay_menu;
	private LinearLayout lay_menu2;
	private LinearLayout lay_centre;
	private LinearLayout lay_centre2;
	private LinearLayout lay_manage;
	private LinearLayout lay_dian;
	private LinearLayout lay_yanzheng;
	private LinearLayout lay_ewm;
	private View view_color;
	private LinearLayout lay_tuan;
	private LinearLayout lay_hezuo;
	private JSONObject info;
	private int status=2;
	private String key="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mView is a fresh local, so a new view is inflated on every call; with a null inflater,
		// null is returned.
		View mView = null;
		context = getActivity();
		if (mView == null) {
			if (inflater != null) {
				mView = inflater.inflate(R.layout.fragment_home, null);
				findView(mView);
			}
		}
		return mView;
	}

	private void findView(View v) {
		preferences = context.getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		lv_shop = (ReflashPagerListView) v.findViewById(R.id.lv_shop);
		lv_shop.setAdapter(new JSONArrayAdapter(getActivity(),
				ShopListItem.class));
		lv_shop.setOnReflashPagerListener(getActivity(), this);

		lay_menu = (LinearLayout) v.findViewById(R.id.lay_menu);
		lay_manage = (LinearLayout) v.findViewById(R.id.lay_manage);
		lay_manage.setOnClickListener(this);
		lay_yanzheng = (LinearLayout) v.findViewById(R.id.lay_yanzheng);
		lay_yanzheng.setOnClickListener(this);
		lay_ewm = (LinearLayout) v.findViewById(R.id.lay_ewm);
		lay_ewm.setOnClickListener(this);
		lay_dian = (LinearLayout) v.findViewById(R.id.lay_dian);
		lay_dian.setOnClickListener(this);
		lay_tuan = (LinearLayout) v.findViewById(R.id.lay_tuan);
		lay_tuan.setOnClickListener(this);
		lay_hezuo = (LinearLayout) v.findViewById(R.id.lay_hezuo);
		lay_hezuo.setOnClickListener(this);
		lay_centre = (LinearLayout) v.findViewById(R.id.lay_centre);
		lay_centre.setOnClickListener(this);
		lay_centre2 = (LinearLayout) v.findViewById(R.id.lay_centre2);
		lay_centre2.setOnClickListener(this);
		lay_menu2 = (LinearLayout) v.findViewById(R.id.lay_muen2);
		view_color = v.findViewById(R.id.view_color);
		// Value 1 hides the list, and value 2 hides the menu and shows the list. Any other value,
		// the empty default included, leaves both as laid out.
		if (preferences.getString("ustatus", "").equals("1")) {
			lv_shop.setVisibility(View.GONE);
		} else if (preferences.getString("ustatus", "").equals("2")) {
			lay_menu.setVisibility(View.GONE);
			lv_shop.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page is requested once the host activity exists, after findView has read the
		// preferences that loadData needs.
		loadData(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_ewm:
			 startActivity(new Intent(getActivity(),MipcaActivityCapture.class));
			break;
		case R.id.lay_yanzheng:
			startActivity(new Intent(getActivity(), QuanYanzhengActivity.class));
			break;
		case R.id.lay_hezuo:
			startActivity(new Intent(getActivity(), HezuoActivity.class));
			break;
		case R.id.lay_manage:
			 startActivity(new Intent(getActivity(),ShopManageActivity.class));
			break;
		// The two FavOrderActivity entries differ only in their extras: type 3 with channel main
		// here, and type 4 with channel main_dian below.
		case R.id.lay_tuan:
			Intent t=new Intent();
			t.setClass(getActivity(), FavOrderActivity.class);
			t.putExtra("type","3");
			t.putExtra("channel","main");
			startActivity(t);
			break;
		case R.id.lay_dian:
			Intent d=new Intent();
			d.setClass(getActivity(), FavOrderActivity.class);
			d.putExtra("type","4");
			d.putExtra("channel","main_dian");
			startActivity(d);
			break;
		case R.id.lay_centre2:
			startActivity(new Intent(getActivity(), MyShopActivity.class));
			break;
		case R.id.lay_centre:
			startActivity(new Intent(getActivity(), MyShopActivity.class));
			break;

		}
	}

	private void loadData(int index) {
		// Clearing info marks this load as unanswered until the list handler's onSuccess stores a
		// response.
		info = null;
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		// status stays 2 and key stays empty in this code. Example for page 2: the hashed text is
		// CLIENT_TYPE=MMandroid&KEY=&PAGE=2&PAGESIZE=15&STATUS=2&USER_TOKEN=<user
		// token>&USERID=<user id>&<SplashActivity.key>.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid" + "&KEY="+ key +"&PAGE=" + index+ "&PAGESIZE=15&STATUS="+status+"&USER_TOKEN=" + user_token + "&USERID="
				+ userid + "&" + SplashActivity.key);
		HomeApi api = new HomeApi();
		api.getshoplist( token,status,key,index, userid,  user_token, handler);
		String indexToken = MD5Util.getMD5String("CLIENT_TYPE=MMandroid"+"&USER_TOKEN=" + user_token + "&USERID=" + userid
				 + "&" +SplashActivity.key);
		HomeApi indexApi = new HomeApi();
		indexApi.index(indexToken, userid, user_token,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						// Only a code-100 reply is read. If data or levelinfo is absent, the
						// exception is swallowed and the menu keeps its layout. With isauth 1,
						// lay_dian and the second menu row are hidden and lay_centre2 is shown.
						if (response.getIntValue("code") == 100) {
							try{
							int isauth = response.getJSONObject("data").getJSONObject("levelinfo").getIntValue("isauth");
							if(isauth==1){
								lay_dian.setVisibility(View.GONE);
								lay_menu2.setVisibility(View.GONE);
								lay_centre2.setVisibility(View.VISIBLE);
								}
							}catch(Exception e){}
						}
					}

				});
	}

	@Override
	public void onReload() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	@Override
	public void onPageing(int pageIndex) {
		loadData(pageIndex);
	}

	/**
	 * Digest of the last shop-list request, rebuilt by each loadData.
	 */
	private String token;
	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			info = response;
			if (response.getIntValue("code") != 100) {
				// Code 2 sends the user to LoginActivity. The else covers only the message line,
				// so the empty page below is posted for every non-100 code.
				if (response.getIntValue("code") == 2) {
					showMsg("登录失效，请重新登录");
					startActivity(new Intent(context,LoginActivity.class));
				} else
				showMsg(response.getString("msg"));
				// An empty page, so the list still leaves its loading state.
				lv_shop.postBack(new GartelorPage(null,"15","1","","0"));
			} else {
				JSONObject data;
				try {
					// The paging keys here are limit, page, list and total. If data is missing or
					// unreadable, the exception is dropped and nothing is posted. onFinish does
					// not step in, because info is already set.
					data = response.getJSONObject("data");
					GartelorPage page = new GartelorPage(
							data,"limit","page","list",
							"total");
					lv_shop.postBack(page);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onFinish() {
			// A null info means onSuccess never ran for this load. The page built from null has
			// zero counts and no list, and its key strings go unused.
			if (info == null) {
				showMsg("暂无数据");
				GartelorPage page = new GartelorPage(info,"15","1","","0");
				lv_shop.postBack(page);
			}
		}
	};
}
