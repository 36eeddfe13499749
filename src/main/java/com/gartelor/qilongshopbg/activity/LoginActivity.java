/*
 * Logs a user in and sends them to a screen chosen by account status. Text watchers keep account
 * and passwd in step with the fields, save the account as user_name, and enable the login button
 * only when both fields are non-empty. Pressing login sends the account with the password hashed
 * twice by MD5. On success, handler saves the session values, fires a second request to store the
 * auth flag, and opens one of three screens based on ustatus.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.core.GartelorApplication;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@ViewInjector(id=R.id.login_account)
	EditText login_account;
	@ViewInjector(id=R.id.login_passwd)
	EditText login_passwd;
	@ViewInjector(id=R.id.login_register)
	TextView tv_register;
	@ViewInjector(id=R.id.login_forget_passwd)
	TextView tv_forget_passwd;
	@ViewInjector(click = true, id = R.id.iv_del)
	ImageView iv_del;
	
	
	@ViewInjector(id=R.id.btn_login)
	Button btn_login;		
	

	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	public static final int RESULT_CODE_OK = 0x01;
	
	String account, passwd;
	/**
	 * Track whether each field is non-empty; the login button is enabled only when both are true.
	 */
	boolean is_account_set, is_passwd_set;
	
	private GartelorJsonHttpResponseHandler handler=new GartelorJsonHttpResponseHandler() {

		// Only code 100 is success; any other code shows the server's msg, and the user stays on
		// this screen.
		public void onSuccess(JSONObject response) {
			Log.i("linky", "login code: " + response.getIntValue("code"));		
			if (response.getIntValue("code")!=100){
				showMsg(response.getString("msg"));
			} else {
				try {
					JSONObject data = response.getJSONObject("data");
										
					// The session values are committed first, because screens such as
					// HezuoActivity read userid and user_token from these preferences to sign
					// their requests.
					editor.putString("user_token", data.getString("user_token"));
					editor.putString("userid", data.getString("userid"));
					editor.putString("ustatus", data.getString("ustatus"));
					editor.putString("account", data.getString("account"));
					editor.putString("user_passwd", passwd);
					
					editor.commit();		
					//判断是否已认证，token，id
					String token = MD5Util
							.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN="
									+ data.getString("user_token")
									+ "&USERID="+data.getString("userid")					
									+ "&" + SplashActivity.key);
					
				HomeApi homeApi = new HomeApi();
				// The auth lookup runs asynchronously, and the activity moves on without waiting
				// for it, so isauth may be written after the next screen has opened.
				homeApi.index(token,data.getString("userid"),data.getString("user_token"), new GartelorJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							if (response.getIntValue("code") != 100) {
								showMsg(response.getString("msg"));
							} else {
								JSONObject data = response.getJSONObject("data");
								JSONObject levelinfo = data.getJSONObject("levelinfo");

								editor.putString("isauth", levelinfo.getString("isauth"));
								editor.commit();
								
							}

						}
					});
			
					// A ustatus of 0 opens EnterActivity; 3 or 4 opens EnterMainActivity with the
					// info field as its "url" extra; any other value opens MainActivity. Each path
					// finishes this activity.
					if (data.getIntValue("ustatus")==0){
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, EnterActivity.class);
						startActivity(intent);   
						finish();
						
					}else if(data.getIntValue("ustatus")==3||data.getIntValue("ustatus")==4){
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, EnterMainActivity.class);
						intent.putExtra("url", data.getString("info"));
						startActivity(intent);   
						finish();
						
					}else {
						showMsg("登录成功！");	
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					}		
				} catch (Exception e) {
					// Missing fields or a failed navigation end here with a generic failure
					// message.
					showMsg("登录失败，请稍后重试！");
				}
				
			}
		}
		
		@Override
		public void onStart() {
			btn_login.setEnabled(false);
			btn_login.setText("登录中...");
		}
		public void onFinish() {
			btn_login.setEnabled(true);
			btn_login.setText("登录");
		};

	};

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_passwd:
			startActivity(new Intent(LoginActivity.this, ForgetpawActivity.class));						
			break;
		case R.id.login_register:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));		
			
			break;
		// Clears the account field; its text watcher then hides this icon and disables login.
		case R.id.iv_del:
			login_account.setText("");				
			break;
		case R.id.btn_login:
				
			HomeApi homeApi = new HomeApi();
			// The password is MD5-hashed twice before sending; the raw passwd is kept so it can be
			// saved on success.
			homeApi.login(account,
					MD5Util.getMD5String(MD5Util.getMD5String(passwd)),handler);				
			
			
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling has finished this activity.
		GartelorApplication.AppExit();// 重载返回键
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		

		preferences = this.getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		editor = this.getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE).edit();
		
		try {
			// Fills the account field with the saved user_name; an empty name leaves
			// is_account_set false.
			login_account.setText(preferences.getString("user_name", ""));
			account = preferences.getString("user_name", "");
			is_account_set = account.length() > 0 ? true : false;
		} catch (Exception e) {
		}
		
		login_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				account = s.toString();
				// Each text change commits the current text as user_name, so the last typed
				// account appears again the next time onCreate runs.
				editor.putString("user_name", account);
				editor.commit();
				
				is_account_set = account.length() > 0 ? true : false;
				if(account.length()==0){
					iv_del.setVisibility(View.GONE);
				}else{
					iv_del.setVisibility(View.VISIBLE);
				}
				// The password state is checked too, so typing an account alone never enables
				// login.
				btn_login.setEnabled(is_account_set && is_passwd_set ? true
						: false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		login_passwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passwd = s.toString();
				is_passwd_set = passwd.length() > 0 ? true : false;
				btn_login.setEnabled(is_account_set && is_passwd_set ? true
						: false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		// The login, forgot-password and register views all go through this activity's onClick
		// switch.
		btn_login.setOnClickListener(this);
		tv_forget_passwd.setOnClickListener(this);
		tv_register.setOnClickListener(this);

	
	}

}
