/*
 * Shows an agreement page from the URL passed in the launching Intent and lets the user sign it
 * with the OK button. onCreate reads the stored user id and token, sets up the WebView and loads
 * the page. BaseWebViewClient switches between the loading view and the WebView as a page starts,
 * finishes or fails. A click sends a request signed with an MD5 token built from the same stored
 * values; on code 100 it saves ustatus "1", opens MainActivity and closes this screen.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.MyWebChromeClient;

public class XieyiWebActivity extends TitleActivity implements
		View.OnClickListener {

	@ViewInjector(id = R.id.webview)
	private WebView webView;
	@ViewInjector(id = R.id.loding)
	private View loading;
	/**
	 * No listener is set in code, so taps on btn_ok reach onClick only through the click=true
	 * binding.
	 */
	@ViewInjector(id = R.id.btn_ok,click=true)
	private Button btn_ok;

	private String url;
	private String token;
	private String userid;
	private String user_token;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("商户协议");
		SharedPreferences preferences = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		// Empty strings are the defaults when nothing is stored, and they go into the signature
		// unchanged.
		userid = preferences.getString("userid", "");
		user_token = preferences.getString("user_token", "");
		url = getIntent().getStringExtra("url");
		Log.i("linky", "url=" + url);
		webView.setWebViewClient(new BaseWebViewClient(this));
		webView.setWebChromeClient(new MyWebChromeClient(this));
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.loadUrl(url);
	}

	class BaseWebViewClient extends WebViewClient {

		Context context;

		public BaseWebViewClient(Context context) {
			this.context = context;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loading.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Only one of loading and webView is visible while a page loads. On an error both are
			// hidden, so neither the spinner nor the page shows.
			webView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			webView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first, so links followed inside the agreement
		// don't close the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The parameters are joined in a fixed order with the shared key appended, and changing
		// their order or text changes the hash.
		token = MD5Util
				.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN="
						+ user_token
						+ "&USERID="
						+ userid
						+ "&" + SplashActivity.key);

		new HomeApi().agreement(token, userid, user_token,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						Log.i("linky", response.toString());
						// Code 100 is success. ustatus "1" is committed before MainActivity
						// starts, so the next read of the preferences sees the agreement as
						// signed. Any other code shows the server's msg and keeps the screen open.
						if (response.getIntValue("code") == 100) {
							showMsg("签署成功！");
							SharedPreferences preferences = getSharedPreferences(
									"qilongshop_data", Context.MODE_PRIVATE);
							preferences.edit().putString("ustatus", "1").commit();
							startActivity(new Intent(XieyiWebActivity.this,
									MainActivity.class));
							XieyiWebActivity.this.finish();
						}else{
							showMsg(response.getString("msg"));
						}
					}
				});

	}

}
