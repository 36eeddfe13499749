/*
 * Lets the user pick up to three industry categories and saves them for other screens. onCreate
 * requests the top-level categories, and the shared handler puts them in the grid gv_type. When a
 * "type_catid" broadcast arrives, the receiver reads the chosen parent catid, sets tag to true,
 * clears the picks and requests again; the handler then fills lv_shoplist with checkable
 * ShopAdapter rows. Ticked positions live in the static ShopAdapter.states map, and the chosen ids
 * and names live in the static sets hangyeIdSet and hangyename, which getView keeps in step with
 * states. The OK button writes both sets to preferences and broadcasts "hangye_type" before
 * closing.
 */
package com.gartelor.qilongshopbg.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.listitem.TypeListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.NewGridView;
import com.gartelor.qilongshopbg.utils.NewListView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class HangyeChooseActivity extends BaseActivity {

	@ViewInjector(id = R.id.lay_back)
	private LinearLayout lay_back;

	@ViewInjector(id = R.id.lv_shoplist)
	private NewListView lv_shoplist;

	ShopAdapter adapter;
	private Context context;

	boolean all = true;
	/**
	 * Stays false until the broadcast receiver sets it; the handler uses it to decide whether a
	 * response fills the grid or the checkable list.
	 */
	boolean tag = false;

	/**
	 * Handles the responses to both kinds of loadData request; only a code of 100 counts as
	 * success, and any other code shows the server's msg.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@SuppressLint("InflateParams")
		@Override
		public void onSuccess(JSONObject data) {
			Log.i("linky",data.toString());

			if (data.getIntValue("code") != 100) {
				showMsg(data.getString("msg"));
			} else {
				try {
					JSONArray arr = data.getJSONArray("data");
					
					// In list mode the data array is parsed into Shoplist objects; a missing array
					// hides the list rather than showing it empty.
					if (tag) {
						if (arr == null) {
							lv_shoplist.setVisibility(View.GONE);
						} else {
							lv_shoplist.setVisibility(View.VISIBLE);
							Gson gson = new Gson();
							shoplist = gson.fromJson(arr.toString(),
									new TypeToken<List<Shoplist>>() {
									}.getType());

							// A fresh adapter is built for each response, and its constructor sets
							// states to false for positions 0 to size-1.
							adapter = new ShopAdapter(
									shoplist, context);
							lv_shoplist.setAdapter(adapter);
						}

					} else {
						// In grid mode each array element is rendered by TypeListItem, and the
						// array is added as it came, without parsing.
						JSONArrayAdapter adapter=new JSONArrayAdapter(context,TypeListItem.class);
						gv_type.setAdapter(adapter);
						
						adapter.addAll(arr);
						adapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					// Parsing or adapter errors in either branch end here with the same generic
					// failure message.
					showMsg("获取数据失败");
				}
			}

		}
	};

	private List<Shoplist> shoplist;
	private String token;
	
	/**
	 * Shows a name and a checkbox for each subcategory row. Selection is kept by position in the
	 * static states map, so every ShopAdapter instance shares it, and the activity's delete button
	 * also reads and resets it.
	 */
	static public class ShopAdapter extends BaseAdapter {
		private List<Shoplist> mData;
		private LayoutInflater mInflater;
		// 用来控制CheckBox的选中状况
		static HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
		private TextView tv_name;
		Context con;

		public ShopAdapter(List<Shoplist> list, Context context) {
			mData = list;
			mInflater = LayoutInflater.from(context);
			con=context;
			initDate();
		}

		// 初始化 设置所有item为未选择
		private void initDate() {
			// Only positions 0 to size-1 are set to false; any other keys already in the map keep
			// their values.
			for (int i = 0; i < mData.size(); i++) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			// A recycled row view is reused when one is given, and paycatd_item is inflated only
			// for new rows; the name field and checkbox are looked up again on every call.
			if (view == null) {

				view = mInflater.inflate(R.layout.paycatd_item, null);

			}
			
			
			tv_name=(TextView) view.findViewById(R.id.tv_name);
			
			// 根据isSelected来设置checkbox的选中状况		
			final Shoplist shop= mData.get(position);
			tv_name.setText(shop.getName());
			final CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.btn_cbox);
			
			
			// The listener is replaced on each getView call, so it always acts on the shop and
			// position of the current bind.
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (checkBox.isChecked()) {
						
						// At most three categories may be chosen: with three ids already in the
						// set, a fourth tick is undone and a toast is shown, leaving states and
						// both sets unchanged.
						if (hangyeIdSet.size()>=3) {
							Toast.makeText(con, "不能超过3个", Toast.LENGTH_LONG).show();
							checkBox.setChecked(false);
						}else{
							states.put(position, true);
							hangyeIdSet.add(shop.getCatid());
							hangyename.add(shop.getName());
						}	

			
					} else {
						states.put(position, false);
						hangyeIdSet.remove(shop.getCatid());
						hangyename.remove(shop.getName());
		
					}
				
				}
			});
			
			// The box is ticked from states, and the sets are then brought in line with it, so a
			// row redrawn after states changed elsewhere (for example by the delete button) adds
			// or drops its id and name.
			checkBox.setChecked(getIsSelected().get(position));
			if (states.get(position)) {
				hangyeIdSet.add(shop.getCatid());
				hangyename.add(shop.getName());
			}else{
				hangyeIdSet.remove(shop.getCatid());
				hangyename.remove(shop.getName());
			}
			
			return view;
		}

		/**
		 * Static accessors for the shared selection map; setIsSelected replaces the map for every
		 * adapter at once.
		 */
		public static HashMap<Integer, Boolean> getIsSelected() {
			return states;
		}

		public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			ShopAdapter.states = isSelected;
		}

		public void addItem(Shoplist model) {
			mData.add(model);
		}

		/**
		 * Swaps in a new list and redraws, without resetting states for it.
		 */
		public void reshData(List<Shoplist> listHi) {
			mData = listHi;
			notifyDataSetChanged();
		}

	}

	@ViewInjector(id = R.id.gv_type)
	private NewGridView gv_type;
	
	@ViewInjector(id = R.id.btn_del)
	private Button btn_del;
	
	@ViewInjector(id = R.id.btn_ok)
	private Button btn_ok;
	//全选
	@ViewInjector(id = R.id.tv_all)
	private TextView tv_all;

	/**
	 * Static sets of the chosen catids and names; a duplicate add has no effect, and because they
	 * are static they are shared by every instance of this activity.
	 */
	static HashSet<String> hangyeIdSet = new HashSet<String>();
	static HashSet<String> hangyename = new HashSet<String>();
	SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);				
				
		context=HangyeChooseActivity.this;

		try {
			// The editor and the reader open the same "qilongshop_data" file; the OK button writes
			// through editor, and the broadcast receiver reads through preferences.
			editor = context.getSharedPreferences("qilongshop_data",
					Context.MODE_PRIVATE).edit();		
		
			preferences = context.getSharedPreferences("qilongshop_data",
					Context.MODE_PRIVATE);

			// The first request uses catid "0" while tag is still false, so its reply fills the
			// grid.
			loadData(1);
			registerBoradcastReceiver();

			lay_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			
			btn_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// shoplist stays null until the list response arrives, so until then the
					// button does nothing. Unticking only changes states; the following
					// notifyDataSetChanged makes getView drop each redrawn row's id and name from
					// the sets.
					if (shoplist!=null) {
						for (int i = 0; i < shoplist.size(); i++) {
							if (ShopAdapter.getIsSelected().get(i)) {
								ShopAdapter.getIsSelected().put(i, false);		
							}
							
						}
						adapter.notifyDataSetChanged();
					}
					
				}
			});
			
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An empty HashSet prints as "[]", so with nothing chosen the screen just
					// closes. Otherwise both sets are stored in their toString form, for example
					// ids 12 and 7 as "[12, 7]" in hash order, and the "hangye_type" broadcast
					// tells listeners to read them.
					if (hangyeIdSet.toString().equals("[]")) {
						finish();
					}else{

						editor.putString("hangye_type", hangyeIdSet.toString());			
						editor.putString("hangye_name", hangyename.toString());	
						editor.commit();

						Intent i = new Intent("hangye_type");   
						sendBroadcast(i);

						finish();
					}
					
				}
			});
			
			
		} catch (Exception e) {
			// An exception anywhere in setup shows a message and closes the screen.
			showMsg("获取数据失败");
			finish();
		}
		
	}

	/**
	 * Signs the request by joining catid, client type, user token, user id and SplashActivity.key
	 * into one string and hashing it with MD5Util; HomeApi.getcate sends the token with the same
	 * values, and the reply goes to handler.
	 */
	void loadData(int index) {

		SharedPreferences preferences = context.getSharedPreferences(
				"qilongshop_data", Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		token = MD5Util.getMD5String("CATID=" + catid
				+ "&CLIENT_TYPE=MMandroid&USER_TOKEN=" + user_token + "&USERID="
				+ userid + "&" + SplashActivity.key);
		HomeApi homeApi = new HomeApi();
		homeApi.getcate(token, userid, user_token, catid, handler);
	}
	

	String catid ="0";
	/**
	 * Runs on the "type_catid" broadcast: it takes the parent category saved under type_catid
	 * (default "0"), switches to list mode, drops earlier picks and reloads.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			catid = preferences.getString("type_catid", "0");
			tag = true;
			
			hangyeIdSet.clear();
			hangyename.clear();
			loadData(1);
		}
	};

	SharedPreferences preferences;

	/**
	 * Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("type_catid");
		registerReceiver(mBroadcastReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Holds one subcategory from the list response; Gson fills catid and name from the JSON fields
	 * of the same names.
	 */
	public class Shoplist {

		private String catid;				
		private String name;

	

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCatid() {
			return catid;
		}

		public void setCatid(String catid) {
			this.catid = catid;
		}

	}
}
