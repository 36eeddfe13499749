package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.activity.HezuoShenqingActivity;
import com.gartelor.qilongshopbg.activity.ShopChooseActivity;
import com.gartelor.qilongshopbg.fragment.FragmentNo;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

	/** The app's static state, which a new process starts blank: the shop picks and FragmentNo's filters. */
	@Before
	public void freshProcess() {
		ReflectionHelpers.<Set<?>> getStaticField(ShopChooseActivity.class, "shopIdSet").clear();
		ReflectionHelpers.<Set<?>> getStaticField(HezuoShenqingActivity.class, "favtypeIdSet").clear();
		for (String f : Arrays.asList("starttime", "endtime", "shopid", "sn", "poslog"))
			ReflectionHelpers.setStaticField(FragmentNo.class, f, "");
		ReflectionHelpers.setStaticField(FragmentNo.class, "tag", false);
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

	protected static <T extends Activity> T open(Class<T> c, String extra, String value) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(extra, value));
	}

	/** Waits for the activity to start a screen; the intent it started it with. */
	protected static Intent started(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the activity to start the given screen; the intent it started it with. */
	protected static Intent started(Activity from, Class<?> c) {
		Intent next = started(from);
		assertEquals(c.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits for the activity to start the given screen, then opens it with the intent it was given. */
	protected static <T extends Activity> T follow(Activity from, Class<T> c) {
		return open(c, started(from, c));
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		assertTrue(v.performClick());
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list of the screen's pull-to-refresh pager list. */
	protected static ListView list(Activity a) {
		return a.findViewById(R.id.gartelor_reflash_pager_list);
	}

	/** The list of the pager list with this id, on a screen with several. */
	protected static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id).findViewById(R.id.gartelor_reflash_pager_list);
	}

	/** Row i as the list binds it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	protected static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the screen's progress dialog (shown while a request runs) is gone. */
	protected static void settle() {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the field, sets the date picker it opens to the day and confirms it. */
	protected static void pickDate(View field, Calendar day) {
		assertTrue(field.performClick());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
	}

	/**
	 * Taps a photo, then answers as the gallery (a picture) and the crop screen (writing the crop where it is asked to, which
	 * is not over the user's picture); waits for the upload.
	 */
	protected static void photo(Activity a, int id) throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		Files.copy(new File("stubs/server/files/card.png").toPath(), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
		click(a, id);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotEquals(Uri.fromFile(pic), out);
		new File(out.getPath()).getParentFile().mkdirs();
		Files.copy(pic.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		assertFalse(a.findViewById(id).isEnabled());
		settle();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
	}

	/** The password as the app sends it. */
	protected static String md5md5(String s) {
		return MD5Util.getMD5String(MD5Util.getMD5String(s));
	}

	/** The signed-in user's part of a request, for the test's own calls. */
	protected static String authForm(JSONObject session) {
		return "client_type=MMandroid&userid=" + session.getString("userid") + "&user_token=" + session.getString("user_token");
	}

	/** Signs in as the app's LoginActivity does and keeps the session where the screens read it. */
	protected static JSONObject session(String account, String password) {
		JSONObject data = call("/passport/login", "account=" + account + "&client_type=MMandroid&passwd=" + md5md5(password))
				.getJSONObject("data");
		prefs().edit().putString("user_token", data.getString("user_token")).putString("userid", data.getString("userid"))
				.putString("ustatus", data.getString("ustatus")).putString("account", data.getString("account"))
				.putString("isauth", call("/account/index", authForm(data)).getJSONObject("data")
						.getJSONObject("levelinfo").getString("isauth"))
				.commit();
		return data;
	}

	/** The same account signs in elsewhere, so the screens' session turns stale (the server answers 登录失效). */
	protected static void signInElsewhere() {
		call("/passport/login", "account=13800000001&client_type=MMandroid&passwd=" + md5md5("123456"));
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
