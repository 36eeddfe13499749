/*
 * Tests the cooperation-offer screens under Robolectric. The list of offers is checked against the
 * server's data, and the application form's validation and shop choice are exercised, along with
 * date, tag and photo inputs. Saved applications are then read back through the server's info
 * endpoint. offer() opens an application form and waits for its data, fill() types the four text
 * fields, and rows() waits for all six list rows. Several tests also reopen a submitted or
 * rejected offer to check which fields stay editable.
 */
package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.activity.HezuoActivity;
import com.gartelor.qilongshopbg.activity.HezuoShenqingActivity;
import com.gartelor.qilongshopbg.activity.MainActivity;
import com.gartelor.qilongshopbg.activity.ShenqingResultActivity;
import com.gartelor.qilongshopbg.activity.ShopChooseActivity;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Cooperation offers (J26, J27): the list, applying with shops, dates, choices and photos. */
@Config(qualifiers = "h1000dp") // all six offers on screen
public class CooperationTest extends AppTestBase {
	/**
	 * Epoch seconds, converted to milliseconds by day() before formatting.
	 */
	private static final long Y2100 = 4102329600L;

	@Test
	public void browseOffers() {
		session("13800000001", "123456");
		Activity main = open(MainActivity.class);
		click(main, R.id.lay_hezuo);
		HezuoActivity list = follow(main, HezuoActivity.class);
		assertEquals("合作管理", text(list, R.id.title_txt));
		ListView lv = rows(list);
		// Each entry holds the title, status, button label and deadline of a row. Only the first
		// five of the six rows are checked.
		String[][] want = { { "春季通用券合作", "未申请", "申请合作", day(Y2100) }, { "周周乐合作", "审核中", "查看", day(Y2100) },
				{ "刷卡优惠合作", "审核不通过", "查看", day(Y2100) }, { "国庆通用券合作", "审核通过", "查看", day(1740801600L) },
				{ "元旦通用券合作", "回收", "查看", day(1735574400L) } };
		for (int i = 0; i < want.length; i++) {
			View row = lv.getChildAt(i);
			assertEquals(want[i][0], text(row, R.id.tv_title));
			assertEquals(want[i][1], text(row, R.id.tv_stu));
			assertEquals(want[i][2], text(row, R.id.btn_ok));
			assertEquals("申请截止时间：" + want[i][3], text(row, R.id.tv_time));
		}
		loaded((ImageView) lv.getChildAt(0).findViewById(R.id.iv_img));
		lv.getChildAt(1).findViewById(R.id.btn_ok).performClick();
		// The started intent is inspected rather than followed, to check the target screen and the
		// couponid passed to it.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(HezuoShenqingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("couponid"));
	}

	@Test
	public void applyThenViewUnderReview() throws Exception {
		JSONObject user = session("13800000002", "123456");
		HezuoActivity list = open(HezuoActivity.class);
		// The sixth row, index 5, which needs the taller screen from @Config.
		rows(list).getChildAt(5).findViewById(R.id.btn_ok).performClick();
		HezuoShenqingActivity form = follow(list, HezuoShenqingActivity.class);
		waitFor(() -> text(form, R.id.tv_title).equals("夏日周周乐合作"));
		assertEquals("周周乐合作", text(form, R.id.title_txt));
		assertEquals("共2家(已选择0家)", text(form, R.id.tv_count));
		fill(form, "40", "50", "张小红", "13800000002");
		// The start is tomorrow and the end one month after the start, so neither date check
		// fires.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(form.findViewById(R.id.tv_starttime), start);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MONTH, 1);
		pickDate(form.findViewById(R.id.tv_endtime), end);

		click(form, R.id.lay_count);
		ShopChooseActivity chooser = follow(form, ShopChooseActivity.class);
		ListView shops = (ListView) chooser.findViewById(R.id.lv_shoplist);
		waitFor(() -> shops.getChildCount() == 2);
		shops.getChildAt(0).findViewById(R.id.btn_cbox).performClick();
		shops.getChildAt(1).findViewById(R.id.btn_cbox).performClick();
		// a row bound again, as on scrolling, keeps its tick
		assertTrue(((CheckBox) row(shops, 0).findViewById(R.id.btn_cbox)).isChecked());
		click(chooser, R.id.btn_ok);
		// The chooser's result is delivered to the form by hand, so that the form's result
		// handling runs.
		shadowOf(form).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals("已选择2家", text(form, R.id.tv_count));

		AdapterView<?> tags = (AdapterView<?>) form.findViewById(R.id.gv_zzl);
		waitFor(() -> tags.getChildCount() == 3);
		// Tags at positions 0 and 2 are chosen, which the saved favtype records as "1" and "3".
		// tv_3 gives cycle "3".
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		tags.performItemClick(tags.getChildAt(2), 2, 2);
		click(form, R.id.tv_3);
		type(form, R.id.et_lmk, "逢周三5折");
		photo(form, R.id.iv_pic);
		photo(form, R.id.iv_pic2);
		photo(form, R.id.iv_pic3);
		click(form, R.id.btn_ok);
		ShenqingResultActivity result = follow(form, ShenqingResultActivity.class);
		assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		assertEquals("提交结果", text(result, R.id.title_txt));
		JSONObject join = info(user, "6").getJSONObject("couponjoin");
		assertEquals("[\"1\",\"3\"]", join.getString("favtype"));
		assertEquals("3", join.getString("cycle"));
		// Both shops were ticked, so both ids are saved.
		assertEquals("[\"11\",\"12\"]", join.getString("shop"));

		HezuoActivity again = open(HezuoActivity.class);
		View row = rows(again).getChildAt(5);
		assertEquals("审核中", text(row, R.id.tv_stu));
		row.findViewById(R.id.btn_ok).performClick();
		HezuoShenqingActivity view = follow(again, HezuoShenqingActivity.class);
		// Under review, every input is disabled and the submit button is hidden, while the earlier
		// values are still shown.
		waitFor(() -> text(view, R.id.tv_stu).equals("合作状态：审核中"));
		assertEquals(View.GONE, view.findViewById(R.id.btn_ok).getVisibility());
		for (int id : new int[] { R.id.et_money, R.id.et_tell, R.id.tv_starttime, R.id.lay_count, R.id.gv_zzl, R.id.tv_1, R.id.et_lmk, R.id.iv_pic })
			assertFalse(view.findViewById(id).isEnabled());
		assertEquals("40", text(view, R.id.et_money));
		assertEquals("张小红", text(view, R.id.et_truename));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(end.getTime()), text(view, R.id.tv_endtime));
		assertEquals("共2家(已选择2家)", text(view, R.id.tv_count));
		assertEquals("逢周三5折", text(view, R.id.et_lmk));
		// the uploaded licence comes back from the server
		loaded((ImageView) view.findViewById(R.id.iv_pic));
		// The licence address saved by the server must serve a non-empty file.
		assertTrue(new URL(join.getString("license")).openStream().readAllBytes().length > 0);
	}

	@Test
	public void appRefusesMissingPhotosAndBadDates() throws Exception {
		JSONObject user = session("13800000002", "123456");
		HezuoShenqingActivity form = offer("1");
		assertEquals(View.VISIBLE, form.findViewById(R.id.lay_hz).getVisibility());
		fill(form, "40", "50", "张小红", "13800000002");
		click(form, R.id.btn_ok);
		// The photos are asked for in the same order as on the certification screen. Nothing
		// reaches the server until all three pass.
		assertEquals("营业执照上传失败，请重新上传！", ShadowToast.getTextOfLatestToast());
		photo(form, R.id.iv_pic);
		click(form, R.id.btn_ok);
		assertEquals("身份证正面照上传失败，请重新上传！", ShadowToast.getTextOfLatestToast());
		photo(form, R.id.iv_pic2);
		click(form, R.id.btn_ok);
		assertEquals("身份证背面照上传失败，请重新上传！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, info(user, "1").get("couponjoin"));

		Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// An end date before any start asks for the start first. A past start is refused and left
		// empty.
		pickDate(form.findViewById(R.id.tv_endtime), today);
		assertEquals("请先选择开始时间", ShadowToast.getTextOfLatestToast());
		pickDate(form.findViewById(R.id.tv_starttime), yesterday);
		assertEquals("不能小于当前时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.tv_starttime));
		pickDate(form.findViewById(R.id.tv_starttime), today);
		// Today is accepted and shown as year/month/day without zero padding.
		assertEquals(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH),
				text(form, R.id.tv_starttime));
		// An end before the start is refused and the field is cleared.
		pickDate(form.findViewById(R.id.tv_endtime), yesterday);
		assertEquals("不能小于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.tv_endtime));

		// Without a couponid the form reports it and finishes. The server's "offer does not exist"
		// toast still follows, so the request is still made.
		HezuoShenqingActivity bad = open(HezuoShenqingActivity.class);
		assertTrue(ShadowToast.showedToast("获取couponid失败"));
		assertTrue(bad.isFinishing());
		waitToast("合作不存在");
	}

	@Test
	public void rejectedOfferReopensEditable() {
		JSONObject user = session("13800000002", "123456");
		HezuoShenqingActivity form = offer("3");
		assertEquals("刷卡合作", text(form, R.id.title_txt));
		assertEquals("合作状态：审核不通过", text(form, R.id.tv_stu));
		assertEquals("资料不全，请补充结算价说明", text(form, R.id.tv_result));
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_pic).getVisibility());
		assertEquals("90", text(form, R.id.et_money));
		assertEquals("共2家(已选择1家)", text(form, R.id.tv_count));
		EditText detail = (EditText) form.findViewById(R.id.et_lmk);
		AdapterView<?> tags = (AdapterView<?>) form.findViewById(R.id.gv_type);
		// The hint of the detail field follows the selected type tag: the first tag gives one
		// example, the second another.
		waitFor(() -> tags.getChildCount() == 2 && "如：9折".equals(String.valueOf(detail.getHint())));
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		waitFor(() -> "如：立减10元".equals(String.valueOf(detail.getHint())));
		detail.setText("立减10元");
		type(form, R.id.et_money, "80");
		click(form, R.id.lay_count);
		ShopChooseActivity chooser = follow(form, ShopChooseActivity.class);
		ListView shops = (ListView) chooser.findViewById(R.id.lv_shoplist);
		waitFor(() -> shops.getChildCount() == 2);
		shops.getChildAt(1).findViewById(R.id.btn_cbox).performClick();
		click(chooser, R.id.btn_ok);
		shadowOf(form).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		// no new photos: the earlier ones count for the licence and ID checks
		click(form, R.id.btn_ok);
		follow(form, ShenqingResultActivity.class);
		JSONObject join = info(user, "3").getJSONObject("couponjoin");
		assertEquals(1, join.getIntValue("status"));
		assertEquals("2", join.getString("favtype"));
		assertEquals("80", join.getString("settledprice"));
		assertEquals("[\"12\"]", join.getString("shop"));
		assertEquals(server.base() + "/files/card.png", join.getString("license"));
	}

	@Test
	public void rejectedOfferResentWithItsShops() {
		JSONObject user = session("13800000002", "123456");
		HezuoShenqingActivity form = offer("3");
		assertEquals("共2家(已选择1家)", text(form, R.id.tv_count));
		click(form, R.id.btn_ok);
		follow(form, ShenqingResultActivity.class);
		// Resending without changes keeps the shop chosen before, "11".
		assertEquals("[\"11\"]", info(user, "3").getJSONObject("couponjoin").getString("shop"));
	}

	@Test
	public void serverRefusesBadApplications() {
		session("13800000001", "123456");
		HezuoShenqingActivity form = offer("1");
		// isauth 2: no photos asked
		assertEquals(View.GONE, form.findViewById(R.id.lay_pic1).getVisibility());
		// Each step holds the settled price, market price, contact name, phone and expected toast.
		// The checks run in this order, so each step passes the earlier checks and fails the next
		// one.
		String[][] steps = { { "", "", "", "", "请填写正确的结算价" }, { "60", "50", "", "", "结算价不能高于门市价" },
				{ "40", "50", "", "", "请填写联系人" }, { "40", "50", "王大明", "12345", "请填写正确的联系电话" },
				{ "40", "50", "王大明", "13800000001", "请选择合作时间" } };
		for (String[] s : steps) {
			fill(form, s[0], s[1], s[2], s[3]);
			click(form, R.id.btn_ok);
			waitToast(s[4]);
		}
	}

	/** Opens an offer's form (as its list row does) and waits for it to load. */
	private static HezuoShenqingActivity offer(String couponid) {
		HezuoShenqingActivity form = open(HezuoShenqingActivity.class, "couponid", couponid);
		// A non-empty title means the offer's data has loaded.
		waitFor(() -> text(form, R.id.tv_title).length() > 0);
		return form;
	}

	private static JSONObject info(JSONObject session, String configid) {
		// Reads the application saved for one offer, with the session's auth fields.
		return call("/coupon/info", authForm(session) + "&configid=" + configid).getJSONObject("data");
	}

	private static void fill(Activity form, String settled, String market, String name, String tel) {
		type(form, R.id.et_money, settled);
		type(form, R.id.et_supermarket, market);
		type(form, R.id.et_truename, name);
		type(form, R.id.et_tell, tel);
	}

	private static ListView rows(Activity a) {
		ListView lv = list(a);
		// Waits for all six rows to exist. Fewer rows fit without the taller screen size.
		waitFor(() -> lv.getChildCount() == 6);
		return lv;
	}

	/** Waits until the image view shows a picture fetched from the server (96 px wide). */
	private static void loaded(ImageView iv) {
		// The server's test picture is 96 px wide, which tells it apart from any other drawable in
		// the view.
		waitFor(() -> ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 96);
	}

	/** A server time (epoch seconds) as the screens show a day. */
	private static String day(long seconds) {
		// Seconds are multiplied by 1000 and formatted in the default time zone. For example, 0
		// seconds gives "1970/01/01" in UTC.
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(seconds * 1000));
	}
}
