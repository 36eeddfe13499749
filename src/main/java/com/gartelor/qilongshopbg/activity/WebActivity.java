package com.gartelor.qilongshopbg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;

/**
 * Shows the pay or card-binding page of the extra "url". The page ends by opening its return
 * address, a url whose path ends with "/pay/result" and carries ret=true|false and msg: the screen
 * then finishes with RESULT_FIRST_USER and the extras "ret" and "msg". Back cancels.
 */
public class WebActivity extends TitleActivity {

	@ViewInjector(id = R.id.webview)
	private WebView webView;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("支付");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (uri.getPath() == null || !uri.getPath().endsWith("/pay/result"))
					return false;
				Intent data = new Intent();
				data.putExtra("msg", uri.getQueryParameter("msg"));
				data.putExtra("ret", "true".equals(uri.getQueryParameter("ret")));
				setResult(RESULT_FIRST_USER, data);
				finish();
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void back() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
