/*
 * Drives the order screens against the test server: FavOrderActivity's paged lists with their
 * unused and used tabs, SearchOrderActivity, and DingdanDetailActivity. The text helper turns a
 * view tree into one "|"-joined string, so a whole row is checked with a single comparison. Each
 * test signs in with session before opening a screen. The consume helper changes ticket state
 * through direct server calls, so the screens' next load shows the change.
 */
package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.activity.DingdanDetailActivity;
import com.gartelor.qilongshopbg.activity.FavOrderActivity;
import com.gartelor.qilongshopbg.activity.SearchOrderActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J22-J25: group-buy and point orders, order search and order detail. */
public class OrdersTest extends AppTestBase {

	/** FavOrderActivity as home (channel main / main_dian) or the shop centre (with its shopid) open it. */
	private static FavOrderActivity orders(String type, String channel, String shopid) {
		// type picks the list, with "3" for group-buy orders and "4" for point orders. channel and
		// the optional shopid say which screen opened it, for example ("3", "shopcentre", "12")
		// for a shop centre.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FavOrderActivity.class).putExtra("type", type).putExtra("channel", channel);
		if (shopid != null)
			i.putExtra("shopid", shopid);
		return open(FavOrderActivity.class, i);
	}

	/** Waits until the screen's list holds n rows. */
	private static ListView rows(Activity a, int n) {
		ListView l = list(a, R.id.lv_no);
		// The count includes pages loaded by scrolling, so rows(a, 17) after a scroll waits for
		// the second page.
		waitFor(() -> l.getAdapter().getCount() == n);
		return l;
	}

	/** Waits until the screen's list answered with no rows. */
	private static void empty(Activity a) {
		// Both conditions are needed: a count of 0 alone also holds before the first answer
		// arrives. The visible not-found view marks a load that finished with no rows.
		waitFor(() -> list(a, R.id.lv_no).getAdapter().getCount() == 0 && a.findViewById(R.id.gartelor_reflash_pager_nofound).getVisibility() == View.VISIBLE);
	}

	/** The shown texts of a view tree, "|"-separated (nested lists by their bound rows). */
	private static String text(View v) {
		StringBuilder b = new StringBuilder();
		// Hidden subtrees add nothing, so views that are GONE or INVISIBLE never show up in the
		// expected strings.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Each visible TextView, Buttons included, adds its text and a '|'. An empty one still
		// adds '|', which is why several expected strings contain "||".
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		// A ListView is also a ViewGroup, so its branch comes first. Rows are read through its
		// adapter with row() instead of as laid-out children, so rows outside the visible area
		// still count.
		if (v instanceof ListView)
			for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++)
				b.append(text(row((ListView) v, i)));
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Waits until the screen's list has left its loading state. */
	private static void loaded(Activity a) {
		waitFor(() -> a.findViewById(R.id.gartelor_reflash_pager_loding).getVisibility() == View.GONE);
	}

	private static String time(long s) {
		// Order times are seconds since the epoch; multiplying by 1000 gives Date its
		// milliseconds. The string is formatted the same way the screens show it.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s * 1000));
	}

	/** Consumes a ticket as the verification screens do (ticketverify, then setUsed at shop 11). */
	private static void consume(JSONObject user, String sn, String passwd) {
		// Both steps must answer code 100: ticketverify checks the number against its password,
		// then setUsed records one use at shop 11.
		String auth = authForm(user);
		assertEquals(100, call("/ticket/ticketverify", auth + "&shopid=&sn=" + sn + "&passwd=" + passwd).getIntValue("code"));
		assertEquals(100, call("/ticket/setUsed", auth + "&shopid=11&sn=" + sn).getIntValue("code"));
	}

	@Test
	public void groupBuyOrdersByTabPagedAndOpenTheirDetail() {
		session("13800000001", "123456");
		// These 15 new unused orders plus the 2 already on the server make 17. The first page
		// holds 15 and scrolling loads the other 2.
		for (int i = 0; i < 15; i++)
			server.buy("11", 3, "午市套餐" + i, 30);
		FavOrderActivity a = orders("3", "main", null);
		assertEquals("团购订单管理", text(a, R.id.title_txt));
		ListView l = rows(a, 15);
		assertTrue(text(row(l, 0)).startsWith("订单号：T"));
		// Selecting the last row, index 14, scrolls to the end of the list and makes it ask for
		// the next page.
		l.setSelection(14);
		rows(a, 17);
		// Row 15 is the first row of the second page, so the older seeded orders come after the 15
		// new ones.
		assertEquals("订单号：T20250602002|未使用|下单时间：" + time(1748843000) + "|三次用餐卡|￥60.00|X1|实付：|￥60.00|", text(row(l, 15)));
		assertTrue(text(row(l, 16)).contains("T20250601001|未使用|") && text(row(l, 16)).contains("双人火锅套餐|￥44.00|X2|实付：|￥88.00|"));

		// lay_yes switches to the used tab, which reloads the list and holds the one used order.
		click(a, R.id.lay_yes);
		rows(a, 1);
		assertTrue(text(row(l, 0)).startsWith("订单号：T20250105005|已使用|"));
		// The orange marker moves to the selected tab: right is shown, left is kept INVISIBLE.
		assertEquals(View.VISIBLE, a.findViewById(R.id.right_orange).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.left_orange).getVisibility());
		assertTrue(row(l, 0).performClick());
		DingdanDetailActivity d = follow(a, DingdanDetailActivity.class);
		waitFor(() -> text(d, R.id.tv_no).equals("T20250105005"));
	}

	@Test
	public void shopCentreAndStaffSeeOnlyUsedGroupBuyOrders() {
		session("13800000001", "123456");
		// Opened from a shop centre, the tab menu is hidden and only used orders for that shopid
		// are listed. Shop 11 has none, so its list ends empty.
		FavOrderActivity a = orders("3", "shopcentre", "12");
		assertEquals(View.GONE, a.findViewById(R.id.lay_menu).getVisibility());
		assertTrue(text(row(rows(a, 1), 0)).contains("T20250105005|已使用|"));
		empty(orders("3", "shopcentre", "11"));

		// The second account also gets no tab menu and sees only the used order.
		session("13800000002", "123456");
		a = orders("3", "main", null);
		assertEquals(View.GONE, a.findViewById(R.id.lay_menu).getVisibility());
		assertTrue(text(row(rows(a, 1), 0)).contains("T20250105005|已使用|"));
	}

	@Test
	public void pointOrdersShowTheirItemsAndTheAddressDialogDials() {
		session("13800000001", "123456");
		FavOrderActivity a = orders("4", "main_dian", null);
		assertEquals("点购订单管理", text(a, R.id.title_txt));
		View order = row(rows(a, 1), 0);
		assertEquals("订单号：D20250603004|未使用|下单时间：" + time(1748945500) + "|毛肚|￥30.00|X1|鸭肠|￥30.00|X1|实付：|￥60.00|", text(order));
		// This order has no delivery address, so its address row stays hidden.
		assertEquals(View.GONE, order.findViewById(R.id.lay_address).getVisibility());

		click(a, R.id.lay_yes);
		waitFor(() -> text(row(list(a, R.id.lv_no), 0)).contains("D20250603003"));
		order = row(list(a, R.id.lv_no), 0);
		// The used point order carries a delivery address, so its row shows the address entry
		// between the items and the paid amount.
		assertTrue(text(order).contains("|已使用|") && text(order).contains("招牌快餐|￥25.00|X2|配送地址 >|实付：|￥45.00|"));
		// Tapping the address row opens a dialog with the name, phone and address. Its ok button
		// dismisses it and starts ACTION_DIAL with a tel: URI for the phone number shown.
		assertTrue(order.findViewById(R.id.lay_address).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("配送地址", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("姓名：张三\n电话：13900006666\n地址：深圳市南山区文心五路2号3楼301", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals("拨打电话", ((TextView) dialog.findViewById(R.id.ok)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13900006666"), dial.getData());

		// A row tap opens the detail screen, which also shows the address block with its three
		// fields.
		assertTrue(order.performClick());
		DingdanDetailActivity d = follow(a, DingdanDetailActivity.class);
		waitFor(() -> text(d, R.id.tv_no).equals("D20250603003"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.lay_address).getVisibility());
		assertEquals("张三", text(d, R.id.tv_name));
		assertEquals("深圳市南山区文心五路2号3楼301", text(d, R.id.tv_address));
		assertEquals("13900006666", text(d, R.id.tv_tell));
	}

	@Test
	public void searchOrdersByKeywordAnEmptyOneListsAll() {
		session("13800000001", "123456");
		FavOrderActivity a = orders("3", "main", null);
		rows(a, 2);
		click(a, R.id.btn_search);
		SearchOrderActivity s = follow(a, SearchOrderActivity.class);
		assertEquals("订单搜索", text(s, R.id.title_txt));
		// The result list stays hidden until the first search.
		assertEquals(View.GONE, s.findViewById(R.id.lv_no).getVisibility());
		click(s, R.id.btn_search);
		assertEquals(View.VISIBLE, s.findViewById(R.id.lv_no).getVisibility());
		// An empty keyword lists all three group-buy orders; the used one is last.
		ListView l = rows(s, 3);
		assertTrue(text(row(l, 2)).contains("T20250105005|已使用|"));

		// Keywords match a product name and a buyer phone number. A product that appears only in a
		// point order finds nothing from this search.
		type(s, R.id.et_key, "火锅");
		click(s, R.id.btn_search);
		rows(s, 1);
		assertTrue(text(row(l, 0)).contains("T20250601001|未使用|"));
		type(s, R.id.et_key, "13900003333");
		click(s, R.id.btn_search);
		// The count alone could already be 1 from the previous search, so the wait also checks
		// which order is shown.
		waitFor(() -> l.getAdapter().getCount() == 1 && text(row(l, 0)).contains("T20250105005"));
		type(s, R.id.et_key, "鸭肠");
		click(s, R.id.btn_search);
		empty(s);
	}

	@Test
	public void orderDetailShowsNumbersTimesAmountsTicketsAndProducts() {
		session("13800000001", "123456");
		DingdanDetailActivity d = open(DingdanDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DingdanDetailActivity.class).putExtra("orderid", 1001));
		// Waiting for the order number makes sure the detail has loaded before the other fields
		// are read.
		waitFor(() -> text(d, R.id.tv_no).equals("T20250601001"));
		assertEquals("订单详情", text(d, R.id.title_txt));
		assertEquals("13900001111", text(d, R.id.tv_bytell));
		assertEquals(time(1748741000), text(d, R.id.tv_time));
		assertEquals(time(1748741400), text(d, R.id.tv_bytime));
		// The amounts are consistent: 100.00 total minus 12 discount gives 88.00 paid.
		assertEquals("2份", text(d, R.id.tv_num));
		assertEquals("100.00元", text(d, R.id.tv_total));
		assertEquals("12元", text(d, R.id.tv_youhui));
		assertEquals("88.00元", text(d, R.id.tv_shiji));
		assertEquals(View.GONE, d.findViewById(R.id.lay_address).getVisibility());
		assertEquals("团购券", text(d, R.id.tv_stu));
		// Each ticket row adds its number, its status and an empty text, which gives the "||"
		// after each ticket.
		assertEquals("100000000001|未使用||100000000004|未使用||", text(d.findViewById(R.id.lay_xfqlist)));
		assertEquals("双人火锅套餐|￥44.00|X2||", text(d.findViewById(R.id.lay_quanlist)));

		DingdanDetailActivity other = open(DingdanDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DingdanDetailActivity.class).putExtra("orderid", 2001));
		// Order 2001 is not found, so the screen shows a toast and finishes itself.
		waitToast("订单不存在");
		assertTrue(other.isFinishing());
	}

	@Test
	public void consumedTicketsShowInTheirOrder() {
		JSONObject user = session("13800000001", "123456");
		consume(user, "100000000001", "111111");
		DingdanDetailActivity d = open(DingdanDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DingdanDetailActivity.class).putExtra("orderid", 1001));
		// One use of ticket 100000000001 marks only that ticket as used; the order's other ticket
		// stays unused.
		waitFor(() -> text(d.findViewById(R.id.lay_xfqlist)).equals("100000000001|已使用||100000000004|未使用||"));

		// the three-use card of order 1002: the order counts as used once its last use is gone
		consume(user, "100000000002", "222222");
		consume(user, "100000000002", "222222");
		FavOrderActivity a = orders("3", "main", null);
		rows(a, 2);
		consume(user, "100000000002", "222222");
		click(a, R.id.lay_yes);
		ListView l = list(a, R.id.lv_no);
		waitFor(() -> l.getAdapter().getCount() == 2 && text(row(l, 0)).contains("T20250602002|已使用|"));
	}

	@Test
	public void anErrorAnswerEndsTheOrderListsLoading() {
		session("13800000001", "123456");
		FavOrderActivity a = orders("3", "main", null);
		rows(a, 2);
		// Signing in elsewhere makes this session's token stale. The tab switch's request gets an
		// error answer, and the loading view must still end up GONE.
		signInElsewhere();
		click(a, R.id.lay_yes);
		waitToast("登录失效");
		loaded(a);
	}
}
