package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs the app's screens under Robolectric against the server replacement, one per test run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("qilong.domain", server.base());
		}
		server.reset();
	}

	/** Idles the main looper until the condition holds, as the app's replies arrive from workers. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits for the activity to start the given screen, then opens it with the intent it was given. */
	protected static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(c.getName()));
		return open(c, next[0]);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		assertTrue(v.performClick());
	}

	protected static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs in as the app's LoginActivity does and keeps the session where the screens read it. */
	protected static JSONObject session(String account, String password) {
		JSONObject data = call("/passport/login", "account=" + account + "&client_type=MMandroid&passwd="
				+ MD5Util.getMD5String(MD5Util.getMD5String(password))).getJSONObject("data");
		RuntimeEnvironment.getApplication().getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE).edit()
				.putString("user_token", data.getString("user_token")).putString("userid", data.getString("userid"))
				.putString("ustatus", data.getString("ustatus")).putString("account", data.getString("account"))
				.putString("isauth", call("/account/index", "client_type=MMandroid&userid=" + data.getString("userid")
						+ "&user_token=" + data.getString("user_token")).getJSONObject("data")
						.getJSONObject("levelinfo").getString("isauth"))
				.commit();
		return data;
	}

	/** A plain POST to the server replacement, for a test's own setup. */
	protected static JSONObject call(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
