/*
 * Shows the current user's profile read-only. The user JSON arrives as the string extra "data",
 * and its avatar, nickname, real name, QQ and gender fill the controls, which are all disabled so
 * nothing can be edited here.
 */
package com.gartelor.qilongshopbg.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.CircleImageView;
import com.gartelor.qilongshopbg.utils.ImageRender;

public class UserInfoActivity extends TitleActivity {
	@ViewInjector(id = R.id.view)
	private ScrollView view;

	@ViewInjector(click = true, id = R.id.iv_pic)
	private CircleImageView iv_pic;
	@ViewInjector(click = true, id = R.id.btn_ok)
	private Button btn_ok;

	@ViewInjector(id = R.id.et_username)
	private EditText et_username;

	@ViewInjector(id = R.id.et_name)
	private EditText et_name;

	@ViewInjector(id = R.id.et_qq)
	private EditText et_qq;

	@ViewInjector(id = R.id.rb_mam)
	private RadioButton rb_mam;
	@ViewInjector(id = R.id.rb_wan)
	private RadioButton rb_wan;
	@ViewInjector(id = R.id.rg_sex)
	private RadioGroup rg_sex;
	
	String token;
	String photo;
	String sex;
	String pic;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("个人中心");
		et_username.setEnabled(false);
		et_name.setEnabled(false);
		et_qq.setEnabled(false);
		rb_mam.setEnabled(false);
		rb_wan.setEnabled(false);
		JSONObject data;
		// If the extra is missing or cannot be parsed, the method returns before filling any text
		// field and leaves the form blank.
		try {
			String userdata = this.getIntent().getStringExtra("data");
			data = (JSONObject) JSONObject.parse(userdata);
			try {
				pic = data.getString("bighead");
				ImageRender.newrenderMain(pic, this.iv_pic);
			} catch (Exception ex) {
				// Any failure while loading bighead falls back to the bundled login drawable.
				this.iv_pic.setImageResource(R.drawable.login);
			}
		}
		catch (Exception ex)
		{
			return;
		}
			
			
			

		// Each field is filled inside its own try, so one missing or bad value does not stop the
		// rest.
		try {
			et_username.setText(data.getString("nickname"));
		} catch (Exception ex) {
		}
		try {
			et_name.setText(data.getString("truename"));
		} catch (Exception ex) {
		}
		try {
			et_qq.setText(data.getString("QQ"));
		} catch (Exception ex) {
		}

		try {
			// Gender "1" checks rb_mam and any other value checks rb_wan. A missing gender makes
			// the comparison throw, so neither button is checked.
			if (data.getString("gender").equals("1")) {
				this.rb_mam.setChecked(true);
			} else {
				this.rb_wan.setChecked(true);
			}
		} catch (Exception ex) {
		}

	}
}
