/*
 * Shows the outcome of a submission, with a button that closes the screen and a phone text that
 * opens the dialer.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;

public class ShenqingResultActivity extends TitleActivity {

	@ViewInjector(id = R.id.btn_del)
	private Button btn_del;
	@ViewInjector(id = R.id.tv_result)
	private TextView tv_result;

	@ViewInjector(id = R.id.tv_tell)
	private TextView tv_tell;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("提交结果");

		btn_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShenqingResultActivity.this.finish();
			}
		});

		tv_tell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// ACTION_DIAL only fills the number into the dialer and does not place the
					// call. A failure, such as no app handling the intent, is caught and its stack
					// trace printed.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:4000000000")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
