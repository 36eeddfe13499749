/*
 * Gives subclasses a shared title bar whose back area calls back(). initTitle finds its views by
 * id, so it must run once those views exist, and setTitle works only after initTitle has run.
 */
package com.gartelor.qilongshopbg.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelor.qilongshopbg.R;

public class TitleActivity extends BaseActivity {
	TextView tv_title;
	LinearLayout lay_back;

	protected void back() {
		finish();
	}
	protected void initTitle(String txt) {
		tv_title = (TextView) findViewById(R.id.title_txt);
		lay_back = (LinearLayout) findViewById(R.id.lay_back);
		tv_title.setText(txt);
		lay_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	protected void setTitle(String title) {
		tv_title.setText(title);
	}
}
