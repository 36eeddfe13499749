/*
 * Exercises the account screens under Robolectric against the test server. Each test opens a
 * screen, types and clicks, then waits for a toast, a saved preference or the next started screen.
 * follow opens that screen with the intent it was started with, so its extras arrive as in the
 * app. Tests that need a signed-in user call session first. Several end by signing in with their
 * own request, whose code 100 proves the server stored the new password.
 */
package com.gartelor.qilongshopbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gartelor.qilongshopbg.activity.EnterActivity;
import com.gartelor.qilongshopbg.activity.EnterMainActivity;
import com.gartelor.qilongshopbg.activity.ForgetpawActivity;
import com.gartelor.qilongshopbg.activity.LoginActivity;
import com.gartelor.qilongshopbg.activity.MainActivity;
import com.gartelor.qilongshopbg.activity.RegisterActivity;
import com.gartelor.qilongshopbg.activity.SettingActivity;
import com.gartelor.qilongshopbg.activity.SplashActivity;
import com.gartelor.qilongshopbg.activity.UserInfoActivity;
import com.gartelor.qilongshopbg.activity.XiugaipawActivity;
import com.gartelor.qilongshopbg.activity.XiugaipaypawActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2-J11: log in, register, passwords, settings, the main tab screen and the My tab. */
public class AccountTest extends AppTestBase {

	/**
	 * Throws a NullPointerException if the id is not in the screen's layout.
	 */
	private static boolean enabled(Activity a, int id) {
		return a.findViewById(id).isEnabled();
	}

	/** The class name of the next screen the activity starts. */
	private static String next(Activity from) {
		// Blocks until the activity starts something, so a screen that never navigates fails on
		// the 20-second timeout.
		return started(from).getComponent().getClassName();
	}

	/**
	 * Both fields are filled before the click; click also asserts that the button has a click
	 * listener.
	 */
	private static void login(LoginActivity login, String account, String password) {
		type(login, R.id.login_account, account);
		type(login, R.id.login_passwd, password);
		click(login, R.id.btn_login);
	}

	/**
	 * The current text colour, used to tell the selected tab from the others.
	 */
	private static int color(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void loginChecksFieldsAndRoutesByUstatus() {
		LoginActivity login = open(LoginActivity.class);
		// The button stays disabled until both fields have text; a five-character password already
		// enables it.
		assertFalse(enabled(login, R.id.btn_login));
		type(login, R.id.login_account, "13800000001");
		assertFalse(enabled(login, R.id.btn_login));
		// The clear icon appears once the account field has text.
		assertEquals(View.VISIBLE, login.findViewById(R.id.iv_del).getVisibility());
		type(login, R.id.login_passwd, "12345");
		assertTrue(enabled(login, R.id.btn_login));
		// Emptying the account disables the button again.
		type(login, R.id.login_account, "");
		assertFalse(enabled(login, R.id.btn_login));

		// A wrong password is reported and the screen stays open for another try.
		login(login, "13800000001", "654321");
		waitToast("密码错误");
		assertFalse(login.isFinishing());
		login(login, "13899999999", "123456");
		waitToast("账号不存在");

		// By the time MainActivity opens, ustatus is saved; isauth arrives later, so the test
		// waits for it.
		login(login, "13800000001", "123456");
		waitToast("登录成功！");
		MainActivity main = follow(login, MainActivity.class);
		assertEquals("1", prefs().getString("ustatus", ""));
		waitFor(() -> "2".equals(prefs().getString("isauth", "")));
		main.finish();

		// Login routes for accounts 2 to 5. Each new login screen must show the previous account
		// prefilled.
		String[][] routes = { { "13800000002", MainActivity.class.getName() }, { "13800000003", EnterActivity.class.getName() },
				{ "13800000004", EnterMainActivity.class.getName() }, { "13800000005", EnterMainActivity.class.getName() } };
		String last = "13800000001";
		for (String[] route : routes) {
			login = open(LoginActivity.class);
			assertEquals(last, ((EditText) login.findViewById(R.id.login_account)).getText().toString());
			login(login, route[0], "123456");
			// The account is the assertion message, so a failure names the route.
			assertEquals(route[0], route[1], next(login));
			last = route[0];
		}
	}

	/**
	 * Once an account is saved, SplashActivity goes straight to MainActivity without a login
	 * screen.
	 */
	@Test
	public void restartWithSavedAccountSkipsLogin() {
		LoginActivity login = open(LoginActivity.class);
		login(login, "13800000001", "123456");
		assertEquals(MainActivity.class.getName(), next(login));
		follow(open(SplashActivity.class), MainActivity.class);
	}

	@Test
	public void registerWithSmsCode() {
		RegisterActivity reg = follow(clickedLogin(R.id.login_register), RegisterActivity.class);
		// The send-code button needs an 11-digit number; 1390000999 has ten digits and keeps it
		// disabled.
		assertFalse(enabled(reg, R.id.register_auth_resend));
		type(reg, R.id.register_mobile, "1390000999");
		assertFalse(enabled(reg, R.id.register_auth_resend));
		type(reg, R.id.register_mobile, "13800000001");
		assertTrue(enabled(reg, R.id.register_auth_resend));
		click(reg, R.id.register_auth_resend);
		// An already registered number is refused before any code is sent.
		waitToast("该手机号已注册");

		type(reg, R.id.register_mobile, "13900009999");
		type(reg, R.id.register_auth_code, "123");
		type(reg, R.id.register_passwd, "123456");
		type(reg, R.id.register_passwd2, "123456");
		// A three-digit code keeps submit disabled even with matching passwords.
		assertFalse(enabled(reg, R.id.register_submit));
		assertFalse(enabled(reg, R.id.cb_checkbox));
		type(reg, R.id.register_auth_code, "0000");
		type(reg, R.id.register_passwd2, "12345");
		// With a four-digit code, a five-character confirmation still keeps it disabled.
		assertFalse(enabled(reg, R.id.register_submit));
		// 654321 enables submit even though it differs from 123456; the mismatch is reported only
		// on submit.
		type(reg, R.id.register_passwd2, "654321");
		assertTrue(enabled(reg, R.id.register_submit));
		// Unticking the agreement disables submit, and retyping a field does not re-enable it;
		// ticking it again does.
		click(reg, R.id.cb_checkbox);
		assertFalse(enabled(reg, R.id.register_submit));
		type(reg, R.id.register_passwd2, "654321");
		assertFalse(enabled(reg, R.id.register_submit));
		click(reg, R.id.cb_checkbox);
		assertTrue(enabled(reg, R.id.register_submit));

		click(reg, R.id.register_auth_resend);
		waitToast("验证码已发送");
		// The code the server issued for this number, read back for the later correct attempt.
		String code = server.smsCode("13900009999");
		// The confirmation is still 654321, so the mismatch is reported before the code is
		// checked.
		click(reg, R.id.register_submit);
		waitToast("两次输入的密码不一致");
		type(reg, R.id.register_passwd2, "123456");
		click(reg, R.id.register_submit);
		// 0000 is not the issued code.
		waitToast("验证码错误");
		assertEquals("立即注册", ((Button) reg.findViewById(R.id.register_submit)).getText().toString());
		type(reg, R.id.register_auth_code, code);
		click(reg, R.id.register_submit);
		waitToast("注册成功");
		EnterActivity enter = follow(reg, EnterActivity.class);
		assertEquals("欢迎13900009999", ((TextView) enter.findViewById(R.id.tv_username)).getText().toString());
		// A new account has ustatus 0 and is sent to EnterActivity.
		assertEquals("0", prefs().getString("ustatus", ""));
		// A direct login with the double-MD5 password proves the account was stored with 123456.
		assertEquals(100, call("/passport/login", "account=13900009999&passwd=" + md5md5("123456")).getIntValue("code"));
	}

	private static LoginActivity clickedLogin(int id) {
		LoginActivity login = open(LoginActivity.class);
		click(login, id);
		return login;
	}

	@Test
	public void resetForgottenPassword() {
		ForgetpawActivity forget = follow(clickedLogin(R.id.login_forget_passwd), ForgetpawActivity.class);
		// Send-code stays disabled while the mobile field is empty.
		assertFalse(enabled(forget, R.id.forgetpaw_resend));
		type(forget, R.id.forgetpaw_mobile, "13900009999");
		click(forget, R.id.forgetpaw_resend);
		// Reset needs a registered number, the reverse of registration.
		waitToast("该手机号未注册");
		type(forget, R.id.forgetpaw_mobile, "13800000002");
		click(forget, R.id.forgetpaw_resend);
		waitToast("验证码已发送");
		type(forget, R.id.forgetpwa_auth_code, "0000");
		type(forget, R.id.et_paw, "abcdef");
		type(forget, R.id.et_paw2, "abcde");
		// A five-character confirmation keeps the reset button disabled.
		assertFalse(enabled(forget, R.id.btn_send));
		type(forget, R.id.et_paw2, "abcdef");
		click(forget, R.id.btn_send);
		waitToast("验证码错误");
		// A wrong code is reported, and the button label changes to show the failure.
		assertEquals("验证失败", ((Button) forget.findViewById(R.id.btn_send)).getText().toString());
		type(forget, R.id.forgetpwa_auth_code, server.smsCode("13800000002"));
		click(forget, R.id.btn_send);
		waitToast("密码已重置，请重新登录");
		// Success finishes the screen with result code 1, and the new password then logs in.
		assertTrue(forget.isFinishing());
		assertEquals(1, shadowOf(forget).getResultCode());
		assertEquals(100, call("/passport/login", "account=13800000002&passwd=" + md5md5("abcdef")).getIntValue("code"));
	}

	/**
	 * ispay tells the screen whether a pay password is set: 0 offers to set one, 1 to change it.
	 */
	private SettingActivity setting(String ispay) {
		return open(SettingActivity.class, "ispay", ispay);
	}

	@Test
	public void changeLoginPassword() {
		session("13800000001", "123456");
		SettingActivity setting = setting("1");
		click(setting, R.id.lay_paw);
		XiugaipawActivity paw = follow(setting, XiugaipawActivity.class);
		// 111111 is a wrong old password, and abcde is one character short, which keeps the button
		// disabled.
		type(paw, R.id.et_oldpaw, "111111");
		type(paw, R.id.et_paw, "abcdef");
		type(paw, R.id.et_paw2, "abcde");
		assertFalse(enabled(paw, R.id.btn_ok));
		type(paw, R.id.et_paw2, "abcdeg");
		// The wrong old password is reported even while the new passwords differ.
		click(paw, R.id.btn_ok);
		waitToast("原密码错误");
		type(paw, R.id.et_oldpaw, "123456");
		click(paw, R.id.btn_ok);
		waitToast("两次输入的密码不一致");
		type(paw, R.id.et_paw2, "abcdef");
		click(paw, R.id.btn_ok);
		waitToast("修改成功，请重新登录");
		// A changed password signs the user out: LoginActivity opens and the token is cleared. The
		// x default tells an empty value from an absent key.
		follow(paw, LoginActivity.class);
		assertEquals("", prefs().getString("user_token", "x"));
		assertEquals(100, call("/passport/login", "account=13800000001&passwd=" + md5md5("abcdef")).getIntValue("code"));
	}

	@Test
	public void setThenChangePayPassword() {
		// Account 3 with ispay 0 gets the set flow, which hides the old-password row.
		session("13800000003", "123456");
		SettingActivity setting = setting("0");
		assertEquals("设置支付密码", ((TextView) setting.findViewById(R.id.tv_msg)).getText().toString());
		click(setting, R.id.lay_pay);
		XiugaipaypawActivity pay = follow(setting, XiugaipaypawActivity.class);
		assertEquals(View.GONE, pay.findViewById(R.id.lay_oldpaw).getVisibility());
		type(pay, R.id.et_paw, "112233");
		type(pay, R.id.et_paw2, "11223");
		assertFalse(enabled(pay, R.id.btn_ok));
		type(pay, R.id.et_paw2, "112234");
		click(pay, R.id.btn_ok);
		waitToast("两次输入的密码不一致");
		type(pay, R.id.et_paw2, "112233");
		click(pay, R.id.btn_ok);
		waitToast("支付密码设置成功");
		assertTrue(pay.isFinishing());

		setting = setting("1");
		assertEquals("修改支付密码", ((TextView) setting.findViewById(R.id.tv_msg)).getText().toString());
		click(setting, R.id.lay_pay);
		pay = follow(setting, XiugaipaypawActivity.class);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.lay_oldpaw).getVisibility());
		type(pay, R.id.et_paw, "445566");
		type(pay, R.id.et_paw2, "445566");
		// In the change flow the button also needs the old password.
		assertFalse(enabled(pay, R.id.btn_ok));
		type(pay, R.id.et_oldpaw, "000000");
		click(pay, R.id.btn_ok);
		// 000000 is not the pay password set above.
		waitToast("原支付密码错误");
		type(pay, R.id.et_oldpaw, "112233");
		click(pay, R.id.btn_ok);
		waitToast("支付密码修改成功");
		assertTrue(pay.isFinishing());
	}

	@Test
	public void checkForUpdateFromSetting() {
		session("13800000001", "123456");
		SettingActivity setting = setting("1");
		click(setting, R.id.lay_version);
		waitToast("已是最新版本");
		// After setVersion, the same tap opens the update dialog instead of the up-to-date toast.
		server.setVersion(2, false);
		click(setting, R.id.lay_version);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		// Confirming opens a second dialog, told apart from the first by identity.
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog mobile = ShadowDialog.getLatestDialog();
		assertEquals("温馨提示！", ((TextView) mobile.findViewById(R.id.dialog_title)).getText().toString());
		mobile.findViewById(R.id.ok).performClick();
		waitToast("已在后台下载，请稍后!");
		Intent[] installer = new Intent[1];
		// The test waits for an activity started with the APK MIME type; settings stays open.
		waitFor(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertFalse(setting.isFinishing());
	}

	@Test
	public void logoutReturnsToLoginAndForgetsThePassword() {
		LoginActivity login = open(LoginActivity.class);
		// Signs in through the screen so that logout has the app's own saved login to clear.
		login(login, "13800000001", "123456");
		assertEquals(MainActivity.class.getName(), next(login));
		SettingActivity setting = setting("1");
		click(setting, R.id.btn_exit);
		waitToast("您已退出登录");
		assertEquals(LoginActivity.class.getName(), next(setting));
		// Logout clears the saved password and user id, so the splash screen then opens
		// LoginActivity.
		assertEquals("", prefs().getString("user_passwd", "x"));
		assertEquals("", prefs().getString("userid", "x"));
		follow(open(SplashActivity.class), LoginActivity.class);
	}

	@Test
	public void mainTabsFollowTapsAndSwipesAndBackTwiceLeaves() {
		session("13800000002", "123456");
		MainActivity main = open(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);
		// Red marks the selected tab label, gray7 the rest.
		int red = main.getResources().getColor(R.color.red), gray = main.getResources().getColor(R.color.gray7);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(red, color(main, R.id.tv_home));
		click(main, R.id.lay_my);
		// The My tab is page 2 of the pager.
		assertEquals(2, pager.getCurrentItem());
		// The page's fragment view may not exist yet, so the test waits for it.
		waitFor(() -> myView(main) != null);
		assertEquals(View.GONE, myView(main).findViewById(R.id.lay_pag).getVisibility());
		assertEquals(red, color(main, R.id.tv_my));
		assertEquals(gray, color(main, R.id.tv_home));
		// A swipe, done through setCurrentItem, recolours the labels as a tap does.
		pager.setCurrentItem(1);
		assertEquals(red, color(main, R.id.tv_ls));
		assertEquals(gray, color(main, R.id.tv_my));
		click(main, R.id.lay_home);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(red, color(main, R.id.tv_home));
		assertEquals(gray, color(main, R.id.tv_ls));

		// The first back press only warns; the second finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void myTabAvatarBeforeAnyLoadOpensNothing() {
		MainActivity main = open(MainActivity.class); // no session: the My tab's load fails
		click(main, R.id.lay_my);
		waitFor(() -> myView(main) != null);
		waitToast("登录失效，请重新登录");
		// Tapping the avatar with no profile loaded must not crash or finish the activity.
		myView(main).findViewById(R.id.mycenter_icon).performClick();
		assertFalse(main.isFinishing());
	}

	private static View myView(MainActivity main) {
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>;
		// position 2 is the My page.
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_content + ":2");
		return f == null ? null : f.getView();
	}

	@Test
	public void myTabShowsAccountProfileAndSupport() {
		session("13800000001", "123456");
		// The controller is kept so the activity can be paused and resumed at the end.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.lay_my);
		View[] my = new View[1];
		// The money text fills in only after the account data arrives, so waiting on it waits for
		// the load.
		waitFor(() -> (my[0] = myView(main)) != null && ((TextView) my[0].findViewById(R.id.tv_money)).getText().length() > 0);
		assertEquals("500.00元", ((TextView) my[0].findViewById(R.id.tv_money)).getText().toString());
		assertEquals("13800000001", ((TextView) my[0].findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, my[0].findViewById(R.id.iv_vip).getVisibility());

		my[0].findViewById(R.id.lay_tell).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		// The support row opens the dialer rather than placing a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		my[0].findViewById(R.id.lay_setting).performClick();
		Intent setting = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
		// Settings receives ispay 1 for this account.
		assertEquals("1", setting.getStringExtra("ispay"));

		my[0].findViewById(R.id.mycenter_icon).performClick();
		UserInfoActivity info = follow(main, UserInfoActivity.class);
		assertEquals("老王", ((EditText) info.findViewById(R.id.et_username)).getText().toString());
		assertEquals("王大明", ((EditText) info.findViewById(R.id.et_name)).getText().toString());
		assertEquals("10001", ((EditText) info.findViewById(R.id.et_qq)).getText().toString());
		assertTrue(((RadioButton) info.findViewById(R.id.rb_mam)).isChecked());
		// The real-name field is disabled.
		assertFalse(info.findViewById(R.id.et_name).isEnabled());

		// A fresh login from the test makes the screen's token stale. On resume the app reports
		// 登录失效 and returns to LoginActivity.
		call("/passport/login", "account=13800000001&passwd=" + md5md5("123456"));
		controller.pause().resume();
		waitToast("登录失效，请重新登录");
		assertEquals(LoginActivity.class.getName(), next(main));
	}
}
