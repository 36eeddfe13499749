/*
 * A WebChromeClient that overrides nothing; its constructor ignores the context.
 */
package com.gartelor.qilongshopbg.utils;

import android.content.Context;
import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {

	public MyWebChromeClient(Context context) {
	}
}
