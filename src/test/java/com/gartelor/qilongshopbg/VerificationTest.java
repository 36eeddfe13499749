/*
 * Tests checking tickets by number and by scanned QR code against the server replacement, plus the
 * verification and card-payment record lists on the main screen. Each test first calls signIn,
 * which stores the session form in auth. The ticket helper and direct call requests use that form
 * to look up or change server state alongside the screens. The scan helper builds a camera frame
 * holding a QR code and hands it to the scanner's preview callback. The filter helper reaches the
 * records' filter popup through a static field.
 */
package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.activity.DingdanDetailActivity;
import com.gartelor.qilongshopbg.activity.MainActivity;
import com.gartelor.qilongshopbg.activity.QuanYanzhengActivity;
import com.gartelor.qilongshopbg.activity.ResultActivity;
import com.gartelor.qilongshopbg.activity.ShopCentreActivity;
import com.gartelor.qilongshopbg.activity.ShopChooseActivity;
import com.gartelor.qilongshopbg.activity.ShopOneChooseActivity;
import com.gartelor.qilongshopbg.activity.SuccessActivity;
import com.gartelor.qilongshopbg.erweima.MipcaActivityCapture;
import com.gartelor.qilongshopbg.fragment.FragmentNo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: verify and consume tickets by number or QR code (J17, J18), the records lists (J20, J21). */
public class VerificationTest extends AppTestBase {

	/**
	 * Reads text view id from the i-th row of list.
	 */
	private static String rowText(ListView list, int i, int id) {
		return text(row(list, i), id);
	}

	/**
	 * Fills the number and password fields and presses ok, returning the same screen so calls can
	 * be chained into result().
	 */
	private static QuanYanzhengActivity submit(QuanYanzhengActivity q, String sn, String paw) {
		type(q, R.id.et_sn, sn);
		type(q, R.id.et_paw, paw);
		click(q, R.id.btn_ok);
		return q;
	}

	/**
	 * Waiting for tv_sn to be non-empty makes sure the lookup's reply has filled the screen before
	 * any field is read.
	 */
	private static ResultActivity result(Activity from) {
		ResultActivity r = follow(from, ResultActivity.class);
		waitFor(() -> text(r, R.id.tv_sn).length() > 0);
		return r;
	}

	/**
	 * Set by signIn; ticket() and the direct calls build on it, so every test calls signIn before
	 * them.
	 */
	private String auth;

	/** Signs in as the merchant owner (user 1); auth is the session's form for the test's own calls. */
	private void signIn() {
		auth = authForm(session("13800000001", "123456"));
	}

	/**
	 * Looks a ticket up through the server with an empty shopid, giving the state the screens
	 * should reflect.
	 */
	private JSONObject ticket(String sn, String paw) {
		return call("/ticket/ticketverify", auth + "&shopid=&sn=" + sn + "&passwd=" + paw);
	}

	/** Shows the scanner a camera frame holding a QR code of text (an all-white frame for null). */
	private static void scan(MipcaActivityCapture scanner, String text) throws Exception {
		// The scanner's own camera, read by reflection; its preview size fixes the frame
		// dimensions the callback expects.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// A YUV 4:2:0 frame holds w*h luma bytes followed by w*h/2 chroma bytes, so a 640x480
		// preview needs 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		// 128 is neutral chroma and 255 is white luma, so the frame starts as a plain white
		// picture with no code in it.
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, w * h, (byte) 255);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					if (m.get(x, y))
						frame[(y + (h - m.getHeight()) / 2) * w + x + (w - m.getWidth()) / 2] = 0;
		}
		// Delivers the frame as if the camera had produced it, so decoding runs the same path as a
		// real preview.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void verifyByNumberPickAShopAndConsume() {
		signIn();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.lay_yanzheng);
		// The home tile opens the number entry screen. The ticket is submitted there, and result()
		// waits for the filled result screen.
		ResultActivity r = result(submit(follow(main, QuanYanzhengActivity.class), "100000000001", "111111"));
		assertEquals("未使用", text(r, R.id.tv_stu));
		assertEquals("T20250601001", text(r, R.id.tv_dingdan));
		assertEquals("13900001111", text(r, R.id.tv_tell));
		// The expected time comes from a fixed instant formatted in the JVM's default zone, so it
		// matches wherever the test runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1748741400000L)), text(r, R.id.tv_time));
		assertEquals("长期", text(r, R.id.tv_endtime));
		assertEquals("王记旗舰店", text(r, R.id.tv_shopname));
		ListView products = (ListView) r.findViewById(R.id.lv_snlist);
		assertEquals("双人火锅套餐", rowText(products, 0, R.id.tv_name));

		click(r, R.id.lay_shop);
		// Peeking leaves the intent queued for the next line and keeps it, so the chooser's result
		// can be paired with it at receiveResult.
		Intent pick = shadowOf(r).peekNextStartedActivity();
		ShopOneChooseActivity one = follow(r, ShopOneChooseActivity.class);
		ListView shops = (ListView) one.findViewById(R.id.lv_shoplist);
		// Waits for both shops to load before reading and clicking the second row.
		waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2);
		assertEquals("王记二店", rowText(shops, 1, R.id.tv_name));
		row(shops, 1).performClick();
		// Robolectric does not route a finished activity's result back to its caller, so the
		// chooser's code and intent are handed to the result screen by hand.
		shadowOf(r).receiveResult(pick, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
		assertEquals("王记二店", text(r, R.id.tv_shopname));

		click(r, R.id.btn_ok);
		SuccessActivity done = follow(r, SuccessActivity.class);
		// The ticket is read back from the server after consuming, and its status must now be 4.
		assertEquals(4, ticket("100000000001", "111111").getJSONObject("data").getJSONObject("ticketInfo").getIntValue("status"));
		// The verify log's newest entry must name the shop picked in the chooser, not the ticket's
		// own shop, proving the pick reached the server.
		JSONObject log = call("/marketlog/verifyticket", auth + "&sn=100000000001")
				.getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("王记二店", log.getString("shopname"));
		click(done, R.id.btn_ok);
		// After a number check, the success screen's ok leads back to number entry.
		assertEquals(QuanYanzhengActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void multiUseTicketCountsDownItsUses() {
		signIn();
		// Each pass consumes one use on a fresh entry screen, and the shown count drops from 3 to
		// 2. After two passes the server reports comment "1" and status 2.
		for (String left : new String[] { "3", "2" }) {
			ResultActivity r = result(submit(open(QuanYanzhengActivity.class), "100000000002", "222222"));
			assertEquals("剩余使用次数：" + left + "次", text(r, R.id.tv_stu));
			click(r, R.id.btn_ok);
			follow(r, SuccessActivity.class);
		}
		JSONObject info = ticket("100000000002", "222222").getJSONObject("data").getJSONObject("ticketInfo");
		assertEquals("1", info.getString("comment"));
		assertEquals(2, info.getIntValue("status"));
	}

	@Test
	public void badNumbersAndUnusableTicketsAreRefused() {
		signIn();
		QuanYanzhengActivity q = open(QuanYanzhengActivity.class);
		// Numbers or passwords of the wrong length are refused before any reply is awaited, so the
		// toast is read at once. The check at 282 shows no screen opened.
		submit(q, "10", "111111");
		assertEquals("请填写正确的券号密码！", ShadowToast.getTextOfLatestToast());
		submit(q, "100000000001", "11");
		assertEquals("请填写正确的券号密码！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(q).getNextStartedActivity());
		// Server refusals arrive asynchronously, hence waitToast. None of them opens a result
		// screen.
		submit(q, "999999999999", "111111");
		waitToast("券号不存在");
		submit(q, "100000000001", "123123");
		waitToast("券号或密码错误");
		submit(q, "100000000004", "444444");
		waitToast("该券已过期");
		submit(q, "200000000001", "111111");
		waitToast("该券不属于本商户");
		assertNull(shadowOf(q).getNextStartedActivity());

		// a used or locked ticket shows, but cannot be consumed
		ResultActivity used = result(submit(q, "100000000003", "333333"));
		assertEquals("已使用", text(used, R.id.tv_stu));
		assertFalse(used.findViewById(R.id.btn_ok).isEnabled());
		ResultActivity locked = result(submit(open(QuanYanzhengActivity.class), "100000000005", "555555"));
		assertEquals("已锁定", text(locked, R.id.tv_stu));
		assertFalse(locked.findViewById(R.id.btn_ok).isEnabled());
	}

	@Test
	public void scanQrCodeFromHomeAndShopCentre() throws Exception {
		signIn();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.lay_ewm);
		MipcaActivityCapture scanner = follow(main, MipcaActivityCapture.class);
		// An all-white frame holds no code, so the scanner stays put.
		scan(scanner, null);
		assertNull(shadowOf(scanner).getNextStartedActivity());
		// The QR text carries the ticket number and password separated by a comma.
		scan(scanner, "100000000001,111111");
		ResultActivity r = result(scanner);
		// The scanned path tags the result with channel "erweima".
		assertEquals("erweima", r.getIntent().getStringExtra("channel"));
		assertEquals("未使用", text(r, R.id.tv_stu));
		click(r, R.id.btn_ok);
		SuccessActivity done = follow(r, SuccessActivity.class);
		click(done, R.id.btn_ok);
		// Unlike the number path, ok on the success screen returns to the scanner.
		follow(done, MipcaActivityCapture.class);

		// the shop centre's scan verifies for that shop: a ticket of another shop is refused
		ShopCentreActivity centre = open(ShopCentreActivity.class, "shopid", "11");
		click(centre, R.id.lay_yanzheng);
		// The shop centre first shows a dialog, and its ok opens the scanner with the centre's
		// shopid.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		scanner = follow(centre, MipcaActivityCapture.class);
		assertEquals("11", scanner.getIntent().getStringExtra("shopid"));
		scan(scanner, "100000000006,666666");
		ResultActivity other = follow(scanner, ResultActivity.class);
		// Ticket 100000000006 belongs to a shop other than 11, so the result screen toasts and
		// finishes instead of offering to consume.
		waitFor(() -> ShadowToast.showedToast("该券不能在本门店使用"));
		assertTrue(other.isFinishing());
	}

	/**
	 * Pressing search builds the filter popup, which FragmentNo keeps in a static field read here
	 * by reflection.
	 */
	private static PopupWindow filter(MainActivity main) {
		click(main, R.id.btn_search);
		return ReflectionHelpers.getStaticField(FragmentNo.class, "popupWindow");
	}

	@Test
	public void verificationRecordsFilterAndOpenTheOrder() {
		signIn();
		ticket("100000000001", "111111");
		// Marking the ticket used at shop 11 directly on the server gives the records list a third
		// entry. The call must answer code 100.
		assertEquals(100, call("/ticket/setUsed", auth + "&shopid=11&sn=100000000001").getIntValue("code"));
		MainActivity main = open(MainActivity.class);
		ListView list = list(main, R.id.lv_yanzheng);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("100000000001", rowText(list, 0, R.id.tv_sn));
		assertEquals("100000000007", rowText(list, 1, R.id.tv_sn));
		// The status column shows its label one character per line.
		assertEquals("点\n购\n券", rowText(list, 1, R.id.tv_status));
		assertEquals("王记二店", rowText(list, 1, R.id.tv_shop));
		assertEquals("45.00元", rowText(list, 1, R.id.tv_pay));

		View popup = filter(main).getContentView();
		// An end date before the start date is refused with a toast and leaves the end field
		// blank. A valid one shows without zero padding: June 30, 2025 gives "2025/6/30".
		pickDate(popup.findViewById(R.id.tv_starttime), new GregorianCalendar(2025, Calendar.JUNE, 1));
		pickDate(popup.findViewById(R.id.tv_endtime), new GregorianCalendar(2025, Calendar.MAY, 31));
		assertEquals("不能小于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) popup.findViewById(R.id.tv_endtime)).getText().toString());
		pickDate(popup.findViewById(R.id.tv_endtime), new GregorianCalendar(2025, Calendar.JUNE, 30));
		assertEquals("2025/6/30", ((TextView) popup.findViewById(R.id.tv_endtime)).getText().toString());

		// shops: 全选 then 取消, then tick 王记二店 alone
		popup.findViewById(R.id.lay_shop).performClick();
		ShopChooseActivity choose = follow(main, ShopChooseActivity.class);
		ListView shops = (ListView) choose.findViewById(R.id.lv_shoplist);
		// The test keeps the set it read, so the waits below see the chooser's changes only
		// through that same set.
		HashSet<String> chosen = ReflectionHelpers.getStaticField(ShopChooseActivity.class, "shopIdSet");
		// Waits for laid-out child views rather than the adapter count, because the checkbox below
		// is clicked on a real row view.
		waitFor(() -> shops.getChildCount() == 2);
		click(choose, R.id.tv_all);
		assertEquals("取消", text(choose, R.id.tv_all));
		waitFor(() -> chosen.size() == 2);
		click(choose, R.id.tv_all);
		assertEquals("全选", text(choose, R.id.tv_all));
		waitFor(() -> chosen.isEmpty());
		assertEquals("王记二店", ((TextView) shops.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		shops.getChildAt(1).findViewById(R.id.btn_cbox).performClick();
		click(choose, R.id.btn_ok);
		// Confirming the chooser is expected to update the popup's shop label with the count
		// chosen.
		waitFor(() -> ((TextView) popup.findViewById(R.id.tv_shops)).getText().toString().equals("已选择1家"));

		popup.findViewById(R.id.btn_ok).performClick();
		// With the date range and 王记二店 alone, one record remains. Its row opens order detail with
		// orderid 1003.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("100000000007", rowText(list, 0, R.id.tv_sn));
		row(list, 0).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DingdanDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1003, detail.getIntExtra("orderid", 0));

		// a new popup starts with blank dates; the shop chosen stays
		filter(main).getContentView().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("100000000003", rowText(list, 1, R.id.tv_sn));
	}

	@Test
	public void recordsLetGoOfTheShopListReceiverWhenDestroyed() {
		signIn();
		// setup() runs the activity to resumed, after which the records have registered one
		// receiver for the "shoplist" action.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent shoplist = new Intent("shoplist");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(shoplist).size());
		// Destroying must unregister it; a receiver left behind would still be counted by the
		// check below.
		main.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(shoplist).isEmpty());
	}

	@Test
	public void posCardRecordsOnTheRightSwitch() {
		signIn();
		MainActivity main = open(MainActivity.class);
		// The right switch shows the card-payment list in place of the verification list.
		click(main, R.id.switch_right);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lv_shuaka).getVisibility());
		ListView list = list(main, R.id.lv_shuaka);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("P202506020002", rowText(list, 0, R.id.tv_sn));
		assertEquals("王记二店刷卡消费", rowText(list, 0, R.id.tv_shop));
		assertEquals("66.50元", rowText(list, 0, R.id.tv_pay));

		View popup = filter(main).getContentView();
		((EditText) popup.findViewById(R.id.et_sn)).setText("0001");
		popup.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("P202506010001", rowText(list, 0, R.id.tv_sn));
	}
}
