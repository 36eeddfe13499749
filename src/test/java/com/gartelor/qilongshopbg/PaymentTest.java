/*
 * Walks the certification-fee payment through its screens against the test server. OrderActivity
 * computes the fee from shop and year counts; OrderPayActivity shows the order, the wallet
 * checkbox and the channel rows; OrderNewActivity confirms with a pay password, an SMS code, the
 * UnionPay plugin or a web page. The helpers chain in that order: order signs in and stores the
 * static user form, pay opens the pay screen, and channel or submit pick a row. Later server calls
 * reuse user to check the wallet balance and payauth.
 */
package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.gartelor.qilongshopbg.activity.BackCardActivity;
import com.gartelor.qilongshopbg.activity.EnterMainActivity;
import com.gartelor.qilongshopbg.activity.OrderActivity;
import com.gartelor.qilongshopbg.activity.OrderNewActivity;
import com.gartelor.qilongshopbg.activity.OrderPayActivity;
import com.gartelor.qilongshopbg.activity.PaySuccess;
import com.gartelor.qilongshopbg.activity.WebActivity;
import com.gartelor.qilongshopbg.activity.XiugaipaypawActivity;
import com.gartelor.qilongshopbg.widget.QDialog;
import com.unionpay.uppay.PayActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Paying the certification fee (J37) and binding a quick-pay card (J38), on the server replacement. */
public class PaymentTest extends AppTestBase {
	/** User 4: certification applicant, one shop, wallet 1000.00, pay password 654321, card 6217…5678. */
	static final String ZHAO = "13800000004";
	/** The signed-in user's part of a request, for the test's own calls. */
	static String user;

	/**
	 * Fee rule used below: 300 per block of up to ten shops per year, e.g. 1 shop for 1 year is
	 * 300.0.
	 */
	@Test
	public void payFeeFromWallet() {
		OrderActivity o = order(ZHAO);
		assertEquals("300.0元", text(o, R.id.tv_total));
		// Adding a year doubles the fee to 600.0.
		click(o, R.id.btn_yearadd);
		assertEquals("600.0元", text(o, R.id.tv_total));
		OrderPayActivity p = pay(o);
		assertEquals("600.00元", text(p, R.id.order_pay_amount));
		assertEquals("1000.00元", text(p, R.id.balance));
		assertEquals(View.VISIBLE, p.findViewById(R.id.lay_pay).getVisibility());
		// The 1000.00 balance covers the whole 600.00, so the wallet alone pays.
		p.findViewById(R.id.cbox).performClick();
		assertEquals("钱包支付：600.00元", text(p, R.id.tv_pay));
		click(p, R.id.order_pay_submit);
		OrderNewActivity n = follow(p, OrderNewActivity.class);
		waitFor(() -> n.findViewById(R.id.lay_pag).getVisibility() == View.VISIBLE);
		assertEquals("钱包余额支付", text(n, R.id.tv_cardno));
		// A wallet payment asks only for the pay password; the SMS code row stays hidden.
		assertEquals(View.GONE, n.findViewById(R.id.lay_code).getVisibility());
		type(n, R.id.et_psw, "654321");
		click(n, R.id.btn_newok);
		// On success the confirm screen starts EnterMainActivity and finishes, and the pay screen
		// behind it finishes too.
		assertEquals(EnterMainActivity.class.getName(), started(n).getComponent().getClassName());
		assertTrue(n.isFinishing());
		waitFor(p::isFinishing);
		// 1000.00 minus the 600.00 fee leaves 400.00, and payauth turns to 1.
		assertEquals("400.00", call("/account/index", user).getJSONObject("data").getJSONObject("wallectinfo").getString("balance"));
		assertEquals(1, call("/apply/checkapply", user).getJSONObject("data").getIntValue("payauth"));
		// The success screen of the paid order keeps the server's answer and stays.
		PaySuccess ok = open(PaySuccess.class, "orderid", n.getIntent().getStringExtra("orderid"));
		settle();
		assertFalse(ok.isFinishing());
		// Paid: the pay screen refuses and closes.
		OrderPayActivity again = open(OrderPayActivity.class, new Intent(p.getIntent()));
		waitToast("认证费用已支付");
		assertTrue(again.isFinishing());
	}

	@Test
	public void orderRefusesFewerShopsOrYearsAndNoChannel() {
		OrderActivity o = order(ZHAO);
		// Shop count cannot go below the shops already created, and years cannot go below 1, so
		// both stay at 1.
		click(o, R.id.btn_shoplessen);
		waitToast("不能小于创建店铺数");
		click(o, R.id.btn_yearlessen);
		waitToast("不能小于1");
		assertEquals("1", text(o, R.id.tv_shopnum));
		assertEquals("1", text(o, R.id.tv_yearnum));
		// Ten adds from 1 give 11 shops.
		for (int i = 0; i < 10; i++)
			click(o, R.id.btn_shopadd);
		click(o, R.id.btn_yearadd);
		// 11 shops are two blocks of ten: 2 blocks x 2 years x 300.
		assertEquals("1200.0元", text(o, R.id.tv_total));
		OrderPayActivity p = pay(o);
		assertEquals("1200.00元", text(p, R.id.order_pay_amount));
		click(p, R.id.order_pay_submit);
		// With neither the wallet nor a channel chosen, submit only shows a toast.
		waitToast("请选择支付渠道");
		// The wallet covers part of the fee only: a channel is still needed.
		ShadowToast.reset();
		p.findViewById(R.id.cbox).performClick();
		// 1200 minus the 1000 wallet balance leaves 200 to pay through a channel, so submitting
		// still needs one.
		assertEquals("还需支付：200元", text(p, R.id.tv_cbpay));
		click(p, R.id.order_pay_submit);
		waitToast("请选择支付渠道");
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void orderCountsBlocksFromTheShopsAlreadyApplied() {
		// Ten more shop applications on top of the one the user already has give 11, and
		// OrderActivity starts its count there.
		user = authForm(session(ZHAO, "123456"));
		for (int k = 0; k < 10; k++)
			call("/apply/saveapplyshopinfo", user + "&subject=s" + k + "&truename=zhao&mobile=" + ZHAO
					+ "&hours=9:00-21:00&logo=/files/shop.png&areaid=10101&detailaddress=x");
		OrderActivity o = order(ZHAO);
		assertEquals("11", text(o, R.id.tv_shopnum));
		// 11 shops are two blocks of ten: 2 blocks x 1 year x 300.
		assertEquals("600.0元", text(o, R.id.tv_total));
	}

	@Test
	public void walletWithoutPayPasswordLeadsToSettingOne() {
		// This user has no pay password: the password row is hidden and a QDialog offers to set
		// one. Its ok button opens XiugaipaypawActivity with ispay "false".
		OrderPayActivity p = pay(order("13800000006"));
		assertEquals(View.GONE, p.findViewById(R.id.lay_pay).getVisibility());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof QDialog && d.isShowing());
		assertTrue(d.findViewById(R.id.ok).performClick());
		Intent next = started(p);
		assertEquals(XiugaipaypawActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("false", next.getStringExtra("ispay"));
	}

	@Test
	public void unionPayAndWebPayStayUnpaid() {
		OrderActivity o = order(ZHAO);
		OrderPayActivity p = pay(o);
		String orderno = text(p, R.id.order_pay_no);
		OrderNewActivity n = channel(p, "银联手机支付");
		click(n, R.id.btn_newok);
		Intent up = started(n);
		assertEquals(PayActivity.class.getName(), up.getComponent().getClassName());
		// The UnionPay plugin is started with mode "00" and a tn that begins with the order
		// number.
		assertEquals("00", up.getStringExtra("mode"));
		assertTrue(up.getStringExtra("tn").startsWith(orderno));
		// Creating the plugin activity and handing its result back to the confirm screen ends in a
		// cancel toast.
		Activity plugin = Robolectric.buildActivity(PayActivity.class, up).create().get();
		shadowOf(n).receiveResult(up, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		waitToast("取消支付");

		// The open order is reused on the way back through the pay screen.
		OrderPayActivity p2 = pay(o);
		// Going back through OrderActivity reuses the open order, so the order number is
		// unchanged.
		assertEquals(orderno, text(p2, R.id.order_pay_no));
		OrderNewActivity n2 = channel(p2, "网银支付");
		click(n2, R.id.btn_newok);
		web(n2, started(n2));
		// Neither channel paid, so payauth stays 0 and the balance stays 1000.00.
		assertEquals(0, call("/apply/checkapply", user).getJSONObject("data").getIntValue("payauth"));
		assertEquals("1000.00", call("/account/index", user).getJSONObject("data").getJSONObject("wallectinfo").getString("balance"));
	}

	@Test
	public void quickPayCardNeedsSmsCode() {
		OrderNewActivity n = channel(pay(order(ZHAO)), "建设银行快捷支付");
		waitFor(() -> n.findViewById(R.id.lay_code).getVisibility() == View.VISIBLE);
		// The bound card row shows its last four digits.
		assertEquals("快捷支付 尾号5678", text(n, R.id.tv_cardno));
		click(n, R.id.btn_code);
		waitToast("验证码已发送");
		// Picks a code that cannot equal the one sent, so the first try is always refused.
		String code = server.smsCode(ZHAO);
		type(n, R.id.et_code, code.equals("111111") ? "222222" : "111111");
		click(n, R.id.btn_newok);
		waitToast("验证码错误");
		type(n, R.id.et_code, code);
		click(n, R.id.btn_newok);
		// Processing: the screen asks every 3 s; the bank stand-in never reports paid.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "支付未完成".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(0, call("/apply/checkapply", user).getJSONObject("data").getIntValue("payauth"));
	}

	@Test
	public void leavingWhilePaymentIsProcessingStopsAsking() {
		OrderPayActivity p = pay(order(ZHAO));
		// The controller keeps the lifecycle in the test's hands, so the screen can be paused,
		// stopped and destroyed below.
		ActivityController<OrderNewActivity> c = Robolectric.buildActivity(OrderNewActivity.class, submit(p, "建设银行快捷支付")).setup();
		OrderNewActivity n = c.get();
		waitFor(() -> n.findViewById(R.id.lay_code).getVisibility() == View.VISIBLE);
		click(n, R.id.btn_code);
		waitToast("验证码已发送");
		type(n, R.id.et_code, server.smsCode(ZHAO));
		click(n, R.id.btn_newok);
		// Processing: the screen asks again in 3 s, until it is left.
		Handler poll = ReflectionHelpers.getField(n, "handler_time");
		Runnable ask = ReflectionHelpers.getField(n, "runnable");
		waitFor(() -> poll.hasCallbacks(ask));
		c.pause().stop().destroy();
		assertFalse(poll.hasCallbacks(ask));
	}

	@Test
	public void bindQuickPayCard() {
		// The plain quick-pay row has no bound card. Confirming hands over to BackCardActivity
		// with the same orderid and finishes the confirm screen.
		OrderNewActivity n = channel(pay(order(ZHAO)), "快捷支付");
		waitFor(() -> n.findViewById(R.id.lay_code).getVisibility() == View.VISIBLE);
		click(n, R.id.btn_newok);
		BackCardActivity b = follow(n, BackCardActivity.class);
		assertTrue(n.isFinishing());
		assertEquals(n.getIntent().getStringExtra("orderid"), b.getIntent().getStringExtra("orderid"));
		EditText no = b.findViewById(R.id.et_no);
		// Six digits are enough to look up the bank name; with five the name turns INVISIBLE
		// again.
		no.setText("621700");
		waitFor(() -> b.findViewById(R.id.tv_name).getVisibility() == View.VISIBLE);
		assertEquals("建设银行", text(b, R.id.tv_name));
		no.setText("62170");
		assertEquals(View.INVISIBLE, b.findViewById(R.id.tv_name).getVisibility());
		// A 13-digit number keeps btn_ok disabled.
		no.setText("6217000000005");
		assertFalse(b.findViewById(R.id.btn_ok).isEnabled());
		// This is the card already bound to the user, so the screen refuses it with a toast and
		// closes.
		no.setText("6217000000005678");
		click(b, R.id.btn_ok);
		waitToast("此卡已绑定，请直接选择付款！");
		assertTrue(b.isFinishing());

		BackCardActivity b2 = open(BackCardActivity.class, new Intent(b.getIntent()));
		type(b2, R.id.et_no, "6222020000009999");
		click(b2, R.id.btn_ok);
		// A new card is bound through a web page: the started intent's url points at the bind
		// endpoint and carries the card number and the orderid.
		Intent bind = started(b2);
		String url = bind.getStringExtra("url");
		assertTrue(url, url.startsWith(server.base() + "/pay/toBindUnionpayFastCard?") && url.contains("cardNumber=6222020000009999")
				&& url.contains("orderid=" + b.getIntent().getStringExtra("orderid")));
		web(b2, bind);
		// Neither the card number nor the session token is written to the log.
		String token = prefs().getString("user_token", "");
		assertFalse(token.isEmpty());
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.msg, l.msg.contains("6222020000009999") || l.msg.contains(token));
	}

	@Test
	public void serverRefusesWrongPayPassword() {
		OrderPayActivity p = pay(order(ZHAO));
		p.findViewById(R.id.cbox).performClick();
		click(p, R.id.order_pay_submit);
		OrderNewActivity n = follow(p, OrderNewActivity.class);
		waitFor(() -> n.findViewById(R.id.lay_pag).getVisibility() == View.VISIBLE);
		type(n, R.id.et_psw, "111111");
		click(n, R.id.btn_newok);
		// A refused password leaves the button enabled with its original label, so the user can
		// try again.
		waitToast("支付密码错误");
		assertTrue(n.findViewById(R.id.btn_newok).isEnabled());
		assertEquals("立即支付", text(n, R.id.btn_newok));
	}

	/** OrderActivity as EnterMainActivity starts it for a signed-in applicant, once the fee has arrived. */
	private static OrderActivity order(String account) {
		// Every account here signs in with the same password. The auth form is kept in user, and
		// the screen counts as ready once a total is shown.
		user = authForm(session(account, "123456"));
		OrderActivity o = open(OrderActivity.class, "type", "3");
		waitFor(() -> text(o, R.id.tv_total).length() > 0);
		return o;
	}

	/** OrderActivity's btn_ok, then the pay screen once its order has arrived. */
	private static OrderPayActivity pay(OrderActivity o) {
		click(o, R.id.btn_ok);
		OrderPayActivity p = follow(o, OrderPayActivity.class);
		// The order number shows once the server has created the order.
		waitFor(() -> text(p, R.id.order_pay_no).length() > 0);
		return p;
	}

	/** Picks the channel row of this name as the screen's list draws it, submits, opens the confirm screen. */
	private static OrderNewActivity channel(OrderPayActivity p, String name) {
		OrderNewActivity n = open(OrderNewActivity.class, submit(p, name));
		waitFor(() -> text(n, R.id.tv_order_no).length() > 0);
		return n;
	}

	/** Picks the channel row of this name as the screen's list draws it and submits; the confirm screen's intent. */
	private static Intent submit(OrderPayActivity p, String name) {
		ListView list = p.findViewById(R.id.lv_cardlist);
		// Rows are matched by their shown name, so the order of the server's channel list does not
		// matter.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (text(row, R.id.tv_name).equals(name)) {
				assertTrue(row.findViewById(R.id.btn_cbox).performClick());
				click(p, R.id.order_pay_submit);
				return started(p, OrderNewActivity.class);
			}
		}
		// fail throws, so the return after it never runs; it is there only for the compiler.
		fail("no channel " + name);
		return null;
	}

	/** Plays the billing stand-in page WebActivity was given: follows its return link, hands the result back (unpaid). */
	private static void web(Activity from, Intent started) {
		// The page is fetched over HTTP from the URL the WebView last loaded, and its first href
		// is taken as the return link. The "&amp;" in the attribute is unescaped before it goes to
		// shouldOverrideUrlLoading, which must take the link and finish WebActivity. Its result
		// then goes back to the screen that started it, which reports the payment as failed.
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		WebActivity w = open(WebActivity.class, started);
		WebView v = w.findViewById(R.id.webview);
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(get(shadowOf(v).getLastLoadedUrl()));
		assertTrue(link.find());
		assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, link.group(1).replace("&amp;", "&")));
		assertTrue(w.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		waitToast("支付失败");
		assertTrue(ShadowToast.showedToast("未支付"));
	}

	/**
	 * Reads the whole body as UTF-8 and turns any failure into an unchecked exception, so callers
	 * need no throws clause.
	 */
	private static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
