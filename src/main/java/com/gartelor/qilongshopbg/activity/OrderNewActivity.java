/*
 * Shows an order's payment details and carries the payment through. On creation it reads the user
 * id and token from shared preferences and the order id, pay type, wallet flag and card id from
 * the launching intent, then asks the server to confirm the order and fills the price, order
 * number, channel and logo views from the reply. The code button requests an SMS code and starts a
 * 60-second resend countdown. The pay button submits the payment, and its status either starts
 * 3-second polling, finishes, hands off to the UnionPay plugin or a web page, or opens
 * BackCardActivity. Each request is signed with the MD5 of its key=value pairs in a fixed order,
 * joined by & and ending with SplashActivity.key.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.ImageRender;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.ordernew)
public class OrderNewActivity extends TitleActivity implements
		View.OnClickListener {

	@ViewInjector(id = R.id.tv_price)
	private TextView tv_price;
	@ViewInjector(id = R.id.tv_order_no)
	private TextView tv_order_no;
	@ViewInjector(id = R.id.tv_cardno)
	private TextView tv_cardno;
	@ViewInjector(id = R.id.lay_code)
	private LinearLayout lay_code;
	@ViewInjector(id = R.id.lay_pag)
	private LinearLayout lay_pag;
	@ViewInjector(id = R.id.et_psw)
	private EditText et_psw;
	@ViewInjector(id = R.id.et_code)
	private EditText et_code;

	@ViewInjector(id = R.id.iv_newbark)
	private ImageView iv_bark;

	@ViewInjector(id = R.id.btn_newok, click = true)
	private Button btn_ok;

	@ViewInjector(id = R.id.btn_code, click = true)
	private Button btn_code;

	private String orderid;
	private String paytype = "";
	private String wall;
	private String cardid;

	private String user_token;
	private String userid;
	private String code = "";
	private String password = "";
	private String token;
	SharedPreferences preferences;
	private Context context;
	
	/**
	 * Prints at most two decimals and drops trailing zeros, so 3.0 shows as "3" and 12.5 as
	 * "12.5".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("#.##");

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("订单支付");
		context = this;
		preferences = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		user_token = preferences.getString("user_token", "");
		orderid = getIntent().getStringExtra("orderid");
		paytype = getIntent().getStringExtra("paytype");
		wall = getIntent().getStringExtra("wall");
		cardid = getIntent().getStringExtra("cardid");
		// Called last because the signed token is built from every field read above.
		pay();
	}

	/********************** handler *****************************/
	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
		}

		// A code of 100 means success, and any other code shows the server's msg. Any missing or
		// malformed field in the data block is caught and reported as one generic failure.
		@Override
		public void onSuccess(JSONObject response) {
			Log.i("linky", response.toString());
			if (response.getIntValue("code") != 100) {
				showMsg(response.getString("msg"));
			} else {
				try {
					JSONObject data = response.getJSONObject("data");
					JSONObject orderinfo = data.getJSONObject("orderinfo");
					tv_order_no.setText("订单编号："+orderinfo.getString("orderno"));
					tv_price.setText("支付金额：￥"+decimalFormat.format(orderinfo.getDoubleValue("amount")));
					// If cardinfo is absent, the exception falls back to showing only the channel
					// name.
					try {
						JSONObject cardinfo = data.getJSONObject("cardinfo");
						if(!cardinfo.equals("")){
							tv_cardno.setText(orderinfo.getString("channelname")+" 尾号"+cardinfo.getString("cardno"));
						}else{
							tv_cardno.setText(orderinfo.getString("channelname"));
						}
					} catch (Exception e1) {
						tv_cardno.setText(orderinfo.getString("channelname"));
					}
					// The pay type and wallet flag tested here come from the response, not from
					// the intent fields.
					if(data.getString("paytype").equals("wechatapp")){
						iv_bark.setBackgroundResource(R.drawable.logo_wechat);
					}else{
						if(data.getString("wall").equals("true")){
							iv_bark.setBackgroundResource(R.drawable.ql_bag);
							lay_pag.setVisibility(View.VISIBLE);
							tv_cardno.setText("钱包余额支付");
						}else{
							ImageRender.newrenderMain(orderinfo.getString("channelLogo"), iv_bark);
						}
					}
					if(data.getString("paytype").equals("uniontokensms")){
						lay_code.setVisibility(View.VISIBLE);
					}
					// For a wallet payment with a pay type, the split amounts overwrite the price
					// and card text set earlier, so this step must stay after them.
					if(data.getString("wall").equals("true")&&!data.getString("paytype").equals("")){
						tv_price.setText("钱包支付：￥"+decimalFormat.format(orderinfo.getDoubleValue("wallPayAmount"))+" + "+orderinfo.getString("channelname")+"支付：￥"+decimalFormat.format(orderinfo.getDoubleValue("linePayAmount")));
						tv_cardno.setText("钱包支付+"+orderinfo.getString("channelname"));
					}
				} catch (Exception e) {
					showMsg("获取数据失败");
				}
			}
		};
	};

	private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			btn_code.setEnabled(false);
			btn_code.setText("正在发送..");
		};

		@Override
		public void onSuccess(JSONObject response) {
			showMsg(response.getString("msg"));
			if (response.getIntValue("code") != 100) {
				btn_code.setEnabled(true);
				btn_code.setText("重新发送");
			} else {
				// Counts 60 seconds in 1-second ticks. The timer is kept in the field because its
				// onFinish refers to tc.
				tc = new TimeCount(1000 * 60, 1000);
				tc.start();
			}
		};

		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
			btn_code.setEnabled(true);
			btn_code.setText("重新发送");
		};
	};

	private GartelorJsonHttpResponseHandler subpay_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			btn_ok.setEnabled(false);
			btn_ok.setText("正在支付..");
		};

		@Override
		public void onFailure(Throwable error, String content) {
			btn_ok.setEnabled(true);
			btn_ok.setText("立即支付");
		};

		// Status 1 means the payment is still pending, 2 means it is done, 3 needs a third-party
		// payment page and 4 hands the order to BackCardActivity. Other statuses leave the button
		// disabled.
		@Override
		public void onSuccess(JSONObject response) {
			Log.i("linky", response.toString());
			if (response.getIntValue("code") != 100) {
				showMsg(response.getString("msg"));
				btn_ok.setEnabled(true);
				btn_ok.setText("立即支付");
			} else {
				try {
					JSONObject data = response.getJSONObject("data");
					int status = data.getIntValue("status");
					switch (status) {
					case 1:
						// 支付中
						handler_time.postDelayed(runnable, 3000);
						break;
					case 2:
						satrtPaySuccess();
						break;
					case 3:
						// third
						if (paytype.equals("unionapp")) {
							JSONObject payurl = data.getJSONObject("payurl");
							UPPayAssistEx.startPayByJAR(OrderNewActivity.this,
									PayActivity.class, null, null,
									payurl.getString("tn"), "00");

						} else {
							String url = data.getString("payurl");
							Intent i = new Intent();
							i.putExtra("url", url);
							i.setClass(OrderNewActivity.this, WebActivity.class);
							// Request code 1 is the value onActivityResult checks for results from
							// the web page.
							startActivityForResult(i, 1);
						}

						break;
					case 4:
						Intent mintent = new Intent();
						mintent.setClass(context, BackCardActivity.class);
						mintent.putExtra("orderid", orderid);
						context.startActivity(mintent);
						finish();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					showMsg("获取数据失败");
					btn_ok.setEnabled(true);
					btn_ok.setText("立即支付");
				}
			}
		};
	};

	private Handler handler_time = new Handler();
	/**
	 * Reschedules itself every 3 seconds, and each run sends a new timecheck request. Only
	 * removeCallbacks stops the loop.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// handler自带方法实现定时器
			update();
			handler_time.postDelayed(this, 3000);
		}
	};

	void pay() {
		// The token field is overwritten by every request, so it only holds the signature of the
		// latest call.
		token = MD5Util
				.getMD5String("CARDID=" + cardid
						+ "&CLIENT_TYPE=MMandroid&ORDERID=" + orderid
						+ "&PAYTYPE=" + paytype + "&USER_TOKEN=" + user_token
						+ "&USERID=" + userid + "&WALL=" + wall + "&"
						+ SplashActivity.key);
		new HomeApi().confirmPay(token, userid, user_token, orderid, paytype,
				wall, cardid, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			password = et_psw.getText().toString();
			// The signature for the code request includes PAYPWD but not PAYTYPE or SMSCODE, so
			// its pairs differ from the submit signature below.
			token = MD5Util
					.getMD5String("CARDID=" + cardid
							+ "&CLIENT_TYPE=MMandroid&ORDERID=" + orderid
							+ "&PAYPWD=" + password + "&USER_TOKEN="
							+ user_token + "&USERID=" + userid + "&WALL=" + wall
							+ "&" + SplashActivity.key);
			new HomeApi().sendbankcode(token, userid, user_token, orderid,
					wall, cardid, password, code_handler);
			break;
		case R.id.btn_newok:
			password = et_psw.getText().toString();
			code = et_code.getText().toString();
			// The pairs stay in this order, CARDID through WALL with the password and SMS code in
			// between, then the key.
			token = MD5Util
					.getMD5String("CARDID=" + cardid
							+ "&CLIENT_TYPE=MMandroid&ORDERID=" + orderid
							+ "&PAYPWD=" + password + "&PAYTYPE=" + paytype
							+ "&SMSCODE=" + code + "&USER_TOKEN=" + user_token
							+ "&USERID=" + userid + "&WALL=" + wall + "&"
							+ SplashActivity.key);
			new HomeApi().subpay(token, userid, user_token, orderid, paytype,
					wall, cardid, password, code, subpay_handler);
			break;

		default:
			break;
		}
	}

	/**
	 * Polls the order status. In this reply, status 1 means paid and ends polling with success, 3
	 * ends polling and shows the server's info, and any other status lets polling continue.
	 */
	void update() {
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&ORDERID=" + orderid
				+ "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&"
				+ SplashActivity.key);
		new HomeApi().timecheck(token, userid, user_token, orderid,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						Log.i("linky", response.toString());
						if (response.getIntValue("code") != 100) {
							// Polling stops on any error so that a failing server is not queried
							// again every 3 seconds.
							handler_time.removeCallbacks(runnable);
							showMsg(response.getString("msg"));
							btn_ok.setEnabled(true);
							btn_ok.setText("立即支付");
						} else {
							try {
								JSONObject data = response
										.getJSONObject("data");
								int status = data.getIntValue("status");
								switch (status) {
								case 1:
									showMsg(data.getString("info"));
									handler_time.removeCallbacks(runnable);
									
									satrtPaySuccess();
									break;

								case 3:
									showMsg(data.getString("info"));
									handler_time.removeCallbacks(runnable);
									break;

								default:
									break;
								}
							} catch (Exception e) {
								handler_time.removeCallbacks(runnable);
								showMsg("获取数据失败");
								btn_ok.setEnabled(true);
								btn_ok.setText("立即支付");
							}
						}
					};

					@Override
					public void onStart() {
						btn_ok.setEnabled(false);
						btn_ok.setText("正在支付..");
					};

					@Override
					public void onFailure(Throwable error, String content) {
						btn_ok.setEnabled(true);
						btn_ok.setText("立即支付");
					};
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the runnable here keeps the timer from firing requests after the screen is
		// gone.
		handler_time.removeCallbacks(runnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		if (requestCode == 10 && data != null) {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				showMsg("支付成功");

				satrtPaySuccess();
				return;
			} else if (str.equalsIgnoreCase("cancel")) {
				showMsg("取消支付");
				return;
			}
		}
		// The web page reports its outcome in resultCode. RESULT_FIRST_USER carries a message and
		// a boolean ret, and only a ret of true counts as success.
		if (requestCode == 1) {
			switch (resultCode) {
			case RESULT_CANCELED:
				showMsg("取消支付");
				return;

			case RESULT_FIRST_USER:
				showMsg(data.getStringExtra("msg"));
				boolean ret = data.getBooleanExtra("ret", false);
				if (ret) {
					satrtPaySuccess();
					return;
				}
				break;
			default:
				break;
			}
		}
		// Reached for every outcome not handled above, including a false ret and unknown result
		// codes.
		showMsg("支付失败");
	}

	TimeCount tc;

	// 定义一个倒计时的内部类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the code button so the user can request another SMS once the countdown
			// ends.
			tc.cancel();
			btn_code.setEnabled(true);
			btn_code.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left, for example 45000 ms becomes "(45)".
			btn_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
	}

	// 立即支付成功后
		public void satrtPaySuccess() {
			
			// Broadcasts the action "success" to any registered receivers, then opens
			// EnterMainActivity and closes this screen so the user cannot go back to the paid
			// order.
			Intent intent = new Intent("success");
			sendBroadcast(intent);
			
			startActivity(new Intent(this, EnterMainActivity.class));
			finish();
		}

}
