/*
 * Shows the result screen after a verification and offers three exits: close it, go back and
 * verify again, or open the dialer with a support number. The shopid and channel extras it
 * receives decide where the confirm button leads, and shopid is passed on to the next screen so
 * the next verification uses the same shop.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.erweima.MipcaActivityCapture;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;

public class SuccessActivity extends TitleActivity{
	

	@ViewInjector(id = R.id.tv_result)
	private TextView tv_result;
	
	@ViewInjector(id = R.id.btn_ok)
	private Button btn_ok;
	
	@ViewInjector(id = R.id.btn_del)
	private Button btn_del;
	@ViewInjector(id = R.id.btn_print)
	private Button btn_print;
	
	@ViewInjector(id = R.id.tv_tell)
	private TextView tv_tell;
	
	private String  shopid;
	private String  token;
	private String channel;
	private Context context;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("验证结果");
		context = this;
		// If reading the extras throws, shopid falls back to an empty string so the confirm button
		// can still forward it.
		try
		{
			shopid = this.getIntent().getStringExtra("shopid");
			channel = this.getIntent().getStringExtra("channel");
		}
		catch(Exception ex)
		{
			shopid = "";
		}

		btn_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The channel value "erweima" sends the user back to the code scanner, and any
				// other value goes to QuanYanzhengActivity. In both cases this screen finishes, so
				// Back does not return to the result.
				if(channel.equals("erweima"))
				{
					Intent  mIntent = new Intent(SuccessActivity.this,MipcaActivityCapture.class);
			        mIntent.putExtra("shopid", shopid);
					startActivity(mIntent);
					finish();
				}else
				{
					Intent  mIntent = new Intent(SuccessActivity.this,QuanYanzhengActivity.class);
			        mIntent.putExtra("shopid", shopid);
					startActivity(mIntent);
					finish();
				}
			}
		}); 
		tv_tell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself. If the dialer cannot be started, the exception is only logged.
				try {
                    // 联系电话
                    Intent call = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + "4000000000"));
                    startActivity(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
	}
}
