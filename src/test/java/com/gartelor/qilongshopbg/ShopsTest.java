/*
 * Covers the merchant-side shop screens against the test server: the home shop list and its menus,
 * ShopManageActivity's two tabs and its filter popup, the shop centre's links, the read-only shop
 * data and the merchant centre. Tests change the server's shop state through the shops helper
 * before a screen loads it. Touch, image and started-screen helpers then check what the screens
 * draw and where they lead. Each test signs in with session before opening a screen.
 */
package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.activity.FavOrderActivity;
import com.gartelor.qilongshopbg.activity.HezuoActivity;
import com.gartelor.qilongshopbg.activity.HezuoShenqingActivity;
import com.gartelor.qilongshopbg.activity.LoginActivity;
import com.gartelor.qilongshopbg.activity.MainActivity;
import com.gartelor.qilongshopbg.activity.MyShopActivity;
import com.gartelor.qilongshopbg.activity.QuanYanzhengActivity;
import com.gartelor.qilongshopbg.activity.ShopCentreActivity;
import com.gartelor.qilongshopbg.activity.ShopManageActivity;
import com.gartelor.qilongshopbg.activity.XiugaiShopActivity;
import com.gartelor.qilongshopbg.erweima.MipcaActivityCapture;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J12-J16: the home shop list, managing shops, the shop centre, the shop data, the merchant centre. */
public class ShopsTest extends AppTestBase {

	/** The server replacement's shops (its state, reset before each test). */
	private static JSONArray shops() {
		// Reads the server's private state object by reflection. Shops added or changed here are
		// what the next list load returns.
		return ((JSONObject) ReflectionHelpers.getField(server, "st")).getJSONArray("shops");
	}

	/** The name shown on a laid-out row of the list ("" while there is none). */
	private static String rowName(ListView l, int i) {
		// Reads only laid-out children, so it gives "" until the row is drawn; waits that use it
		// simply retry.
		return l.getChildCount() > i ? text(l.getChildAt(i), R.id.tv_name) : "";
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** A drag down from the list's top, as a finger pulls it to refresh. */
	private static void pull(ListView l) {
		// Sends DOWN at y=5, then MOVEs every 40 px up to y=285, then UP at y=300, all at x=10
		// with one timestamp. That is a 295 px drag down, enough to start a refresh from the top.
		long t = SystemClock.uptimeMillis();
		for (int y = 5; y < 300; y += 40)
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 5 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	/** Waits until the image view shows the server's picture (not the placeholder). */
	private static void waitImage(ImageView iv, String path) {
		// The drawable must be a bitmap that was not made from the default loader image. The tag
		// then has to be the full URL, server base plus path.
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
				&& shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.image_loader_default);
		assertEquals(server.base() + path, iv.getTag());
	}

	/** The screen the activity has just started (no waiting), which must be c. */
	private static Intent justStarted(Activity a, Class<?> c) {
		// Takes the next started intent as it is, without waiting, so the click must have started
		// the screen synchronously.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static ShopCentreActivity centre(String shopid) {
		return open(ShopCentreActivity.class, "shopid", shopid);
	}

	@Test
	public void homeListsOpenShopsPagedRefreshedAndAStaleSessionGoesToLogin() {
		// Fifteen copies of the first shop with new ids and names. With the user's other open
		// shops the first page fills to 15 and the second adds 2, for 17.
		for (int i = 0; i < 15; i++)
			shops().add(shops().getJSONObject(0).clone().fluentPut("shopid", "9" + i).fluentPut("subject", "分店" + i));
		session("13800000002", "123456");
		MainActivity main = open(MainActivity.class);
		ListView l = list(main, R.id.lv_shop);
		waitFor(() -> l.getAdapter().getCount() == 15 && rowName(l, 0).equals("王记旗舰店"));
		assertEquals(View.GONE, shown(main, R.id.lay_menu));
		// Selecting row 14 reaches the end of the first page and loads the remaining 2.
		l.setSelection(14);
		waitFor(() -> l.getAdapter().getCount() == 17);

		l.setSelection(0);
		waitFor(() -> l.getFirstVisiblePosition() == 0);
		// Status 1 takes the first shop out of the open list. After the pull the list is back to
		// one page of 15, and the next shop is on top.
		shops().getJSONObject(0).put("status", 1);
		pull(l);
		waitFor(() -> l.getAdapter().getCount() == 15 && rowName(l, 0).equals("王记二店"));
		l.getChildAt(0).performClick();
		assertEquals("12", follow(main, ShopCentreActivity.class).getIntent().getStringExtra("shopid"));

		// signing in elsewhere makes this session stale
		call("/passport/login", "account=13800000002&client_type=MMandroid&passwd=" + md5md5("123456"));
		pull(l);
		waitToast("登录失效，请重新登录");
		follow(main, LoginActivity.class);
	}

	@Test
	public void homeShowsMenuOrListByUstatusAndIsauth() {
		session("13800000001", "123456");
		MainActivity main = open(MainActivity.class);
		// For this user the list still loads its 2 shops but stays hidden, and the four menu
		// entries are shown instead.
		waitFor(() -> list(main, R.id.lv_shop).getAdapter().getCount() == 2);
		assertEquals(View.GONE, shown(main, R.id.lv_shop));
		for (int id : new int[] { R.id.lay_dian, R.id.lay_tuan, R.id.lay_hezuo, R.id.lay_centre })
			assertTrue(main.findViewById(id).isShown());
		assertEquals(View.GONE, shown(main, R.id.lay_centre2));

		// This second account gets the smaller menu: the second centre entry, no point orders, but
		// cooperation offers are still there.
		session("13900000002", "123456");
		MainActivity main2 = open(MainActivity.class);
		waitFor(() -> shown(main2, R.id.lay_centre2) == View.VISIBLE);
		assertEquals(View.GONE, shown(main2, R.id.lay_muen2));
		assertEquals(View.GONE, shown(main2, R.id.lay_dian));
		// 合作 stays, and its offer form asks for the licence and ID photos
		assertTrue(main2.findViewById(R.id.lay_hezuo).isShown());
		click(main2, R.id.lay_hezuo);
		HezuoActivity offers = follow(main2, HezuoActivity.class);
		ListView lv = list(offers);
		waitFor(() -> lv.getChildCount() > 0);
		// Each offer row has its own btn_ok that opens the application form.
		lv.getChildAt(0).findViewById(R.id.btn_ok).performClick();
		HezuoShenqingActivity form = follow(offers, HezuoShenqingActivity.class);
		assertEquals(View.VISIBLE, shown(form, R.id.lay_pic1));
		// the merchant centre without the VIP block
		click(main2, R.id.lay_centre2);
		MyShopActivity my = follow(main2, MyShopActivity.class);
		waitFor(() -> text(my, R.id.tv_shopname).equals("李记小吃"));
		assertEquals(View.GONE, shown(my, R.id.lay_vip));
	}

	@Test
	public void manageShopsByTabAndFilter() {
		session("13800000001", "123456");
		MainActivity main = open(MainActivity.class);
		click(main, R.id.lay_manage);
		ShopManageActivity m = follow(main, ShopManageActivity.class);
		ListView open = list(m, R.id.lv_yunying), all = list(m, R.id.lv_guanli);
		waitFor(() -> open.getAdapter().getCount() == 2);
		// Search is hidden on the open-shops tab and shown on the all-shops tab.
		assertEquals(View.INVISIBLE, shown(m, R.id.btn_search));

		click(m, R.id.lay_guanli);
		// Waiting for more than 2 laid-out rows makes sure row 2 exists for the icon check. Row 0
		// shows the open icon and row 2 the closed icon.
		waitFor(() -> all.getAdapter().getCount() == 5 && all.getChildCount() > 2);
		assertEquals(View.VISIBLE, shown(m, R.id.btn_search));
		assertEquals(R.drawable.guanli_yingye, shadowOf(all.getChildAt(0).findViewById(R.id.iv_stu).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.guanli_guanbi, shadowOf(all.getChildAt(2).findViewById(R.id.iv_stu).getBackground()).getCreatedFromResId());

		click(m, R.id.btn_search);
		// The filter popup takes a name and a status; choosing closed sets the status label before
		// ok runs the search.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.et_shopname)).setText("三店");
		pop.findViewById(R.id.lay_downstu).performClick();
		pop.findViewById(R.id.tv_coles).performClick();
		assertEquals("已关闭", ((TextView) pop.findViewById(R.id.tv_stu)).getText().toString());
		pop.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> all.getAdapter().getCount() == 1 && rowName(all, 0).equals("王记三店"));
		all.getChildAt(0).performClick();
		assertEquals("13", justStarted(m, ShopCentreActivity.class).getStringExtra("shopid"));
		// a status without an icon clears the reused row's icon
		click(m, R.id.btn_search);
		View popR = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popR.findViewById(R.id.tv_huishou).performClick();
		popR.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> all.getAdapter().getCount() == 1 && rowName(all, 0).equals("王记四店"));
		assertEquals(null, all.getChildAt(0).findViewById(R.id.iv_stu).getBackground());

		click(m, R.id.btn_search);
		View pop2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop2.findViewById(R.id.et_shopname)).setText("八店");
		pop2.findViewById(R.id.btn_ok).performClick();
		// A name with no match leaves the tab visible with its not-found view shown.
		waitFor(() -> all.getAdapter().getCount() == 0 && shown(m, R.id.lv_guanli) == View.VISIBLE
				&& m.findViewById(R.id.lv_guanli).findViewById(R.id.gartelor_reflash_pager_nofound).getVisibility() == View.VISIBLE);

		// back on 营业 the filter is dropped
		click(m, R.id.lay_yunying);
		View loading = m.findViewById(R.id.lv_yunying).findViewById(R.id.gartelor_reflash_pager_loding);
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(2, open.getAdapter().getCount());

		// a filter left on 管理 is not carried into the next visit's 营业 tab
		click(m, R.id.lay_guanli);
		click(m, R.id.lay_back);
		click(main, R.id.lay_manage);
		ShopManageActivity again = follow(main, ShopManageActivity.class);
		waitFor(() -> list(again, R.id.lv_yunying).getAdapter().getCount() == 2);
		// nor into its 管理 tab
		click(again, R.id.lay_guanli);
		waitFor(() -> list(again, R.id.lv_guanli).getAdapter().getCount() == 5);
	}

	@Test
	public void anErrorAnswerEndsTheManagedShopsLoading() {
		session("13800000001", "123456");
		ShopManageActivity m = open(ShopManageActivity.class);
		waitFor(() -> list(m, R.id.lv_yunying).getAdapter().getCount() == 2);
		// The stale session makes the tab's request fail, and the loading view must still end
		// GONE.
		signInElsewhere();
		click(m, R.id.lay_guanli);
		waitToast("登录失效");
		waitFor(() -> m.findViewById(R.id.lv_guanli).findViewById(R.id.gartelor_reflash_pager_loding).getVisibility() == View.GONE);
	}

	@Test
	public void shopCentreShowsTheShopAndOpensItsJobs() {
		session("13800000001", "123456");
		ShopCentreActivity c = centre("11");
		waitFor(() -> text(c, R.id.tv_name).equals("王记旗舰店"));
		// The shop is rated 5 stars, and its picture loads from the server's path.
		assertEquals(5f, ((RatingBar) c.findViewById(R.id.rb_ratting)).getRating(), 0);
		waitImage((ImageView) c.findViewById(R.id.iv_pic), "/files/shop.png");

		// Both order entries open FavOrderActivity: "4" with channel shopcentre_dian, "3" with
		// channel shopcentre, each with this shopid.
		click(c, R.id.lay_dian);
		Intent dian = justStarted(c, FavOrderActivity.class);
		assertEquals("4 11 shopcentre_dian", dian.getStringExtra("type") + " " + dian.getStringExtra("shopid") + " " + dian.getStringExtra("channel"));
		click(c, R.id.lay_tuan);
		Intent tuan = justStarted(c, FavOrderActivity.class);
		assertEquals("3 11 shopcentre", tuan.getStringExtra("type") + " " + tuan.getStringExtra("shopid") + " " + tuan.getStringExtra("channel"));
		click(c, R.id.lay_xiugai);
		assertEquals("11", justStarted(c, XiugaiShopActivity.class).getStringExtra("shopid"));

		// The verification dialog branches: ok opens the QR scanner and cancel opens manual ticket
		// entry, both with the shopid.
		click(c, R.id.lay_yanzheng);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("11", justStarted(c, MipcaActivityCapture.class).getStringExtra("shopid"));
		click(c, R.id.lay_yanzheng);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals("11", justStarted(c, QuanYanzhengActivity.class).getStringExtra("shopid"));
	}

	@Test
	public void shopDataIsShownReadOnly() {
		session("13800000001", "123456");
		ShopCentreActivity c = centre("12");
		click(c, R.id.lay_xiugai);
		XiugaiShopActivity x = follow(c, XiugaiShopActivity.class);
		waitFor(() -> text(x, R.id.et_shopname).equals("王记二店"));
		assertEquals("王小明 13800000011 0755-26000002 南山区 海岸城 文心五路2号 60 快餐外卖 10:00-21:00 快餐",
				String.join(" ", text(x, R.id.et_name), text(x, R.id.et_call), text(x, R.id.et_tell), text(x, R.id.tv_quyu),
						text(x, R.id.tv_shangquan), text(x, R.id.et_address), text(x, R.id.et_renjun), text(x, R.id.et_jianjie),
						text(x, R.id.tv_time), text(x, R.id.tv_fenlei)));
		// All editable fields and both area pickers are disabled. btn_ok leaves the screen open
		// and only btn_del closes it.
		for (int id : new int[] { R.id.et_shopname, R.id.et_name, R.id.et_call, R.id.et_tell, R.id.et_address, R.id.et_renjun,
				R.id.et_jianjie, R.id.lay_quyu, R.id.lay_shangquan })
			assertFalse(x.findViewById(id).isEnabled());
		click(x, R.id.btn_ok);
		assertFalse(x.isFinishing());
		click(x, R.id.btn_del);
		assertTrue(x.isFinishing());
	}

	@Test
	public void merchantCentreTogglesTheVipBlock() {
		session("13800000001", "123456");
		MainActivity main = open(MainActivity.class);
		click(main, R.id.lay_centre);
		MyShopActivity my = follow(main, MyShopActivity.class);
		waitFor(() -> text(my, R.id.tv_shopname).equals("王记餐饮"));
		assertEquals("行业类别：    火锅,快餐", text(my, R.id.tv_hangye));
		assertEquals("王大明 13800000001 广东省深圳市南山区粤海街道 深圳市南山区科技园路1号 wang@example.com",
				String.join(" ", text(my, R.id.tv_name), text(my, R.id.tv_call), text(my, R.id.tv_quyu), text(my, R.id.tv_address),
						text(my, R.id.tv_email)));
		assertEquals("企业执照 深圳王记餐饮有限公司 440300000000001 法人 王大明 440301199001011234 2030-01-01",
				String.join(" ", text(my, R.id.tv_license_stu), text(my, R.id.tv_compname), text(my, R.id.tv_license_no),
						text(my, R.id.tv_man), text(my, R.id.tv_truename), text(my, R.id.tv_idno), text(my, R.id.tv_idtime)));
		// The end time is shown as a local yyyy-MM-dd date of the server's value.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(4102329600000L)), text(my, R.id.tv_endtime));
		waitImage((ImageView) my.findViewById(R.id.iv_license), "/files/card.png");

		// The VIP block is there for this user with its details collapsed; lay_gone toggles them
		// open and closed.
		assertEquals(View.VISIBLE, shown(my, R.id.lay_vip));
		assertEquals(View.GONE, shown(my, R.id.lay_viplay));
		click(my, R.id.lay_gone);
		assertEquals(View.VISIBLE, shown(my, R.id.lay_viplay));
		click(my, R.id.lay_gone);
		assertEquals(View.GONE, shown(my, R.id.lay_viplay));
	}

	@Test
	public void refusedShopOrMerchantClosesTheScreenAndIsauth1HidesPointOrders() {
		// On this user's own shop the point-order entry is hidden.
		session("13900000002", "123456");
		ShopCentreActivity own = centre("21");
		waitFor(() -> text(own, R.id.tv_name).equals("李记小吃三里屯店"));
		assertEquals(View.GONE, shown(own, R.id.lay_dian));

		// Another merchant's shop is refused: one toast names the missing shop, then a later
		// no-data toast shows and the screen closes.
		ShopCentreActivity other = centre("11");
		waitFor(other::isFinishing);
		assertTrue(ShadowToast.showedToast("门店不存在"));
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());

		// An account that is not a merchant gets the same pair of toasts, and MyShopActivity
		// closes.
		session("13800000003", "123456");
		MyShopActivity my = open(MyShopActivity.class);
		waitFor(my::isFinishing);
		assertTrue(ShadowToast.showedToast("您还不是商户"));
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}
}
