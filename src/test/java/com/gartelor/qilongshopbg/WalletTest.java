/*
 * Tests the wallet screen against the server replacement. It covers balances, the history list
 * loading a second page, withdrawing through the pay-password dialog, and the refusals and gates
 * before a withdrawal. wallet() builds the screen and returns its controller, so withdraw can
 * pause and resume it to see new balances. pay() and submit() drive the withdrawal form and
 * dialog. submit presses ok through tap(), a touch sequence, so a disabled button ignores it.
 */
package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.activity.TiXianActivity;
import com.gartelor.qilongshopbg.activity.UserWallectActivity;
import com.gartelor.qilongshopbg.activity.UserWallectListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet (J28-J30): balances, the paged history and withdrawing, from the wallet screen FragmentMy opens. */
public class WalletTest extends AppTestBase {
	/**
	 * Builds the wallet with an explicit intent and runs it to resumed, returning the controller
	 * for later lifecycle steps.
	 */
	private static ActivityController<UserWallectActivity> wallet() {
		return Robolectric.buildActivity(UserWallectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserWallectActivity.class)).setup();
	}

	/**
	 * Dialog views live in its window's decor view, so text lookups go through that.
	 */
	private static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	/** Types the amount and presses btn_ok: the pay dialog opens, labelled with the amount. */
	private static Dialog pay(TiXianActivity t, String money) {
		type(t, R.id.et_money, money);
		click(t, R.id.btn_ok);
		// The latest dialog must be the pay dialog just opened; the label check below confirms it
		// carries the typed amount.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("提现金额：" + money + "元", text(d, R.id.tv_num));
		return d;
	}

	private static void submit(Dialog d, String paypwd) {
		((TextView) d.findViewById(R.id.et_pay)).setText(paypwd);
		tap(d.findViewById(R.id.ok));
	}

	/** A finger's tap: unlike performClick, a disabled view ignores it. */
	private static void tap(View v) {
		// Both events use t as down time and event time, at point (1,1) inside the view.
		long t = SystemClock.uptimeMillis();
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 1, 1, 0)));
		// A View posts its click on ACTION_UP rather than running it at once, so idling the main
		// looper is what runs the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void balances() {
		session("13800000001", "123456");
		UserWallectActivity w = wallet().get();
		waitFor(() -> text(w, R.id.balance).equals("500.00元"));
		assertEquals("20.00元", text(w, R.id.tv_zengsong));
		assertEquals("0.00元", text(w, R.id.tv_dongjie));
	}

	@Test
	public void historyIsPaged() {
		JSONObject s = session("13800000001", "123456");
		String auth = authForm(s);
		// Withdrawals of 1 with pay password 654321 fill the history beyond one page.
		for (int i = 0; i < 13; i++) // 3 seeded rows + 13 = 16: one more than a page of 15
			assertEquals(100, call("/paycenter/cash", auth + "&money=1&paypwd=654321").getIntValue("code"));
		UserWallectActivity w = wallet().get();
		click(w, R.id.lay_mingxi);
		UserWallectListActivity l = follow(w, UserWallectListActivity.class);
		ListView list = list(l);
		// Waiting until no layout is pending makes row 0 a laid-out view before it is read.
		waitFor(() -> list.getAdapter().getCount() == 15 && !list.isLayoutRequested());
		View first = row(list, 0);
		assertEquals("-1.00元", text(first, R.id.log_value));
		assertEquals("提现", text(first, R.id.log_txt));

		list.setSelection(14); // scrolled to the end: the list asks for page 2
		waitFor(() -> list.getAdapter().getCount() == 16);
		View last = row(list, 15);
		assertEquals("+300.00元", text(last, R.id.log_value));
		assertEquals("团购券结算", text(last, R.id.log_txt));
		// The row's time comes from a fixed instant formatted in the JVM's default zone, so it
		// matches wherever the test runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1736006400000L)), text(last, R.id.log_time));
	}

	@Test
	public void withdraw() {
		session("13800000001", "123456");
		ActivityController<UserWallectActivity> c = wallet();
		UserWallectActivity w = c.get();
		waitFor(() -> text(w, R.id.balance).equals("500.00元"));
		click(w, R.id.lay_tixian);
		TiXianActivity t = follow(w, TiXianActivity.class);
		waitFor(() -> text(t, R.id.tv_cardname).equals("工商银行"));
		assertEquals("尾号1234  王大明", text(t, R.id.tv_cardno));

		Dialog d = pay(t, "100");
		submit(d, "654321");
		tap(d.findViewById(R.id.ok)); // a quick second tap sends no second withdrawal
		waitToast("提现申请已提交");
		assertTrue(t.isFinishing());

		// Pausing and resuming the wallet is expected to refresh it: 500.00 - 100 gives 400.00
		// available and 100.00 frozen.
		c.pause().resume();
		waitFor(() -> text(w, R.id.balance).equals("400.00元"));
		assertEquals("100.00元", text(w, R.id.tv_dongjie));
		click(w, R.id.lay_mingxi);
		ListView list = list(follow(w, UserWallectListActivity.class));
		// 3 seeded rows plus this withdrawal make 4, with -100.00 first.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("-100.00元", text(row(list, 0), R.id.log_value));
	}

	/** The app refuses an empty amount; the server a wrong password, an amount above the balance, a bad amount. */
	@Test
	public void withdrawRefusals() {
		session("13800000001", "123456");
		UserWallectActivity w = wallet().get();
		click(w, R.id.lay_tixian);
		TiXianActivity t = follow(w, TiXianActivity.class);
		waitFor(() -> text(t, R.id.tv_cardname).equals("工商银行"));

		// With no amount typed, only a toast appears, and no pay dialog (one holding et_pay) is
		// shown.
		click(t, R.id.btn_ok);
		waitToast("请输入提现金额");
		Dialog none = ShadowDialog.getLatestDialog();
		assertTrue(none == null || none.findViewById(R.id.et_pay) == null);

		// 600 is above the 500.00 balance, so once the password is right the server refuses on the
		// amount.
		Dialog d = pay(t, "600");
		submit(d, "111111");
		waitFor(() -> text(d, R.id.tv_tishi).equals("支付密码错误"));
		submit(d, "654321");
		waitFor(() -> text(d, R.id.tv_tishi).equals("余额不足"));
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// performClick returns true only when a click listener ran, so cancel is handled and the
		// dialog closes.
		assertTrue(d.findViewById(R.id.cancel).performClick());
		assertFalse(d.isShowing());

		// A zero amount passes the app's empty check but the server refuses it.
		Dialog d2 = pay(t, "0");
		submit(d2, "654321");
		waitFor(() -> text(d2, R.id.tv_tishi).equals("请输入正确的提现金额"));
		assertFalse(t.isFinishing());
	}

	/** Without a pay password (or a bound card) getcash refuses and the wallet shows it instead of opening the form. */
	@Test
	public void withdrawGate() {
		// Each pair is a phone number to sign in and the message the wallet must show; the first
		// user lacks a pay password, the second a bound card.
		for (String[] u : new String[][] { { "13900000002", "请先设置支付密码" }, { "13800000005", "请先绑定银行卡" } }) {
			session(u[0], "123456");
			UserWallectActivity w = wallet().get();
			click(w, R.id.lay_tixian);
			// Waits on the message text too, since a dialog from an earlier pass may still be the
			// latest one.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& text(ShadowDialog.getLatestDialog(), R.id.dialog_message).equals(u[1]));
			assertEquals("提示", text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
			assertNull(shadowOf(w).getNextStartedActivity());
		}
	}
}
