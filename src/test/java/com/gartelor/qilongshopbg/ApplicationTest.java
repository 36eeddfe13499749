/*
 * Drives the merchant application screens under Robolectric while setting up and checking state
 * through direct server requests. applicant() signs in, posts the entry type and any saved form
 * steps, and mirrors the type into preferences, so most tests call it before opening a screen.
 * post() signs every request with the session kept in user. row and shows find list rows by their
 * visible text. region, date and time drive the city list and the date and time pickers. Each test
 * then checks toasts, view text, started intents and the JSON the server returns.
 */
package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.activity.CityActivity;
import com.gartelor.qilongshopbg.activity.EnterMainActivity;
import com.gartelor.qilongshopbg.activity.EnterTypeActivity;
import com.gartelor.qilongshopbg.activity.HangyeChooseActivity;
import com.gartelor.qilongshopbg.activity.MainActivity;
import com.gartelor.qilongshopbg.activity.NewShopActivity;
import com.gartelor.qilongshopbg.activity.OrderActivity;
import com.gartelor.qilongshopbg.activity.ShangquanActivity;
import com.gartelor.qilongshopbg.activity.ShopDataActivity;
import com.gartelor.qilongshopbg.activity.ShopDetailsActivity;
import com.gartelor.qilongshopbg.activity.SubmitActivity;
import com.gartelor.qilongshopbg.activity.VipDataActivity;
import com.gartelor.qilongshopbg.activity.XieyiWebActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Merchant application (J31-J36, J39): from the entry type to the signed agreement, on the server replacement. */
public class ApplicationTest extends AppTestBase {
	/**
	 * Flat key/value pairs: each even index holds a field name and the next index its value. post
	 * appends them in this order as form fields.
	 */
	static final String[] MERCHANT = { "name", "小李面馆", "categoryid", "1", "catids", "102", "contactname", "李雷", "mobile", "13900000003",
			"provinceid", "1", "cityid", "101", "areaid", "10101", "streetid", "1010101", "detailaddress", "学府路3号", "email", "li@example.com",
			"gender", "1" };
	/**
	 * Same layout as MERCHANT. Empty values are still sent, as the key followed by an encoded
	 * empty string. Any array other than MERCHANT goes to the shop-info endpoint in applicant.
	 */
	static final String[] SHOP = { "applyshopid", "", "subject", "小李面馆学府店", "truename", "李雷", "tel", "", "mobile", "13900000003",
			"gender", "1", "hours", "9:00-21:00", "avgprice", "30", "logo", "/files/shop.png", "districtid", "1", "introduce", "",
			"provinceid", "1", "cityid", "101", "areaid", "10101", "streetid", "1010101", "detailaddress", "学府路3号" };

	/**
	 * Session whose auth fields post sends. Tests that switch accounts and then call post reassign
	 * it first.
	 */
	private JSONObject user;

	/** Signs in user 3 (a new account) and sets up its application through the server's own calls. */
	private void applicant(String type, String[]... steps) {
		user = session("13800000003", "123456");
		// The entry type is posted before any form step, so each saved step belongs to an
		// application of that type.
		post("/apply/enterway", "type", type);
		for (String[] form : steps)
			assertEquals(100, post(form == MERCHANT ? "/apply/saveapplymerchant" : "/apply/saveapplyshopinfo", form).getIntValue("code"));
		// commit() writes synchronously, so shop_type is stored before the test opens any screen.
		prefs().edit().putString("shop_type", type).commit();
	}

	private JSONObject post(String path, String... kv) {
		// Starts from the session's auth form, then adds "&key=value" for each pair. For example,
		// post("/apply/enterway", "type", "3") sends the auth fields followed by "&type=" and the
		// encoded "3". An odd number of kv entries throws at kv[i + 1].
		StringBuilder f = new StringBuilder(authForm(user));
		for (int i = 0; i < kv.length; i += 2)
			f.append('&').append(kv[i]).append('=').append(enc(kv[i + 1]));
		return call(path, f.toString());
	}

	/** The first row of the list (or grid) showing text, once it shows. */
	private static View row(AdapterView<?> list, String text) {
		// A one-element array, because the lambda cannot assign a local variable.
		View[] row = new View[1];
		// Only the rows that currently exist as child views are searched, so a row that is
		// scrolled off is never found and the wait keeps polling.
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (shows(list.getChildAt(i), text))
					return (row[0] = list.getChildAt(i)) != null;
			return false;
		});
		return row[0];
	}

	private static boolean shows(View v, String text) {
		// Matches the whole text exactly. A TextView holding the text only as part of a longer
		// string does not count.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return true;
		// Depth-first search through nested groups, so the text may sit anywhere inside the row.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	/** Taps lay_quyu and walks CityActivity down the given levels until it ends itself. */
	private static void region(Activity form, String... names) {
		click(form, R.id.lay_quyu);
		CityActivity city = follow(form, CityActivity.class);
		// Taps one row per level, each on the list after the previous tap. The names must
		// therefore run from the top level down.
		for (String n : names)
			assertTrue(row(list(city), n).performClick());
		// The picker ends itself after the last level. Waiting for that keeps the next step from
		// acting while CityActivity is still on top.
		waitFor(city::isFinishing);
	}

	private static void date(Activity a, int id, int addDays) {
		Calendar c = Calendar.getInstance();
		// The date is relative to today: -1 gives yesterday and 0 gives today, which is how the
		// tests reach the past-date check.
		c.add(Calendar.DAY_OF_MONTH, addDays);
		pickDate(a.findViewById(id), c);
	}

	private static void time(Activity a, int id, int h, int m) {
		click(a, id);
		// Waits until the newest dialog is a time picker and is showing, so a dialog left over
		// from an earlier step is not used.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for dismissal keeps the next time() call from catching this dialog as the latest
		// one.
		waitFor(() -> !d.isShowing());
	}

	@Test
	public void chooseEntryType() {
		user = session("13800000003", "123456");
		EnterTypeActivity t = open(EnterTypeActivity.class);
		click(t, R.id.lay_1);
		assertEquals(View.GONE, t.findViewById(R.id.tv_5).getVisibility());
		click(t, R.id.btn_ok);
		ShopDataActivity data = follow(t, ShopDataActivity.class);
		// The chosen type is checked in three places: preferences, the label on the next screen,
		// and the server's mertype.
		assertEquals("1", prefs().getString("shop_type", ""));
		assertEquals("普通商户", text(data, R.id.tv_type));
		assertEquals(1, post("/apply/checkapply").getJSONObject("data").getIntValue("mertype"));
	}

	@Test
	public void fillBasicDataWithIndustryAndRegion() {
		// No form steps are saved, so the basic-data screen opens empty.
		applicant("3");
		ShopDataActivity form = open(ShopDataActivity.class, "type", "3");
		settle();
		type(form, R.id.et_shopname, "小李面馆");
		type(form, R.id.et_name, "李雷");
		type(form, R.id.et_call, "13900000003");
		type(form, R.id.et_address, "学府路3号");
		type(form, R.id.et_email, "li@example.com");
		click(form, R.id.tv_sex);
		click(form, R.id.tv_man);

		click(form, R.id.lay_hangye);
		HangyeChooseActivity pick = follow(form, HangyeChooseActivity.class);
		row(pick.findViewById(R.id.gv_type), "美食").findViewById(R.id.btn_type).performClick();
		ListView subs = pick.findViewById(R.id.lv_shoplist);
		// Four sub-industries are tapped. The fourth is refused with the "no more than 3" toast.
		for (String s : new String[] { "火锅", "快餐", "西餐", "甜品" })
			row(subs, s).findViewById(R.id.btn_cbox).performClick();
		assertEquals("不能超过3个", ShadowToast.getTextOfLatestToast());
		((BaseAdapter) subs.getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(((CheckBox) row(subs, "快餐").findViewById(R.id.btn_cbox)).isChecked());
		click(pick, R.id.btn_ok);
		// The form lists the chosen industries joined by ", ", so exactly three parts are
		// expected.
		waitFor(() -> text(form, R.id.tv_hangye).split(", ").length == 3);

		region(form, "广东省", "深圳市", "南山区", "粤海街道");
		assertEquals("广东省深圳市南山区粤海街道", text(form, R.id.tv_quyu));
		click(form, R.id.btn_ok);
		assertEquals("3", started(form, VipDataActivity.class).getStringExtra("type"));

		// Reads back the saved merchant to check that the street, gender and industries chosen in
		// the UI reached the server.
		JSONObject m = post("/apply/merchantinfo").getJSONObject("data").getJSONObject("merchant");
		assertEquals("1010101", m.getString("streetid"));
		assertEquals("1", m.getString("gender"));
		assertFalse(m.getString("catids").contains("104"));
	}

	@Test
	public void basicDataKeepsTheLoadedGender() {
		// MERCHANT saves gender "1", which the form shows as the loaded value. Saving without
		// touching it must keep "1".
		applicant("3", MERCHANT);
		ShopDataActivity form = open(ShopDataActivity.class, "type", "3");
		settle();
		assertEquals("先生", text(form, R.id.tv_sex));
		type(form, R.id.et_email, "lei@example.com");
		click(form, R.id.btn_ok);
		started(form, VipDataActivity.class);
		assertEquals("1", post("/apply/merchantinfo").getJSONObject("data").getJSONObject("merchant").getString("gender"));
	}

	@Test
	public void fillCertificationWithThreePhotos() throws Exception {
		applicant("3", MERCHANT);
		VipDataActivity form = open(VipDataActivity.class, "type", "3");
		settle();
		form.findViewById(R.id.rb_gt).performClick();
		type(form, R.id.et_shopname, "小李面馆");
		type(form, R.id.et_license_no, "440300000000003");
		type(form, R.id.et_jyaddress, "学府路3号");
		type(form, R.id.et_jyfw, "面食");
		click(form, R.id.cb_licensetime);
		form.findViewById(R.id.rb_faren).performClick();
		type(form, R.id.et_truename, "李雷");
		type(form, R.id.et_cardno, "44030119900101123X");
		// Yesterday is refused with a toast; today is then accepted and fills the field.
		date(form, R.id.tv_idtime, -1);
		assertEquals("不能小于当前时间", ShadowToast.getTextOfLatestToast());
		date(form, R.id.tv_idtime, 0);
		assertFalse(text(form, R.id.tv_idtime).isEmpty());

		// Submitting reports the first photo still needed, in this order: licence, ID front, ID
		// back. After each upload the matching retake button appears.
		String[] missing = { "营业执照上传失败，请重新上传！", "身份证正面照上传失败，请重新上传！", "身份证背面照上传失败，请重新上传！" };
		int[] photos = { R.id.iv_pic, R.id.iv_pic2, R.id.iv_pic3 }, again = { R.id.btn_pic, R.id.btn_pic2, R.id.btn_pic3 };
		for (int i = 0; i < 3; i++) {
			click(form, R.id.btn_ok);
			assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
			photo(form, photos[i]);
			assertEquals(View.VISIBLE, form.findViewById(again[i]).getVisibility());
		}
		click(form, R.id.btn_ok);
		assertEquals("new", started(form, NewShopActivity.class).getStringExtra("new_type"));
		// The tick on cb_licensetime and the chosen radio buttons show up in the saved auth info.
		// The ID back photo must point at an uploaded file.
		JSONObject auth = post("/apply/applyauthinfo").getJSONObject("data");
		assertEquals("1", auth.getString("businesslong"));
		assertEquals("1", auth.getString("certificatetype"));
		assertTrue(auth.getString("cardbackpic").contains("/upload/"));
	}

	@Test
	public void createShopsWithDistrictHoursAndLogo() throws Exception {
		applicant("1", MERCHANT);
		NewShopActivity form = open(NewShopActivity.class, "new_type", "new");
		// With type "1" stored by applicant, tv_5 is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.tv_5).getVisibility());
		type(form, R.id.et_shopname, "小李面馆学府店");
		type(form, R.id.et_name, "李雷");
		type(form, R.id.et_call, "13900000003");
		type(form, R.id.et_address, "学府路3号");
		type(form, R.id.et_renjun, "30");
		region(form, "广东省", "深圳市", "南山区", "粤海街道");
		// The district keeps its placeholder text until it is picked from ShangquanActivity after
		// the region is set.
		assertEquals("请选择商圈", text(form, R.id.tv_shangquan));
		click(form, R.id.lay_shangquan);
		ShangquanActivity sq = follow(form, ShangquanActivity.class);
		row(list(sq), "科技园").performClick();
		waitFor(sq::isFinishing);
		assertEquals("科技园", text(form, R.id.tv_shangquan));

		// An end time before any start time is refused. An end time of 9:30 after a 10:00 start is
		// refused. 22:05 is then accepted, and the start can later move to 11:30 because it is
		// still earlier.
		time(form, R.id.tv_endtime, 22, 5);
		assertEquals("请先选择开始时间", ShadowToast.getTextOfLatestToast());
		time(form, R.id.tv_starttime, 10, 0);
		time(form, R.id.tv_endtime, 9, 30);
		assertEquals("不能小于开始时间", ShadowToast.getTextOfLatestToast());
		time(form, R.id.tv_endtime, 22, 5);
		assertEquals("22:05", text(form, R.id.tv_endtime));
		time(form, R.id.tv_starttime, 11, 30);

		// Saving without a logo is refused. After the photo, the form closes itself and opens a
		// fresh, empty NewShopActivity for another shop.
		click(form, R.id.btn_new);
		assertEquals("店铺形象图上传失败，请重新上传", ShadowToast.getTextOfLatestToast());
		photo(form, R.id.iv_logo);
		click(form, R.id.btn_new);
		NewShopActivity another = follow(form, NewShopActivity.class);
		assertEquals("门店保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		assertEquals("", text(another, R.id.et_shopname));
		JSONObject shop = post("/apply/getmerchantinfo").getJSONObject("data").getJSONObject("shoplist").getJSONArray("list").getJSONObject(0);
		// The saved hours join the final start and end times: "11:30" plus "22:05".
		assertEquals("11:30-22:05", shop.getString("hours"));
		assertEquals("1", shop.getString("districtid"));
		assertTrue(shop.getString("logo").contains("/upload/"));
	}

	/** Picks a picture, then cancels the crop screen: the photo stays as it was, nothing is uploaded. */
	private static void cancelCrop(Activity a, int id) {
		click(a, id);
		// The first started activity is the picture chooser, answered with a local file. The
		// second is the crop screen, answered as cancelled. getNextStartedActivity takes the
		// intents in the order they were started.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/server/files/card.png"))));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// The photo view stays tappable after the cancel.
		assertTrue(a.findViewById(id).isEnabled());
	}

	@Test
	public void cancelledCropShowsAndUploadsNothing() {
		applicant("3", MERCHANT);
		VipDataActivity vip = open(VipDataActivity.class, "type", "3");
		settle();
		cancelCrop(vip, R.id.iv_pic);
		// No retake button appears, because no picture was kept.
		assertEquals(View.GONE, vip.findViewById(R.id.btn_pic).getVisibility());
		NewShopActivity shop = open(NewShopActivity.class, "new_type", "new");
		settle();
		cancelCrop(shop, R.id.iv_logo);
		click(shop, R.id.btn_new);
		// The shop form still reports the logo as missing after the crop is cancelled.
		assertEquals("店铺形象图上传失败，请重新上传", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the picker from the field, re-creates the screen (as a rotation does): the picker shows again. */
	private static <T extends Activity> T recreateWithPicker(Class<T> c, String extra, String value, int field, String tag) {
		// Built through a controller instead of open(), so that recreate() is available on the
		// same screen.
		ActivityController<T> screen = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(extra, value))
				.setup();
		settle();
		click(screen.get(), field);
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		screen.recreate();
		// Looked up by tag on the rebuilt activity's fragment manager, so the picker found is the
		// one restored after recreate().
		DialogFragment picker = (DialogFragment) screen.get().getFragmentManager().findFragmentByTag(tag);
		waitFor(() -> picker.getDialog().isShowing());
		return screen.get();
	}

	@Test
	public void pickersSurviveRecreation() {
		applicant("3", MERCHANT);
		VipDataActivity vip = recreateWithPicker(VipDataActivity.class, "type", "3", R.id.tv_licensetime, "datePicker");
		DatePickerDialog d = (DatePickerDialog) ((DialogFragment) vip.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
		Calendar c = Calendar.getInstance();
		// Confirming the restored date picker writes today's date as year/month/day without zero
		// padding, for example 2/3 and not 02/03.
		assertEquals(c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH), text(vip, R.id.tv_licensetime));
		// The time picker on the shop form is restored under the tag "timePicker".
		recreateWithPicker(NewShopActivity.class, "new_type", "new", R.id.tv_starttime, "timePicker");
	}

	@Test
	public void progressHubPointsAtTheNextStep() {
		applicant("3");
		EnterMainActivity hub = open(EnterMainActivity.class);
		// With a type but no basic data, the hub's main button leads to the basic-data step.
		waitFor(() -> text(hub, R.id.btn_ok).equals("完善基本资料"));
		assertEquals("认证商户", text(hub, R.id.tv_type));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.btn_choose).getVisibility());
		click(hub, R.id.btn_ok);
		assertEquals("3", started(hub, ShopDataActivity.class).getStringExtra("type"));

		// This second account's server data already has a completed certification and one shop, so
		// the hub offers payment next.
		user = session("13800000004", "123456");
		EnterMainActivity paid = open(EnterMainActivity.class);
		waitFor(() -> text(paid, R.id.tv_shop).equals("已完成(1家)"));
		assertEquals("认证商户", text(paid, R.id.tv_type));
		assertEquals("已完成", text(paid, R.id.tv_vip));
		assertEquals("去支付", text(paid, R.id.btn_ok));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.btn_base).getVisibility());
		click(paid, R.id.btn_ok);
		assertEquals("3", started(paid, OrderActivity.class).getStringExtra("type"));
	}

	@Test
	public void reviewAndSubmit() {
		applicant("1", MERCHANT, SHOP);
		SubmitActivity s = open(SubmitActivity.class);
		// MERCHANT and SHOP are both saved, so the review screen loads them from the server.
		waitFor(() -> text(s, R.id.tv_shopname).equals("小李面馆"));
		assertEquals("行业类别：    快餐", text(s, R.id.tv_hangye));
		assertEquals(View.GONE, s.findViewById(R.id.lay_gone).getVisibility());
		// The shop row opens its details, where the region parts are joined with "-".
		row(s.findViewById(R.id.lv_shoplist), "小李面馆学府店").performClick();
		ShopDetailsActivity d = follow(s, ShopDetailsActivity.class);
		assertEquals("广东省-深圳市-南山区-粤海街道", text(d, R.id.tv_quyu));
		assertEquals("科技园", text(d, R.id.tv_shangquan));

		click(s, R.id.btn_ok);
		EnterMainActivity hub = follow(s, EnterMainActivity.class);
		// After submitting, the hub shows the review state and hides both action buttons.
		waitFor(() -> text(hub, R.id.tv_stu).equals("审核中"));
		assertEquals(View.GONE, hub.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.btn_base).getVisibility());

		// The server rejects the application with a reason. A newly opened hub shows the failure,
		// the reason and the resubmit button.
		server.review(user.getString("userid"), false, "门店地址不详");
		EnterMainActivity again = open(EnterMainActivity.class);
		waitFor(() -> text(again, R.id.tv_stu).equals("审核失败"));
		assertEquals("门店地址不详", text(again, R.id.tv_result));
		assertEquals("提交审核", text(again, R.id.btn_ok));
	}

	@Test
	public void signAgreementOnceApproved() {
		JSONObject login = session("13800000005", "123456");
		// The login's info value is handed to the hub as its url extra. The agreement screen must
		// load exactly that address.
		EnterMainActivity hub = open(EnterMainActivity.class, "url", login.getString("info"));
		waitFor(() -> text(hub, R.id.btn_ok).equals("签署商户协议"));
		click(hub, R.id.btn_ok);
		XieyiWebActivity x = follow(hub, XieyiWebActivity.class);
		assertEquals(login.getString("info"), shadowOf((WebView) x.findViewById(R.id.webview)).getLastLoadedUrl());
		click(x, R.id.btn_ok);
		started(x, MainActivity.class);
		assertEquals("签署成功！", ShadowToast.getTextOfLatestToast());
		// Signing sets ustatus to "1" both in preferences and in the next login's answer.
		assertEquals("1", prefs().getString("ustatus", ""));
		assertTrue(x.isFinishing());
		assertEquals("1", session("13800000005", "123456").getString("ustatus"));
	}

	@Test
	public void serverRefusesIncompleteUnpaidOrLockedApplications() {
		// Type only, with no industry saved, so saving basic data with just a name is refused.
		applicant("3");
		ShopDataActivity data = open(ShopDataActivity.class);
		settle();
		type(data, R.id.et_shopname, "小李面馆");
		click(data, R.id.btn_ok);
		waitToast("请选择行业类别");

		user = session("13800000004", "123456");
		VipDataActivity vip = open(VipDataActivity.class);
		// This account's loaded data fills the ID number and ticks the long-term box. A shortened
		// number is then refused.
		waitFor(() -> text(vip, R.id.et_cardno).equals("440301198808081234"));
		assertTrue(((CheckBox) vip.findViewById(R.id.cb_cardetime)).isChecked());
		type(vip, R.id.et_cardno, "4403011988");
		click(vip, R.id.btn_ok);
		waitToast("身份证号格式不正确");

		SubmitActivity s = open(SubmitActivity.class);
		waitFor(() -> text(s, R.id.tv_idtime).equals("长期"));
		assertEquals("个体执照", text(s, R.id.tv_license_stu));
		// The expected end date is a fixed instant formatted in the default time zone, the same
		// way the screen shows it.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(1893427200000L), text(s, R.id.tv_endtime));
		assertTrue(s.findViewById(R.id.btn_pay).isEnabled());
		// Tapping lay_gone opens the certification section. Submitting without payment is refused.
		click(s, R.id.lay_gone);
		assertEquals(View.VISIBLE, s.findViewById(R.id.lay_viplay).getVisibility());
		click(s, R.id.btn_ok);
		waitToast("请先支付认证费用");

		session("13800000005", "123456");
		// For the third account the entry type can no longer be changed.
		EnterTypeActivity t = open(EnterTypeActivity.class);
		click(t, R.id.btn_ok);
		waitToast("申请审核中或已通过，不能修改");
	}

	@Test
	public void downgradeFromCertificationToPlain() {
		user = session("13800000006", "123456");
		// A paid certification hides the downgrade button. An unpaid one shows it.
		prefs().edit().putString("shop_type", "2").putString("shop_payauth", "1").commit();
		assertEquals(View.GONE, open(VipDataActivity.class).findViewById(R.id.btn_delvip).getVisibility());
		prefs().edit().putString("shop_payauth", "0").commit();
		VipDataActivity vip = open(VipDataActivity.class);
		assertEquals("VIP商户", text(vip, R.id.tv_type));
		click(vip, R.id.btn_delvip);
		assertEquals("new", started(vip, NewShopActivity.class).getStringExtra("new_type"));
		// Downgrading stores type "1" locally and on the server, then moves on to shop creation.
		assertEquals("1", prefs().getString("shop_type", ""));
		assertTrue(vip.isFinishing());
		assertEquals(1, post("/apply/checkapply").getJSONObject("data").getIntValue("mertype"));
	}

	@Test
	public void shopFormPrefillsTheFirstShopAndSendsUnpaidTypesToPayment() {
		session("13800000004", "123456");
		prefs().edit().putString("shop_type", "3").commit();
		NewShopActivity form = open(NewShopActivity.class, "new_type", "new");
		// With shop_type "3" and an account that already has shops, the shop form is filled from
		// the first shop.
		waitFor(() -> text(form, R.id.et_shopname).equals("赵记烧烤学府店"));
		assertEquals("广东省-深圳市-南山区-粤海街道", text(form, R.id.tv_quyu));
		assertEquals("17:00", text(form, R.id.tv_starttime));
		// For an unpaid type, btn_ok leads to payment and not to another shop form.
		click(form, R.id.btn_ok);
		started(form, OrderActivity.class);

		// An area with no districts reports this with a toast and leaves the list empty.
		ShangquanActivity none = open(ShangquanActivity.class, "areaid", "10201");
		waitToast("所选区域没有商圈");
		assertEquals(0, list(none).getChildCount());
	}
}
