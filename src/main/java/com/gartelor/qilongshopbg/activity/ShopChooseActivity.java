/*
 * Lets the user tick shops in a list and hands back their ids. onCreate clears shopIdSet, requests
 * page 1 through loadData and wires the select-all, back and OK controls. The handler turns the
 * reply's data.list into Shoplist objects with Gson and binds them through ShopAdapter. Ticks live
 * in two static structures: ShopAdapter.states, keyed by row position, and shopIdSet, keyed by
 * shop id. getView keeps the two in step for each row it binds. OK either returns the ids to the
 * caller or saves and broadcasts them, depending on the TAG extra.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.NewListView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ShopChooseActivity extends BaseActivity {
	private Context context;
	@ViewInjector(id = R.id.lay_back)
	private LinearLayout lay_back;
	@ViewInjector(id = R.id.lv_shoplist)
	private NewListView lv_shoplist;
	/**
	 * Draws each Shoplist as a name with a checkbox; states is shared by every adapter instance
	 * and is also written by the activity's select-all handler.
	 */
	public static class ShopAdapter extends BaseAdapter {
		private List<Shoplist> mData;
		private LayoutInflater mInflater;
		static HashMap<Integer,Boolean> states=new HashMap<Integer,Boolean>();
		private Context con;
		
		private TextView tv_name;

		public ShopAdapter(List<Shoplist> list, Context context) {
			this.mData = list;
			mInflater = LayoutInflater.from(context);
			this.con=context;
			initDate();
		}
		
		/**
		 * states 以列表中的序号 0,1,2,3 为键，值为是否选中的标志
		 */
		private void initDate() {
			for (int i=0;i<mData.size();i++) {
				getIsSelected().put(i, false);
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
		
					view = mInflater.inflate(R.layout.paycatd_item, null);
			}
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			final Shoplist shop = mData.get(position);
			tv_name.setText(shop.getSubject());
			final CheckBox checkBox=(CheckBox)view.findViewById(R.id.btn_cbox);
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				// A click listener runs after the box has toggled, so isChecked is already the new
				// state. It is kept in states too, so a rebind shows and keeps the user's choice.
				getIsSelected().put(position, checkBox.isChecked());
				if(checkBox.isChecked())
				{
					shopIdSet.add(shop.getShopid());
				}
				else{
					shopIdSet.remove(shop.getShopid());
				}
				}
			});
			// Each bind copies states into the box and then into shopIdSet. Changes made to states
			// elsewhere, such as by select-all, reach shopIdSet only for rows bound after
			// notifyDataSetChanged.
			checkBox.setChecked(getIsSelected().get(position));
			if(states.get(position))
			{
				shopIdSet.add(shop.getShopid());
			}
			else{
				shopIdSet.remove(shop.getShopid());
			}
		
			return view;
		}
		public static HashMap<Integer, Boolean> getIsSelected() {
			return states;
		}
		public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			ShopAdapter.states = isSelected;
		}
		
		public void addItem(Shoplist model) {
			mData.add(model);
		}
		public void reshData(List<Shoplist> listHi) {
			this.mData = listHi;
			this.notifyDataSetChanged();
		}

	}

	private List<Shoplist> shoplist;
	ShopAdapter adapter;
	private String token;
	SharedPreferences.Editor editor;
	/**
	 * This is static, so it outlives this activity. It is cleared when the screen opens, as its rows
	 * start unticked, so ids chosen on an earlier visit are not returned again.
	 */
	static HashSet<String> shopIdSet = new HashSet<String>();
	@ViewInjector(id = R.id.btn_del)
	private Button btn_del;
	@ViewInjector(id = R.id.btn_ok)
	private Button btn_ok;
	@ViewInjector(id = R.id.tv_all)
	private TextView tv_all;
	boolean all=true;
	/**
	 * A missing list hides the list view. A present one replaces shoplist and builds a fresh
	 * adapter, which resets the tick states for its rows.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject data) {
			Log.i("linky", data.toString());
			if (data.getIntValue("code") == 100) {
				try {
					JSONArray Shoplist = data.getJSONObject("data").getJSONArray("list");
					if (Shoplist == null) {
						lv_shoplist.setVisibility(View.GONE);
					} else {
						lv_shoplist.setVisibility(View.VISIBLE);
						Gson gson = new Gson();
						// 将json 数据转换为 List
						shoplist = gson.fromJson(Shoplist.toString(), new TypeToken<List<Shoplist>>() {
						}.getType());
						adapter = new ShopAdapter(shoplist, context);
						lv_shoplist.setAdapter(adapter);
					}

				} catch (Exception e) {
				}
			} else {
				showMsg(data.getString("msg"));
			}
		};
	};
	String key = "";
	/**
	 * Fixed request filters, an empty search key and status 2; loadData sends both with each page.
	 */
	int status = 2;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		 context=this;
		shopIdSet.clear();
		try{
		editor = getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE).edit();
		loadData(1);
		// Switches between ticking every row and clearing every row, and flips the label between
		// 取消 (cancel) and 全选 (select all). It does nothing until shoplist has loaded.
		tv_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shoplist!=null)
				{
					if (all) {
						for (int i = 0; i < shoplist.size(); i++) {
							ShopAdapter.getIsSelected().put(i, true);
						}
						tv_all.setText("取消");
						all = false;
					} else {
						for (int i = 0; i < shoplist.size(); i++) {
							if (ShopAdapter.getIsSelected().get(i) == true) {
								ShopAdapter.getIsSelected().put(i, false);
							}
						}
						tv_all.setText("全选");
						all = true;
					}

					adapter.notifyDataSetChanged();
				}
			}
		});
		lay_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The set's toString is both the emptiness test and the value sent on. Ids 12 and
				// 34 give "[12, 34]" or "[34, 12]", since HashSet order is not fixed.
				if(!shopIdSet.toString().equals("[]"))
				{
					// A caller tagged HezuoShenqingActivity gets the ids in the shopids result
					// extra. Any other caller has them written to the shoplist preference,
					// followed by a broadcast with action shoplist.
					if(getIntent().getStringExtra("TAG").equals("HezuoShenqingActivity"))
					{
						Intent intent = new Intent();
		    			intent.putExtra("shopids", shopIdSet.toString());
		    			setResult(RESULT_OK, intent);
		    			finish();
					}
					else{
				    editor.putString("shoplist", shopIdSet.toString());
				    editor.commit();
				    Intent i = new Intent("shoplist");
				    ShopChooseActivity.this.sendBroadcast(i);
	                finish();
					}
				}
				else{
					// With nothing ticked it closes without setting a result, so a caller waiting
					// for one gets RESULT_CANCELED.
					finish();
				}
				
			}
		});
		} catch (Exception e) {
			// Any exception while setting up the controls shows 获取数据失败 (failed to get data) and
			// closes the screen.
			showMsg("获取数据失败");
			finish();
		}
	
	}

	/**
	 * For page 1 the signed text begins CLIENT_TYPE=MMandroid&KEY=&PAGE=1&PAGESIZE=15&STATUS=2&,
	 * then the user fields and SplashActivity.key. The page size appears only in the digest and is
	 * not an argument to getshoplist.
	 */
	void loadData(int page) {
		SharedPreferences spf = getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
		String userid = spf.getString("userid", "");
		String user_token = spf.getString("user_token", "");
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid" + "&KEY=" + key + "&PAGE=" + page + "&PAGESIZE=" + 15 + "&STATUS=" + status + "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&" + SplashActivity.key);
		new HomeApi().getshoplist(token, status, key, page, userid, user_token, handler);
	}




	 /**
	  * Gson fills subject and shopid from each list entry by field name.
	  */
	 public class Shoplist {
		 private String subject;
		 private String shopid;
		public String getSubject() {
			return subject;
		}
		public void setSubject(String subject) {
			this.subject = subject;
		}
		public String getShopid() {
			return shopid;
		}
		public void setShopid(String shopid) {
			this.shopid = shopid;
		}
	 }
}
