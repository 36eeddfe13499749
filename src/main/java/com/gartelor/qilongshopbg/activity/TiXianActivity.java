/*
 * Lets the user request a withdrawal to the bank card on file. On creation it reads userid and
 * user_token from the shared preferences, signs them into an MD5 token and asks the server for the
 * card details, which fill the logo, bank name and card-tail fields. Tapping OK with a non-empty
 * amount opens PayDialog, which collects the payment password, signs a second request with the
 * amount and password, and on success closes both the dialog and the screen. The token field is
 * overwritten by each request, so it holds the signature of the latest call.
 */
package com.gartelor.qilongshopbg.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.ImageRender;

public class TiXianActivity extends TitleActivity implements View.OnClickListener{
	@ViewInjector(click = true, id = R.id.btn_ok)
	Button btn_ok;
    @ViewInjector(id = R.id.et_money)
    EditText et_money;
    @ViewInjector(id = R.id.iv_logo)
    ImageView iv_logo;
    
    @ViewInjector(id = R.id.tv_cardname)
    TextView tv_cardname;
    @ViewInjector(id = R.id.tv_cardno)
    TextView tv_cardno;
    
    private String userid;
    private String user_token;
    private String token;
    
    
    @Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("申请提现");
		SharedPreferences preferences = getSharedPreferences("qilongshop_data", 
				Activity.MODE_PRIVATE); 
		userid = preferences.getString("userid", "");
		user_token =  preferences.getString("user_token", "");
		loadData(1);
	}
    
    /**
     * The parameters go into the signed string in a fixed order: client type, user token, user id,
     * followed by SplashActivity.key. The MD5 of that string is passed to getcash together with
     * the raw userid and user_token.
     */
    void loadData(int index)
    {
        token = MD5Util.getMD5String(
                "CLIENT_TYPE=MMandroid&USER_TOKEN="
                        + user_token
                        + "&USERID="
                        + userid
                        + "&"
                        + SplashActivity.key);
        HomeApi api = new HomeApi();
        api.getcash(token, userid, user_token, handler);
        
        
    }
    
    /**
     * This handler shows the progress indicator for the length of the card-info call. Any code
     * other than 100 is treated as an error, and its msg is shown to the user.
     */
    GartelorJsonHttpResponseHandler handler = new  GartelorJsonHttpResponseHandler() {
    	 @Override
    	 	public void onStart() {
    		    showProgress();
    	    }
    	    @Override
    	    public void onFinish() {
    	    	hideProgress();
    	    }

    	    @Override
    	    public void onSuccess(JSONObject data) 
    	    {
    	        Log.i("linky", data.toString());
    	        if (data.getIntValue("code") != 100)
    	        {
    	            showMsg(data.getString("msg"));
    	        }
    	        else
    	        {
    	        	try
    	        	{
    	        		// Expects data.cardInfo with a nested bankInfo. If any of these is
    	        		// missing, the exception is swallowed and the card fields keep whatever
    	        		// text they already had.
    	        		JSONObject  info = data.getJSONObject("data").getJSONObject("cardInfo");
    	        		JSONObject  bankinfo = info.getJSONObject("bankInfo");
    	        	
    	        		ImageRender.newrenderMain(info.getString("cardimg"), iv_logo);
    	        		tv_cardname.setText(bankinfo.getString("title"));
    	        		// Example: no "1234" with truename "A" displays "尾号1234  A".
    	        		tv_cardno.setText("尾号"+info.getString("no")+"  "+info.getString("truename"));
    	        	}
    	        	catch(Exception ex)
    	        	{
    	        	}
    	            
    	        }
    	    }
    	};
    /**
	 * 弹出支付对话框
	 * */
	class PayDialog extends Dialog implements android.view.View.OnClickListener
	{
		
		Context context;
		private EditText et_pay;
		private TextView tv_num;
		private TextView tv_tishi;
		private TextView ok;
		private TextView cancel;
		
		/**
		 * Builds the dialog from the paydialog layout with no title bar. It reads et_money once
		 * here, so the amount shown in tv_num is fixed when the dialog opens, while the request
		 * later re-reads et_money at tap time.
		 */
		public PayDialog(Context context) {
			super(context, R.style.QDialog);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.paydialog);
			this.context = context;
			et_pay =  (EditText) findViewById(R.id.et_pay);
			tv_num =  (TextView) findViewById(R.id.tv_num);
			tv_num.setText("提现金额："+et_money.getText().toString()+"元");
			
			
			tv_tishi =  (TextView) findViewById(R.id.tv_tishi);
			
			ok = (TextView) findViewById(R.id.ok);
			ok.setOnClickListener(this);
			cancel = (TextView) findViewById(R.id.cancel);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				dismiss();
				break;
			case R.id.ok:
				// OK stays disabled while the request runs, so a second tap sends nothing.
				ok.setEnabled(false);
				// The cash signature inserts MONEY and PAYPWD between CLIENT_TYPE and USER_TOKEN
				// and keeps the rest of the order the same as the card request. The same amount
				// and password strings are then passed to cash unsigned.
				token = MD5Util.getMD5String(
                        "CLIENT_TYPE=MMandroid&"
                        		+ "MONEY="+et_money.getText().toString()
                        		+ "&PAYPWD="+et_pay.getText().toString()
                                +"&USER_TOKEN="
                                + user_token
                                + "&USERID="
                                + userid
                                + "&"
                                + SplashActivity.key);
				HomeApi api = new HomeApi();
				api.cash(token, userid, user_token,et_money.getText().toString(),et_pay.getText().toString(), new GartelorJsonHttpResponseHandler() {
			    	    @Override
			    	    public void onSuccess(JSONObject data) 
			    	    {
			    	        Log.i("linky", data.toString());
			    	        // On failure the dialog stays open with the server message in tv_tishi
			    	        // and OK enabled again so the password can be retried. On success the
			    	        // dialog is dismissed and the whole withdrawal screen finishes.
			    	        if (data.getIntValue("code") != 100)
			    	        {
			    	            ok.setEnabled(true);
			    	            showMsg(data.getString("msg"));
			    	            tv_tishi.setText(data.getString("msg"));
			    	        }
			    	        else
			    	        {
			    	        	showMsg(data.getString("msg"));
			    	        	dismiss();
			    	        	TiXianActivity.this.finish();
			    	        }
			    	    }

			    	    @Override
			    	    public void onFailure(Throwable error)
			    	    {
			    	        // A transport failure only re-enables OK and puts no message in the
			    	        // dialog.
			    	        ok.setEnabled(true);
			    	    }
			    	}) ;
				break;

			default:
				break;
			}
			
		}
	}
	@Override
	public void onClick(View v) {
		// Only an empty amount is rejected here; any other text is shown in the dialog and sent as
		// typed.
		if(et_money.getText().toString().length() < 1)
		{
			showMsg("请输入提现金额");
		}
		else
		{
			PayDialog dialog = new PayDialog(this);
			dialog.show();
		}
	}
}
