/*
 * Runs the order payment screen. Every time the screen resumes it signs the order parameters and
 * the stored user credentials with MD5, then calls HomeApi.authPay. The response handler fills in
 * the order number, the amount and the wallet balance, and builds the pay channel list from
 * "paytypelist". The wallet checkbox and the PayAdapter radio buttons both write the shared
 * channel, cardid and wall fields. The submit button then passes those fields with orderid to
 * OrderNewActivity. A broadcast with action "success" closes the screen, and the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.ImageRender;
import com.gartelor.qilongshopbg.utils.NewListView;
import com.gartelor.qilongshopbg.widget.QDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

@LayoutInjector(id = R.layout.orderpay)
public class OrderPayActivity extends TitleActivity implements
		View.OnClickListener {
	private int iswall;
	@ViewInjector(id = R.id.order_pay_no)
	private TextView tv_no;
	@ViewInjector(id = R.id.order_pay_amount)
	private TextView tv_amout;
	@ViewInjector(id = R.id.order_pay_submit, click = true)
	private Button submit;
	@ViewInjector(id = R.id.lay_pay)
	private LinearLayout lay_pay;
	@ViewInjector(id=R.id.tv_total)
	private TextView tv_total;
	@ViewInjector(id = R.id.lv_cardlist)
	NewListView lv_cardlist;
	@ViewInjector(id = R.id.balance)
	TextView tv_balance;
	@ViewInjector(id = R.id.cbox)
	CheckBox check_box;
	@ViewInjector(id = R.id.lay_ok)
	private LinearLayout lay_ok;
	@ViewInjector(id = R.id.tv_cbpay)
	TextView tv_cbpay;
	@ViewInjector(id = R.id.tv_pay)
	TextView tv_pay;
	SharedPreferences preferences;
	/**
	 * num and numyears come from intent extras in onCreate and are both hashed into the token and
	 * sent to authPay, so onCreate must run before onResume builds the request.
	 */
	String userid, user_token, num,numyears;
	private String token;
	private List<Paychannels> paylist;
	/**
	 * Empty means no channel chosen, and submit refuses to proceed. It becomes "0" when the wallet
	 * covers the whole amount, and otherwise holds the alias of the radio row the user clicked.
	 */
	private String channel="";
	private String cardid="";
	/**
	 * Set to 1 while the wallet checkbox is checked and 0 otherwise, and sent to OrderNewActivity
	 * as the string "0" or "1".
	 */
	private int wall=0;
	private String paypassword="";
	/**
	 * balance is the wallet balance and qb_pay is the order amount, both parsed from the authPay
	 * response and compared in the checkbox listener.
	 */
	double balance,qb_pay;
	String orderid;
	boolean is_set_pay_passwd;
	Context con;
	private SharedPreferences.Editor editor;
	/**
	 * Formats with at most two decimals and no trailing zeros, for example 70.0 becomes "70" and
	 * 12.345 becomes "12.35".
	 */
	private DecimalFormat decimalFormat= new DecimalFormat("#.##");
	private BroadcastReceiver mBR = new BroadcastReceiver() 
	{  
	  @Override  
	  public void onReceive(Context context, Intent intent) 
	  {  
		  finish();
	  }  
	}; 
	public void registerBR(){  
	       IntentFilter filter = new IntentFilter("success");  
	       registerReceiver(mBR, filter); 
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBR);
	}
	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onFailure(Throwable error, String content) {
			onFailure(error);
		}
		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
		}
		@Override
		public void onSuccess(JSONObject data) {
			// Code 100 means success. Any other code shows the server message and closes the
			// screen.
			int code = data.getIntValue("code");
			if (code != 100) {
				showMsg(data.getString("msg"));
				finish();
			} else {
				try {
				JSONObject dataobj = data.getJSONObject("data");
				JSONObject obj = dataobj.getJSONObject("orderinfo");
				orderid=obj.getString("orderid");
				tv_no.setText(obj.getString("orderno"));
				tv_amout.setText(obj.getString("amount")+"元");
				// Keeps the raw amount text so it can be shown unchanged when the wallet pays the
				// full amount.
				pay=obj.getString("amount");
				tv_total.setText("订单金额："+obj.getString("amount")+"元");
				tv_balance.setText(dataobj.getString("balance")+"元");
				balance=dataobj.getDoubleValue("balance");
				qb_pay=obj.getDoubleValue("amount");
				is_set_pay_passwd = dataobj.getBooleanValue("iswallectsetpasswd");
				// The wallet option is only offered when the balance is positive. If "isSetPasswd"
				// is the string "false", a dialog offers to open XiugaipaypawActivity. Otherwise
				// the wallet section is shown. A missing "isSetPasswd" key throws and lands in the
				// catch below.
				if(balance>0.000)
				{
					if(dataobj.getString("isSetPasswd").equals("false"))
					{
						QDialog dialog = new QDialog(OrderPayActivity.this);
						dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
							@Override
							public void onConfirm(DialogInterface dialog) {
								Intent intent = new Intent();
								intent.setClass(OrderPayActivity.this,XiugaipaypawActivity.class);
								intent.putExtra("ispay" , "false");
								startActivity(intent);
								dialog.dismiss();
							}
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show("设置钱包支付密码", "您还没有设置钱包支付密码，不能使用钱包支付，是否现在去设置支付密码？");
					}
					else {
						lay_pay.setVisibility(View.VISIBLE);
					}
				}
				// A missing list hides the channel list. Otherwise Gson maps each JSON object onto
				// Paychannels by field name.
				JSONArray array = dataobj.getJSONArray("paytypelist");
				if(array==null)
				{
					lv_cardlist.setVisibility(View.GONE);
				}else {
						lv_cardlist.setVisibility(View.VISIBLE);
					    Gson gson=new Gson();
					    paylist = gson.fromJson(array.toString(), new TypeToken<List<Paychannels>>() {}.getType());
						PayAdapter adapter=	new PayAdapter(paylist,OrderPayActivity.this.con);
						OrderPayActivity.this.lv_cardlist.setAdapter(adapter);
				}
				} catch (Exception e) {
					showMsg("获取数据失败");
				}
			}
		}
	};
	private String pay;
	@Override
	protected void onResume() {
		// The MD5 input keeps a fixed key order ending with SplashActivity.key, so any change to
		// order or values changes the digest. Because this runs on every resume, returning from
		// the password screen reloads the balance and the channels.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&NUM="+num+"&NUMYEARS="+numyears+"&USER_TOKEN="+user_token+"&USERID="+userid+"&"
				+ SplashActivity.key);
		new HomeApi().authPay(token, userid, user_token,num,numyears,handler);
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("订单支付");
		con=this;
		registerBR();
		// Reads the same "qilongshop_data" file the other screens use. Missing entries default to
		// "".
		preferences = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		user_token = preferences.getString("user_token", "");
		num = getIntent().getStringExtra("num");
		numyears=getIntent().getStringExtra("numyears");
		check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When checked and the amount exceeds the balance, the wallet pays the balance and
				// the rest must go through a channel. For example, amount 100 and balance 30 shows
				// 70 still due and 30 from the wallet, and the list stays visible. Otherwise the
				// wallet covers everything, so the list is hidden and channel becomes "0".
				if(isChecked)
				{
					wall=1;
					tv_pay.setVisibility(View.VISIBLE);
					double cbpay=qb_pay-balance;
					if (qb_pay>balance){
						tv_cbpay.setVisibility(View.VISIBLE);
						tv_cbpay.setText("还需支付："+decimalFormat.format(cbpay)+"元");
						tv_pay.setText("钱包支付："+decimalFormat.format(balance)+"元");
					}
					else {
						tv_pay.setText("钱包支付："+pay+"元");
						lv_cardlist.setVisibility(View.GONE);
						channel="0";
					}
				}else
				{
					// Unchecking clears channel, so a channel must be picked again before submit.
					wall=0;
					channel="";
					tv_cbpay.setVisibility(View.GONE);
					tv_pay.setVisibility(View.GONE);
					lv_cardlist.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_pay_submit:
			if(channel.equals(""))
			{
				showMsg("请选择支付渠道");
			}else {
				Intent mIntent = new Intent();
		        mIntent.setClass(this,OrderNewActivity.class);
				// All extras are strings, including wall.
				mIntent.putExtra("orderid", orderid);
		        mIntent.putExtra("paytype",channel);
		        mIntent.putExtra("wall", String.valueOf(wall));
		        mIntent.putExtra("cardid", cardid);
 		       	startActivity(mIntent);
		}
		default:
			break;
		}
	}
	/**
	 * Renders pay channels as radio rows. The states map, keyed by position as a string, keeps
	 * only one row checked across redraws.
	 */
	public class PayAdapter extends BaseAdapter {
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		private List<Paychannels> mData;
		private LayoutInflater mInflater;
		private Context context;
		private TextView tv_name;
		private ImageView iv_bark;
		public PayAdapter(List<Paychannels> data, Context context) {
			mData = data;
			mInflater = LayoutInflater.from(context);
			this.context = context;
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
			if (view == null) {
				// Reuses convertView, so every row's text, image and checked state are rebound
				// below.
				view = mInflater.inflate(R.layout.pay_item, null);
			}
			tv_name=(TextView)view.findViewById(R.id.tv_name);
			iv_bark=(ImageView)view.findViewById(R.id.iv_bark);
			final Paychannels pay=mData.get(position);
			tv_name.setText(pay.getChannelname());
			ImageRender.newrenderMain(pay.getLogo(), iv_bark);
			final RadioButton radio = (RadioButton) view.findViewById(R.id.btn_cbox);
			RadioButton radio2 = (RadioButton) view.findViewById(R.id.btn_cbox2);
			// A click stores this row's alias and cardid on the activity, sets every recorded flag
			// to false, records this row's checked state, and redraws so other rows uncheck.
			radio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					channel=pay.getChannelalias();
					cardid=pay.getCardid();
					for (String key : states.keySet()) {
						states.put(key, false);
					}
					states.put(String.valueOf(position), radio.isChecked());
					PayAdapter.this.notifyDataSetChanged();
				}
			});
			// Positions with no entry, or false, render unchecked and are recorded as false, so
			// later clicks can reset them.
			boolean res = false;
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);
			} else
				res = true;
			radio.setChecked(res);
			return view;
		}
		/**
		 * Appends without notifyDataSetChanged, unlike reshData, which replaces the list and
		 * redraws.
		 */
		public void addItem(final Paychannels model) {
			mData.add(model);
		}
		public void reshData(List<Paychannels> listHi) {
			mData = listHi;
			notifyDataSetChanged();
		}
	}
	/**
	 * Target of the Gson mapping in the authPay handler, so field names must match the JSON keys.
	 */
	public class Paychannels {
		private String channelname;
		private String cardno;
		private String channelalias;
		private String cardid;
		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		private String logo;
		public String getChannelname() {
			return channelname;
		}

		public void setChannelname(String channelname) {
			this.channelname = channelname;
		}

		public String getCardno() {
			return cardno;
		}

		public void setCardno(String cardno) {
			this.cardno = cardno;
		}

		public String getChannelalias() {
			return channelalias;
		}

		public void setChannelalias(String channelalias) {
			this.channelalias = channelalias;
		}

		public String getCardid() {
			return cardid;
		}

		public void setCardid(String cardid) {
			this.cardid = cardid;
		}

		public Paychannels() {

		}

	}
}
