package com.gartelor.qilongshopbg.qilonglibs.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * The send methods may be called from any thread; the callbacks run in call order on the looper
 * of the thread that built the handler (the main looper if that thread has none).
 */
public class HttpResponseHandler {

	private Handler handler;

	public HttpResponseHandler() {
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
	}

	public void onFailure(Throwable error, String responseBody) {
		onFailure(error);
	}

	/**
	 * Does nothing; it must not call onFailure(Throwable, String), which calls it.
	 */
	public void onFailure(Throwable error) {
	}

	protected String formartResponse(HttpEntity entity) throws ParseException, IOException {
		return EntityUtils.toString(entity, "UTF-8");
	}

	void sendStartMessage() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				onStart();
			}
		});
	}

	void sendFinishMessage() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				onFinish();
			}
		});
	}

	void sendSuccessMessage(String responseBody) {
		sendSuccessMessage(200, null, responseBody);
	}

	void sendSuccessMessage(final int statusCode, final Header[] headers, final String responseBody) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				onSuccess(statusCode, headers, responseBody);
			}
		});
	}

	void sendFailureMessage(final Throwable error, final String responseBody) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				onFailure(error, responseBody);
			}
		});
	}
}
