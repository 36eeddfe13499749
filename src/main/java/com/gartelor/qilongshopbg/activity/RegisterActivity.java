/*
 * Drives a registration screen that collects a mobile number, an SMS code and a password typed
 * twice. Four text watchers recompute validity flags and switch the code button, the agreement
 * checkbox and the submit button on or off. Requesting a code calls HomeApi.sendsmscode with
 * code_handler, and a server code of 100 starts a 60-second countdown on the resend button.
 * Submitting calls HomeApi.reg with submit_handler; on code 100 the returned user fields are
 * written to the "qilongshop_data" preferences and EnterActivity is opened in place of this
 * screen.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.utils.InputChecker;

public class RegisterActivity extends TitleActivity {

	@ViewInjector(id = R.id.register_mobile)
	EditText p1_mobile;
	
	@ViewInjector(id = R.id.register_auth_code)
	EditText p2_auth_code;
	
	@ViewInjector(id = R.id.register_auth_resend)
	Button auth_resend;
	@ViewInjector(id = R.id.register_passwd)
	EditText p3_passwd;
	@ViewInjector(id = R.id.register_passwd2)
	EditText p4_passwd;
	
	@ViewInjector(id = R.id.register_submit)
	Button submit;
	
	@ViewInjector(id = R.id.register_login)
	TextView login;
	@ViewInjector(id = R.id.register_protocol)
	TextView protocol;
	@ViewInjector(id = R.id.tv_tell)
	TextView tv_tell;
	@ViewInjector(id = R.id.cb_checkbox)
	CheckBox cb_checkbox;
	
	
	/**
	 * Opened in onCreate and used by submit_handler to save the account data after a successful
	 * registration.
	 */
	SharedPreferences.Editor editor;	
	
	/**
	 * Validity flags, each set only by its field's watcher. Submit needs all four plus a checked
	 * agreement box, and the box itself is enabled only when all four hold.
	 */
	boolean is_mobile_set;
	boolean is_code_set;
	boolean is_passwd_set;
	boolean is_passwd2_set;
	/**
	 * Last text seen by each watcher. Each stays null until its field first changes, and the click
	 * handlers send whatever these hold at that moment.
	 */
	String mobile;
	String code;
	String passwd;
	String passwd2;
	String url;
	String token;
	String token2;
	/**
	 * Kept as a field so onFinish and onDestroy can cancel the countdown started after a code is
	 * sent.
	 */
	TimeCount tc;
	
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("注册");
		
		this.editor = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE).edit();
		p1_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mobile = s.toString();
				
				is_mobile_set = InputChecker.isMobile(mobile);
				// The code button is enabled only for text that InputChecker.isMobile accepts.
				auth_resend.setEnabled(is_mobile_set);
				// Every watcher repeats both enable expressions because any of the four fields may
				// be the last one edited.
				submit.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set && cb_checkbox.isChecked());
				cb_checkbox.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		p2_auth_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				code = s.toString();
				// The code needs at least four characters: "1234" sets the flag, "123" clears it.
				is_code_set = code.length() > 3;
				
				submit.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set && cb_checkbox.isChecked());
				cb_checkbox.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		p3_passwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passwd = s.toString();
				// The password needs at least six characters: "abcdef" passes, "abcde" does not.
				is_passwd_set = passwd.length() > 5;
				
				submit.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set && cb_checkbox.isChecked());
				cb_checkbox.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set);
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		p4_passwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passwd2 = s.toString();
				// Only the length is checked here; both passwords go to reg exactly as typed.
				is_passwd2_set = passwd2.length() > 5;
				
				submit.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set && cb_checkbox.isChecked());
				cb_checkbox.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set);
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		auth_resend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// code_handler.onStart immediately locks the mobile field and this button, so the
				// number cannot change while the request is pending.
				new HomeApi().sendsmscode(mobile, 1, code_handler);
				
			}
			
		});
		
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the last values captured by the watchers; submit_handler reports the
				// outcome.
				new HomeApi().reg(mobile,passwd,passwd2,code,submit_handler);
				
			}
			
		});
		
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this,
						LoginActivity.class));
				// Finishing keeps this screen from staying under LoginActivity on the back stack.
				finish();
			}
			
		});
		protocol.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				

			}

		});
		
		tv_tell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					 
			        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
			        startActivity(intent);
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			}
		}); 
		
		cb_checkbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submit follows the box's checked state directly, without rechecking the fields.
				// The watchers enable the box only while all four fields are valid.
				if(cb_checkbox.isChecked()){
					submit.setEnabled(true);
				}else{
					submit.setEnabled(false);
				}
				
			}

		});
		
	}
	
	/**
	 * onStart locks the mobile, code and first password fields and changes the button label. Both
	 * a failure and a code other than 100 unlock them and restore the label.
	 */
	private GartelorJsonHttpResponseHandler submit_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			p1_mobile.setEnabled(false);
			p2_auth_code.setEnabled(false);
			p3_passwd.setEnabled(false);
			submit.setText("正在注册..");

		}

		@Override
		public void onSuccess(JSONObject response) {
			Log.i("linky", "code=" + response.getIntValue("code"));
			showMsg(response.getString("msg"));
			// Code 100 counts as success; the server's msg is shown in every case.
			if (response.getIntValue("code") != 100) {
				p1_mobile.setEnabled(true);
				p2_auth_code.setEnabled(true);
				p3_passwd.setEnabled(true);
				submit.setText("立即注册");
			} else {
				try {
					JSONObject datas = response.getJSONObject("data");
					// These keys are read back elsewhere; for example, ResultActivity reads userid
					// and user_token to sign its requests.
					editor.putString("user_token", datas.getString("user_token"));
					editor.putString("userid", datas.getString("userid"));
					editor.putString("ustatus", datas.getString("ustatus"));
					editor.putString("account", datas.getString("account"));
					editor.commit();
					finish();
					startActivity(new Intent(RegisterActivity.this,
							EnterActivity.class));
				} catch (Exception e) {
				
				}

			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
			p1_mobile.setEnabled(true);
			p2_auth_code.setEnabled(true);
			p3_passwd.setEnabled(true);
			submit.setText("立即注册");
		}
	};
	/**
	 * Locks the mobile field and the resend button while the code request runs. Success leaves
	 * both locked until the countdown ends, and an error unlocks them at once.
	 */
	private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			p1_mobile.setEnabled(false);
			auth_resend.setEnabled(false);
			auth_resend.setText("正在发送..");

		}

		@Override
		public void onSuccess(JSONObject response) {
			showMsg(response.getString("msg"));
			if (response.getIntValue("code") != 100) {
				p1_mobile.setEnabled(true);
				auth_resend.setEnabled(true);
				auth_resend.setText("重新发送");
			} else {

				// Runs for 60000 ms in 1000 ms steps, so the button stays disabled for about a
				// minute before onFinish re-enables it.
				tc = new TimeCount(60000, 1000);   
		        tc.start();

			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
			p1_mobile.setEnabled(true);
			auth_resend.setEnabled(true);
			auth_resend.setText("重新发送");
		}
	};
	
	class TimeCount extends CountDownTimer{
	    public TimeCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
	    }
	    @Override
	    public void onFinish() {//计时完毕时触发
	        tc.cancel();
			// Unlocks the number and the resend button together, so the user can correct the
			// number and request again.
			p1_mobile.setEnabled(true);
			auth_resend.setEnabled(true);
			auth_resend.setText("重新发送");
	    }
	    @Override
	    public void onTick(long millisUntilFinished){//计时过程中显示
	    	// Integer division truncates the seconds: 59400 ms left shows "重新发送(59)".
	    	auth_resend.setText("重新发送("+millisUntilFinished / 1000+")");
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating views after the activity is destroyed.
		if (tc != null)
			tc.cancel();
	}

}
