/*
 * Checks behaviour that every screen relies on by driving real activities under Robolectric. It
 * covers views and click handlers set up on open, which activity QApplication reports as current
 * when one screen hands over to another, and the order of GartelorJsonHttpResponseHandler
 * callbacks. The calls helper records each callback with its argument and returns the list once
 * "finish" arrives, so each asserted string checks both the order and the content.
 */
package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.activity.LoginActivity;
import com.gartelor.qilongshopbg.activity.RegisterActivity;
import com.gartelor.qilongshopbg.activity.UserInfoActivity;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.qilonglibs.core.QApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The rules that every screen rests on: the injector and the order of the http callbacks. */
public class FrameworkTest extends AppTestBase {

	@Test
	public void injectorSetsTheClassNameLayoutAndWiresClicksOnlyToListeners() {
		// Clearing the field through iv_del only works if the click handler was attached to the
		// view when the screen opened.
		LoginActivity login = open(LoginActivity.class);
		EditText account = login.findViewById(R.id.login_account);
		account.setText("13800000001");
		click(login, R.id.iv_del);
		assertEquals("", account.getText().toString());

		// UserInfoActivity asks for clicks but is no listener: the fields after those still get their views.
		UserInfoActivity info = open(UserInfoActivity.class);
		// A null field here would mean view setup stopped at the click request.
		assertNotNull(ReflectionHelpers.getField(info, "et_qq"));
	}

	@Test
	public void theNewScreenStaysCurrentWhenTheOldOneStops() {
		// The steps follow Android's own handover order: the old screen pauses, the new one
		// resumes, and only then does the old one stop. The stop must not take the
		// current-activity slot back from the new screen.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.pause();
		RegisterActivity reg = open(RegisterActivity.class);
		login.stop();
		assertSame(reg, QApplication.getInstance().getCurrentActivity());
	}

	/**
	 * Records "start", "success <code>", "failure <body>" and "finish" in arrival order. The
	 * request can answer after accept returns, so the helper waits for "finish" before returning
	 * the list.
	 */
	private static List<String> calls(java.util.function.Consumer<GartelorJsonHttpResponseHandler> request) {
		List<String> seen = new ArrayList<String>();
		request.accept(new GartelorJsonHttpResponseHandler() {
			public void onStart() {
				seen.add("start");
			}

			public void onSuccess(JSONObject json) {
				seen.add("success " + json.getIntValue("code"));
			}

			public void onFailure(Throwable error, String body) {
				seen.add("failure " + body);
			}

			public void onFinish() {
				seen.add("finish");
			}
		});
		waitFor(() -> seen.contains("finish"));
		return seen;
	}

	@Test
	public void callbacksComeInOrderAndOnlyAJsonObjectIsASuccess() {
		HomeApi api = new HomeApi();
		// getkey answers a JSON object whose code is 100, so the success callback sits between
		// start and finish.
		assertEquals("[start, success 100, finish]", calls(h -> api.getkey(h)).toString());
		// a street has no children: the server answers a JSON array, which is no success
		assertEquals("[start, failure [], finish]", calls(h -> api.childarea("", 1010101, "1", "token1", h)).toString());
	}
}
