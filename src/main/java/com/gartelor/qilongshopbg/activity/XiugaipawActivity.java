/*
 * Changes the login password. Three text watchers enable the OK button only while the old password
 * and both new entries are each longer than five characters. A click hashes the old password twice
 * with MD5, signs all the fields with the stored user id, token and shared key, and calls
 * changePasswd. On code 100 the stored login is cleared and LoginActivity opens; on any other
 * result the button is enabled again for another try.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

/**
 * @see 修改密码
 */
public class XiugaipawActivity extends TitleActivity {

	@ViewInjector(id = R.id.et_oldpaw)
	EditText et_oldpaw;
	@ViewInjector(id = R.id.et_paw)
	EditText et_paw;
	@ViewInjector(id = R.id.et_paw2)
	EditText et_paw2;
	@ViewInjector(id = R.id.btn_ok)
	Button btn_ok;
	@ViewInjector(id = R.id.tv_fogetpaw)
	TextView tv_fogetpaw;
	/**
	 * The editor is created in onCreate and used by send_handler to clear the login after a
	 * successful change.
	 */
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("修改登录密码");
		SharedPreferences preferences = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		et_oldpaw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				oldpaw = s.toString();
				// A length above 5 means at least six characters. The button state is worked out
				// again from all three flags, so editing any field can disable it again.
				is_oldpaw_set = oldpaw.length() > 5;
				btn_ok.setEnabled(is_oldpaw_set && is_paw_set && is_paw2_set);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_paw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				paw = s.toString();
				is_paw_set = paw.length() > 5;
				btn_ok.setEnabled(is_oldpaw_set && is_paw_set && is_paw2_set);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_paw2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				paw2 = s.toString();
				is_paw2_set = paw2.length() > 5;
				btn_ok.setEnabled(is_oldpaw_set && is_paw_set && is_paw2_set);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences(
						"qilongshop_data", Context.MODE_PRIVATE);
				String userid = preferences.getString("userid", "");
				String user_token = preferences.getString("user_token", "");
				// The old password is sent as the MD5 of its MD5 hex string, while the new
				// passwords are used as typed.
				oldpasswod = MD5Util.getMD5String(MD5Util.getMD5String(oldpaw));
				// The parameters are joined in this fixed order before the shared key, and
				// changing the order or the text changes the token.
				token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&PASSWD="
						+ paw + "&PASSWDCONFIRM=" + paw2 + "&PASSWORD="
						+ oldpasswod + "&USER_TOKEN=" + user_token + "&USERID="
						+ userid + "&" + SplashActivity.key);

				new HomeApi().changePasswd(token, oldpasswod, paw, paw2, userid,
						user_token, send_handler);
			}
		});

		tv_fogetpaw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(XiugaipawActivity.this,
						ForgetpawActivity.class));
				// finish() here means that pressing back on the recovery screen does not return to
				// this one.
				finish();
			}
		});
	}

	String oldpaw, paw, paw2, oldpasswod;
	/**
	 * The flags start false, so the button is enabled only after all three fields have been
	 * edited.
	 */
	boolean is_oldpaw_set = false, is_paw_set = false, is_paw2_set = false;

	String token;

	private GartelorJsonHttpResponseHandler send_handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onStart() {
			// The button is disabled while the request runs to block repeat submits; the
			// error-code and failure paths enable it again.
			btn_ok.setEnabled(false);
		}

		@Override
		public void onSuccess(JSONObject response) {
			Log.i("linky", response.toString());
			if (response.getIntValue("code") == 100) {

				// Clearing user_token, userid and ustatus forces a new login with the new password
				// before the app can make signed calls again.
				editor.putString("user_token", "");
				editor.putString("userid", "");
				editor.putString("ustatus", "");
				editor.commit();
				showMsg("修改成功，请重新登录");
				startActivity(new Intent(XiugaipawActivity.this,
						LoginActivity.class));
				finish();
			} else {
				showMsg(response.getString("msg"));
				btn_ok.setEnabled(true);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
			btn_ok.setEnabled(true);
		}
	};
}
