/*
 * Tests the splash screen's start against the server replacement. With no stored account it
 * reaches login. It signs the account index request with the key that /key/getkey returns. When
 * the server reports a higher version, an update dialog comes up. Accepting it finishes the splash
 * and later starts an installer view on a non-empty file, while cancelling a forced update
 * finishes the splash with no next screen.
 */
package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.gartelor.qilongshopbg.activity.LoginActivity;
import com.gartelor.qilongshopbg.activity.SplashActivity;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J1: the start and its version gate. */
public class StartTest extends AppTestBase {

	@Test
	public void startWithNoAccountReachesLogin() {
		follow(open(SplashActivity.class), LoginActivity.class);
	}

	@Test
	public void startSignsTheIndexRequestWithTheFetchedKey() {
		JSONObject s = session("13800000001", "123456");
		ReflectionHelpers.setStaticField(SplashActivity.class, "key", null); // a new process has no key yet
		// The expected api_token below is the MD5 of upper-case parameters joined with "&", then
		// "&" and this key, for example "CLIENT_TYPE=MMandroid&USER_TOKEN=…&USERID=…&" followed by
		// the key.
		String key = call("/key/getkey", "client_type=MMandroid").getJSONObject("data").getString("key");
		started(open(SplashActivity.class), LoginActivity.class);
		waitFor(() -> server.lastRequest("/account/index").containsKey("api_token")); // the test's own sign-in sent none
		assertEquals(MD5Util.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN=" + s.getString("user_token") + "&USERID="
				+ s.getString("userid") + "&" + key), server.lastRequest("/account/index").get("api_token"));
	}

	/**
	 * Waits for a showing dialog, then checks its title, so a different dialog fails here instead
	 * of being clicked by the caller.
	 */
	private static Dialog updateDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		return dialog;
	}

	@Test
	public void newerVersionOffersTheUpdateAndDownloadsIt() {
		server.setVersion(2, false);
		SplashActivity splash = open(SplashActivity.class);
		updateDialog().findViewById(R.id.ok).performClick();
		waitToast("已经在后台下载，请稍候..");
		assertTrue(splash.isFinishing());
		Intent[] installer = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, because a lambda can
		// only capture effectively final locals and getNextStartedActivity removes the intent it
		// returns.
		waitFor(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertTrue(new java.io.File(installer[0].getData().getPath()).length() > 0);
	}

	@Test
	public void forcedUpdateCancelledEndsTheApp() {
		// The second argument marks the update as forced, so cancelling ends the app rather than
		// moving on to login.
		server.setVersion(2, true);
		SplashActivity splash = open(SplashActivity.class);
		updateDialog().findViewById(R.id.cancel).performClick();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
