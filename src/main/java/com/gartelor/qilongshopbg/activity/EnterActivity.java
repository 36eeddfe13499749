/*
 * Greets the stored account name; the button opens EnterTypeActivity, and back opens LoginActivity
 * before running the inherited back behaviour.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;

public class EnterActivity extends TitleActivity {
	SharedPreferences preferences;
	@ViewInjector(id = R.id.btn_ok)Button btn_ok;
	@ViewInjector(id = R.id.tv_username)TextView tv_username;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("商户入驻");
		// If reading preferences fails, the greeting keeps its layout text.
		try {
			preferences = getSharedPreferences("qilongshop_data",
					Context.MODE_PRIVATE);
			tv_username.setText("欢迎"+preferences.getString("account", ""));
		} catch (Exception e) {
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EnterActivity.this, EnterTypeActivity.class));
			}
		});
	}
	
	@Override
	protected void back() {
		// Login is started before super.back(), so it is launched whatever the parent's back
		// handling does.
		startActivity(new Intent(this,LoginActivity.class));
		super.back();
	}
}
