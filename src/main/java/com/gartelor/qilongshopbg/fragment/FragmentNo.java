/*
 * Shows two paged, pull-to-refresh lists for the shop account, one from verifyticket and one from
 * posconsume, with a toggle between them and a popup filter for dates, a number field and chosen
 * shops. The filter values, the active-list flag tag and several views are static, so the static
 * popup, the date picker dialog and the broadcast receiver can all reach them; a second instance
 * would overwrite them. Each load signs its query with MD5 and the shared key. The handlers hand
 * every outcome back to the list through postBack so its loading state ends. The shop chooser
 * reports back through a "shoplist" broadcast, which the receiver turns into the shopid filter.
 */
package com.gartelor.qilongshopbg.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.LoginActivity;
import com.gartelor.qilongshopbg.activity.ShopChooseActivity;
import com.gartelor.qilongshopbg.activity.SplashActivity;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.listitem.ShuakaListItem;
import com.gartelor.qilongshopbg.listitem.YanzhengListItem;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView;

import java.util.Calendar;

public class FragmentNo extends BaseFragment implements View.OnClickListener, ReflashPagerListView.ReflashPagerListener
{

	private String token;
	private TextView tv_left;
	private TextView tv_right;
	private Button btn_search;
	private LinearLayout lay_container;
	/**
	 * Static so the static popup code can fire a reload on whichever list is active.
	 */
	private static ReflashPagerListView lv_yanzheng;
	private static ReflashPagerListView lv_shuaka;
	/**
	 * false means the verification list is shown and list callbacks go to loadData; true means the
	 * card list and loadShuakaData.
	 */
	static boolean tag=false;
	/**
	 * Reset to null before each request; onFinish treats a null value as meaning no response was
	 * stored.
	 */
	private JSONObject info = null;
	private JSONObject shuakaInfo = null;
	private static Context context;
	private static LinearLayout lay_title;
	static TextView tv_starttime;
	static TextView tv_endtime;
	static TextView tv_shops;
	/**
	 * Filters start empty and are signed and sent as empty values until the popup's OK button sets
	 * them.
	 */
	private static String starttime="";
	private static String endtime="";
	private static String shopid="";
	private static String sn="";
	private static String poslog="";
	/**
	 * 0 makes the date picker fill the start date, and 1 makes it fill the end date.
	 */
	static int timetag=0;
	/**
	 * Start date parts with a zero-based month as DatePicker gives it; they stay 0 until a start
	 * date is picked.
	 */
	static int startyear=0;
	static int satrtmonth=0;
	static int satrtday=0;
	/**
	 * Today's date, set each time a picker dialog is created; the picker opens on it.
	 */
	static int nowyear;
    static int nowmonth;
    static int nowday;
    static PopupWindow popupWindow;
    static EditText et_sn;
	SharedPreferences preferences;
	public FragmentNo()
	{
		super();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mView = null;
		if (mView == null)
		{
			if (inflater != null)
			{
				mView = inflater.inflate(R.layout.fragment_no, null);
				findView(mView);
			}
		}
		// context must be set before onActivityCreated, because loadData reads preferences through
		// it. A receiver is registered each time the view is created and unregistered when it is
		// destroyed.
		context=getActivity();
		registerBoradcastReceiver();
		return mView;
	}

	@Override
	public void onDestroyView()
	{
		// Unregisters through the same activity that onCreateView registered with, so each created
		// view pairs one register with one unregister.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	private void findView(View v)
	{
		lay_title=(LinearLayout)v.findViewById(R.id.lay_title);
		tv_left = (TextView) v.findViewById(R.id.switch_left);
		tv_left.setOnClickListener(this);
		tv_right = (TextView) v.findViewById(R.id.switch_right);
		tv_right.setOnClickListener(this);
		btn_search = (Button) v.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		lay_container = (LinearLayout) v.findViewById(R.id.switch_container);
		lv_yanzheng = (ReflashPagerListView) v.findViewById(R.id.lv_yanzheng);
		lv_yanzheng.setAdapter(new JSONArrayAdapter(getActivity(), YanzhengListItem.class));
		// Both lists report refresh, reload and paging to this fragment, which routes each call by
		// tag.
		lv_yanzheng.setOnReflashPagerListener(getActivity(), this);
		lv_shuaka = (ReflashPagerListView) v.findViewById(R.id.lv_shuaka);
		lv_shuaka.setAdapter(new JSONArrayAdapter(getActivity(), ShuakaListItem.class));
		lv_shuaka.setOnReflashPagerListener(getActivity(), this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Both lists load page 1 once the activity exists, whichever of them is visible.
		loadData(1);
		loadShuakaData(1);
	}
	
	private void loadData(int index)
	{
		// The token field is shared by both loads, and each load overwrites it.
		info = null;
		SharedPreferences preferences = context.getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		// Keys are signed in alphabetical order with LIMIT fixed at 15; page 2 with empty filters
		// gives
		// "CLIENT_TYPE=MMandroid&ENDTIME=&LIMIT=15&PAGE=2&SHOPID=&SN=&STARTTIME=&USER_TOKEN=…".
		// Signed values and arguments passed to verifyticket must change together.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&ENDTIME="+endtime+"&LIMIT=15&PAGE="+ index +"&SHOPID="+shopid+"&SN="+sn+"&STARTTIME="+starttime+"&USER_TOKEN="+user_token+"&USERID="+userid+"&"+SplashActivity.key);
		new HomeApi().verifyticket(token, index, starttime, endtime, sn, shopid, userid, user_token,
				handler);
	}

	private void loadShuakaData(int index)
	{
		shuakaInfo = null;
		SharedPreferences preferences = context.getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		// Same scheme, with POSLOG in place of SN placed between PAGE and SHOPID.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&ENDTIME="+endtime+"&LIMIT=15&PAGE="+ index +"&POSLOG="+poslog+"&SHOPID="+shopid+"&STARTTIME="+starttime+"&USER_TOKEN="+user_token+"&USERID="+userid+"&"+SplashActivity.key);
		new HomeApi().posconsume(token, index, starttime, endtime, poslog, shopid, userid, user_token,
				shuakaHandler);
	}

	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler()
	{
		@Override
		public void onSuccess(JSONObject response)
		{
			// Storing the response first tells onFinish that a reply arrived, even one with an
			// error code.
			info = response;
			if (response.getIntValue("code") == 100)
			{
				try
				{
					JSONObject data = response.getJSONObject("data");
					// GartelorPage reads the paging values of data under the keys limit, page,
					// list and total.
					GartelorPage page = new GartelorPage(data, "limit", "page", "list", "total");
					lv_yanzheng.postBack(page);
				}
				catch (Exception e)
				{
				}
				// The return skips the empty-page postBack below, including when reading data
				// throws.
				return;
			}
			else if (response.getIntValue("code") == 2)
			{
				showMsg("登录失效，请重新登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			else
			{
				showMsg(response.getString("msg"));
			}
			// An error code still ends the list's loading with an empty page.
			lv_yanzheng.postBack(new GartelorPage(null, "15", "1", "", "0"));
		}

		@Override
		public void onFinish()
		{
			// If no response was stored by the time the request finishes, a "no data" message and
			// an empty page built from literal limit 15, page 1 and total 0 end the loading.
			if (info == null)
			{
				showMsg("暂无数据");
				GartelorPage page = new GartelorPage(info, "15", "1", "", "0");
				lv_yanzheng.postBack(page);
			}
		}
	};
	private GartelorJsonHttpResponseHandler shuakaHandler = new GartelorJsonHttpResponseHandler()
	{
		@Override
		public void onSuccess(JSONObject response)
		{
			// Marks that a reply arrived, as in the verification handler.
			shuakaInfo = response;
			if (response.getIntValue("code") == 100)
			{
				try
				{
					JSONObject data = response.getJSONObject("data");
					GartelorPage page = new GartelorPage(data, "limit", "page", "list", "total");
					lv_shuaka.postBack(page);
				}
				catch (Exception e)
				{
				}
				return;
			}
			else if (response.getIntValue("code") == 2)
			{
				showMsg("登录失效，请重新登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			else
			{
				showMsg(response.getString("msg"));
			}
			// An error code still ends the list's loading with an empty page.
			lv_shuaka.postBack(new GartelorPage(null, "15", "1", "", "0"));
		}

		@Override
		public void onFinish()
		{
			// Same empty-page fallback as the verification handler, applied to the card list.
			if (shuakaInfo == null)
			{
				showMsg("暂无数据");
				GartelorPage page = new GartelorPage(shuakaInfo, "15", "1", "", "0");
				lv_shuaka.postBack(page);
			}
		}
	};

	@Override
	public void onReload()
	{
		// Reload and refresh both restart the active list from page 1.
		if (tag)
		{
			loadShuakaData(1);
		}
		else
		{
			loadData(1);
		}
	}

	@Override
	public void onRefresh()
	{
		if (tag)
		{
			loadShuakaData(1);
		}
		else
		{
			loadData(1);
		}
	}

	@Override
	public void onPageing(int pageIndex)
	{
		// Loads the requested page of whichever list tag marks as shown.
		if (tag)
		{
			loadShuakaData(pageIndex);
		}
		else
		{
			loadData(pageIndex);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_left:
			// Switching changes only visibility and colours and does not reload, so the newly
			// shown list keeps whatever it last loaded.
			tag=false;
			lv_shuaka.setVisibility(View.GONE);
			lv_yanzheng.setVisibility(View.VISIBLE);
			lay_container.setSelected(false);
			tv_left.setTextColor(getResources().getColor(R.color.red));
			tv_right.setTextColor(getResources().getColor(R.color.white));
			break;

		case R.id.switch_right:
			tag=true;
			lv_shuaka.setVisibility(View.VISIBLE);
			lv_yanzheng.setVisibility(View.GONE);
			lay_container.setSelected(true);
			tv_left.setTextColor(getResources().getColor(R.color.white));
			tv_right.setTextColor(getResources().getColor(R.color.red));
			break;

		case R.id.btn_search:
			showPopupWindow();
			break;
		}
	}
	
	public static void showDatePickerDialog(View view) {
	        MyDatePicker dialog = new MyDatePicker();
	        // Casts the static context to Activity to reach its FragmentManager; the dialog reads
	        // timetag to know which field to fill.
	        dialog.show(((Activity)context).getFragmentManager(), "datePicker");
	    }

	/**
	 * Writes straight into the static popup text views, so it fills the popup most recently built
	 * by showPopupWindow.
	 */
	@SuppressLint("ValidFragment")
	public static class MyDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
	        nowyear = c.get(Calendar.YEAR);
	        nowmonth = c.get(Calendar.MONTH);
	        nowday = c.get(Calendar.DAY_OF_MONTH);
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, nowyear,
					nowmonth, nowday);
		}
		
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// m is the one-based month for display only; the stored start month stays zero-based
			// so it compares directly with month.
			int m = month + 1;
			if (timetag == 0)
			{
				startyear=year;
				satrtmonth=month;
				satrtday=day;
				tv_starttime.setText(year+"/"+m+"/"+day);
			}
			else if (timetag==1)
			{
				// The end date is compared field by field with the start date, and equal dates
				// pass. With a start of month index 3, day 10 in the same year, day 9 of that
				// month shows the toast and leaves the end field unchanged, while day 10 is
				// accepted.
				if (year<startyear)
				{
					Toast.makeText(context, "不能小于开始时间", Toast.LENGTH_LONG).show();
				}
				else if (year==startyear)
				{
					if (month<satrtmonth)
					{
						Toast.makeText(context, "不能小于开始时间", Toast.LENGTH_LONG).show();
					}
					else if (month==satrtmonth)
					{
						if (day<satrtday)
						{
							Toast.makeText(context, "不能小于开始时间", Toast.LENGTH_LONG).show();
						}
						else
						{
							tv_endtime.setText(year + "/" + m + "/"
									+ day);
						}
					}
					else
					{
						tv_endtime.setText(year + "/" + m + "/"
								+ day);
					}
				}
				else
				{
					tv_endtime.setText(year + "/" + m + "/"
							+ day);
				}
			}
		}
	}
	
	/**
	 * The popup's views are rebuilt each time and replace the static references, so earlier filter
	 * text is not shown again, and the start date picked before is forgotten.
	 */
	public static void showPopupWindow()
	{
		// Because the start parts are reset to 0 here, an end date picked before any start date
		// always passes the check.
		startyear=0;
		satrtmonth=0;
		satrtday=0;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.yzsearch, null);
		Button btn_ok=(Button)contentView.findViewById(R.id.btn_ok);
		et_sn=(EditText)contentView.findViewById(R.id.et_sn);
		tv_starttime=(TextView)contentView.findViewById(R.id.tv_starttime);
		tv_endtime=(TextView)contentView.findViewById(R.id.tv_endtime);
		tv_shops=(TextView)contentView.findViewById(R.id.tv_shops);
		LinearLayout lay_shop=(LinearLayout)contentView.findViewById(R.id.lay_shop);
		lay_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing shopid means no shop filter applies until the chooser's "shoplist"
				// broadcast sets it again.
				shopid="";
				Intent intent = new Intent();
				intent.setClass(context, ShopChooseActivity.class);
				intent.putExtra("TAG", "FragmentNo");
				context.startActivity(intent);
			}
		});
		tv_starttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timetag=0;
				showDatePickerDialog(v);
			}
		});
		tv_endtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				timetag=1;
				showDatePickerDialog(v);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				try
				{
					// The date is sent as the displayed "year/month/day" text with a one-based
					// month, or as the view's initial text if no date was picked.
					starttime=tv_starttime.getText().toString();
				}
				catch (Exception e)
				{
				}
				try
				{
					endtime=tv_endtime.getText().toString();
				}
				catch (Exception e)
				{
				}
				try
				{
					sn=et_sn.getText().toString();
				}
				catch (Exception e)
				{
				}
				try
				{
					// The same input box fills both sn and poslog, so one field filters whichever
					// list is searched.
					poslog=et_sn.getText().toString();
				}
				catch (Exception e)
				{
				}
				// The reload fires only when the popup is still showing, and it goes to the list
				// chosen by tag.
				if (popupWindow.isShowing())
				{
					popupWindow.dismiss();
					if (tag)
					{
						lv_shuaka.fireReload();
					}
					else
					{
						lv_yanzheng.fireReload();
					}
				}
			}
		});
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		// Returning false passes every touch on to the popup's own views.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
		// Places the popup just below the title bar.
		popupWindow.showAsDropDown(lay_title);
	}
	
	public void registerBoradcastReceiver() {
		// Listens for the "shoplist" action that follows a shop choice.
		IntentFilter intentFilter = new IntentFilter("shoplist");
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// This is the only place the instance field preferences is assigned.
			preferences=context.getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
			// Strips the brackets from the stored list, so "[3,8]" becomes "3,8" and the label
			// counts 2 shops. An empty stored value still splits into one element, so it shows 1.
			shopid=preferences.getString("shoplist","").replace("[", "").replace("]", "");
			String[] shopArr=shopid.split(",");
			tv_shops.setText("已选择"+shopArr.length+"家");
		}
	};

}
