/*
 * Resets a password through a form with a mobile number, an SMS code and two password fields. Each
 * text watcher updates its own validity flag and turns the submit button on only when all four
 * flags are true. The resend button asks HomeApi for an SMS code; on success a 60-second TimeCount
 * shows the countdown and keeps the mobile field and resend button locked until it ends. tc is
 * non-null only while that countdown runs, and both reply handlers read it to decide whether to
 * unlock those views. A successful submit sets LoginActivity.RESULT_CODE_OK as the result and
 * closes the screen.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.utils.InputChecker;

public class ForgetpawActivity extends TitleActivity {

	@ViewInjector(id = R.id.et_paw, click = false)
	EditText et_paw;
	@ViewInjector(id = R.id.et_paw2, click = false)
	EditText et_paw2;
	@ViewInjector(id = R.id.forgetpwa_auth_code, click = false)
	EditText et_code;
	@ViewInjector(id = R.id.forgetpaw_mobile, click = false)
	EditText et_mobile;
	@ViewInjector(id = R.id.forgetpaw_resend, click = false)
	Button auth_resend;
	@ViewInjector(id = R.id.btn_send, click = false)
	Button btn_ok;
	@ViewInjector(id = R.id.tv_tell, click = false)
	TextView tv_tell;

	String token;
	String mobile, paw, code, paw2;
	/**
	 * Each flag tracks one field's check, and the four together decide whether btn_ok is enabled.
	 */
	boolean is_mobile_set, is_paw_set, is_code_set, is_paw2_set;
	/**
	 * Non-null only between a successful code request and the end of the countdown, or until
	 * onDestroy cancels it.
	 */
	TimeCount tc;

	private GartelorJsonHttpResponseHandler send_handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onStart() {
			// The mobile field stays disabled until the server answers. Failure re-enables it and
			// the resend button, unless the resend countdown is still running.
			et_mobile.setEnabled(false);
			btn_ok.setText("正在验证..");

		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				showMsg(response.getString("msg"));
				if (response.getIntValue("code") != 100) {
					if (tc == null) {
						et_mobile.setEnabled(true);
						auth_resend.setEnabled(true);
					}
					btn_ok.setText("验证失败");
				} else {
					// The activity that started this screen gets RESULT_CODE_OK and can act on the
					// reset.
					ForgetpawActivity.this.setResult(LoginActivity.RESULT_CODE_OK);
					ForgetpawActivity.this.finish();

				}

			} catch (Exception e) {
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {

			showMsg(content);
			if (tc == null) {
				et_mobile.setEnabled(true);
				auth_resend.setEnabled(true);
			}
			btn_ok.setText("验证失败");
		}

	};

	private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onStart() {
			et_mobile.setEnabled(false);
			auth_resend.setEnabled(false);
			auth_resend.setText("正在发送..");

		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				showMsg(response.getString("msg"));
				// Only code 100 starts the countdown; any other reply unlocks the field and button
				// at once so the user can retry.
				if (response.getIntValue("code") != 100) {
					et_mobile.setEnabled(true);
					auth_resend.setEnabled(true);
					auth_resend.setText("重新发送");
				} else {
					// Counts down 60000 ms in 1000 ms ticks, so the button shows about sixty
					// decreasing seconds.
					tc = new TimeCount(60000, 1000);
					tc.start();
				}

			} catch (Exception e) {
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {

			showMsg(content);
			et_mobile.setEnabled(true);
			auth_resend.setEnabled(true);
			auth_resend.setText("重新发送");
		}

	};

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("找回密码");
		et_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mobile = s.toString();
				// A valid number only enables resending the code; submitting still needs the other
				// three flags.
				is_mobile_set = InputChecker.isMobile(mobile);

				auth_resend.setEnabled(is_mobile_set);
				btn_ok.setEnabled(is_mobile_set && is_code_set && is_paw_set
						&& is_paw2_set);
			}
		});

		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				code = s.toString();
				// More than 3 characters means a code of at least 4 characters.
				is_code_set = code.length() > 3;
				btn_ok.setEnabled(is_mobile_set && is_code_set && is_paw_set
						&& is_paw2_set);
			}
		});

		et_paw.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				paw = s.toString();
				// More than 5 characters means at least 6; the second password uses the same rule,
				// and the two are never compared here.
				is_paw_set = paw.length() > 5;
				btn_ok.setEnabled(is_mobile_set && is_code_set && is_paw_set
						&& is_paw2_set);
			}
		});

		et_paw2.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				paw2 = s.toString();
				is_paw2_set = paw2.length() > 5;
				btn_ok.setEnabled(is_mobile_set && is_code_set && is_paw_set
						&& is_paw2_set);
			}
		});

		auth_resend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the number last seen by the watcher, with the fixed mode argument 2.
				new HomeApi().sendsmscode(mobile, 2, code_handler);
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new HomeApi().findpasswd(mobile, paw, paw2, code, send_handler);
			}
		});

		tv_tell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// ACTION_DIAL only opens the dialer with the number filled in; the catch
					// covers a device with no app to handle it.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:4000000000"));
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Setting tc to null marks the countdown as over, which lets a later failed submit
			// unlock the mobile field and resend button again.
			tc.cancel();
			tc = null;
			et_mobile.setEnabled(true);
			auth_resend.setEnabled(true);
			auth_resend.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction; for example, 59400 ms left shows "(59)".
			auth_resend.setText("重新发送" + "(" + millisUntilFinished / 1000 + ")");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish calls from touching the views after the
		// activity is gone.
		if (tc != null)
			tc.cancel();
	}

}
