// Stand-in backend, account area: key, login, SMS code, register, passwords, account index, version
// check (+ the update file and the agreement page).
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

final class Account {
	static void register(StubServer s) {
		s.on("/key/getkey", false, r -> ok(obj("key", s.st.getString("key"))));

		s.on("/passport/login", false, r -> {
			JSONObject u = s.find("users", "account", r.s("account"));
			if (u == null)
				u = s.find("users", "mobile", r.s("account"));
			need(u != null, "账号不存在");
			need(u.getString("passwd").equalsIgnoreCase(r.s("passwd")), "密码错误");
			return ok("登录成功", login(u).fluentPut("info", s.base() + "/page/agreement"));
		});

		s.on("/passport/sendsmscode", false, r -> {
			String m = r.s("mobile");
			need(mobile(m), "手机号格式不正确");
			boolean known = s.find("users", "mobile", m) != null;
			need(r.i("type") != 1 || !known, "该手机号已注册");
			need(r.i("type") != 2 || known, "该手机号未注册");
			s.sendSms(m);
			return ok("验证码已发送", null);
		});

		s.on("/passport/reg", false, r -> {
			String m = r.s("mobile");
			need(mobile(m), "手机号格式不正确");
			need(s.find("users", "mobile", m) == null, "该手机号已注册");
			password(r.s("passwd"), r.s("apasswd"));
			s.useSms(m, r.s("smscode"));
			BigDecimal zero = new BigDecimal("0.00");
			JSONObject u = obj("userid", s.nextId(), "account", m, "mobile", m, "passwd", md5(md5(r.s("passwd"))), "paypwd", "",
					"ustatus", 0, "isauth", 1, "mid", "", "nickname", "", "truename", "", "QQ", "", "gender", "1", "bighead", "/files/head.png",
					"balance", zero, "gift_balance", zero, "frozen", zero, "cards", new JSONArray(), "wallet", new JSONArray());
			s.arr("users").add(u);
			return ok("注册成功", login(u));
		});

		s.on("/passport/findpasswd", false, r -> {
			JSONObject u = s.find("users", "mobile", r.s("mobile"));
			need(u != null, "该手机号未注册");
			password(r.s("newpasswd"), r.s("newpasswdagain"));
			s.useSms(r.s("mobile"), r.s("smscode"));
			u.put("passwd", md5(md5(r.s("newpasswd"))));
			return ok("密码已重置，请重新登录", null);
		});

		s.on("/safe/changePasswd", true, r -> {
			need(r.user.getString("passwd").equalsIgnoreCase(r.s("password")), "原密码错误");
			password(r.s("passwd"), r.s("passwdConfirm"));
			r.user.put("passwd", md5(md5(r.s("passwd"))));
			r.user.remove("token");
			return ok("修改成功", null);
		});

		s.on("/safe/setpaypasswd", true, r -> {
			String old = r.user.getString("paypwd");
			need(old.isEmpty() || old.equals(r.s("oldPasswd")), "原支付密码错误");
			need(r.s("passwd").matches("\\d{6}"), "支付密码须为6位数字");
			need(r.s("passwd").equals(r.s("passwdConfirm")), "两次输入的密码不一致");
			r.user.put("paypwd", r.s("passwd"));
			return ok(old.isEmpty() ? "支付密码设置成功" : "支付密码修改成功", null);
		});

		s.on("/account/index", true, r -> {
			JSONObject u = r.user;
			List<JSONObject> shops = s.shopsOf(r);
			return ok(obj("levelinfo", obj("isauth", u.getIntValue("isauth")),
					"shopinfo", obj("shopid", shops.isEmpty() ? "" : shops.get(0).getString("shopid")),
					"userinfo", pick(u, "account", "bighead", "nickname", "truename", "QQ", "gender").fluentPut("ispay", u.getString("paypwd").isEmpty() ? "0" : "1"),
					"wallectinfo", pick(u, "balance", "gift_balance", "frozen")));
		});

		// Answers without a session too (a fresh install asks before any login); a stale session gets code 2.
		s.on("/version/getinfo", false, r -> {
			if (!r.s("userid").isEmpty() && !s.session(r))
				return reply(2, "登录失效", null);
			JSONObject v = s.st.getJSONObject("version");
			return ok(obj("no", v.get("no"), "versionno", v.get("no"), "code", v.get("code"), "version", v.get("code"),
					"isforceupdate", v.get("isforceupdate"), "instruction", v.get("instruction"), "fileurl", "/version/qilongshopbg.apk?no=" + v.get("no")));
		});

		s.on("/version/qilongshopbg.apk", false, r -> new Raw(200, "application/vnd.android.package-archive",
				("qilongshopbg update " + s.st.getJSONObject("version").get("code") + "\n").getBytes(StandardCharsets.UTF_8)));

		s.on("/page/agreement", false, r -> html("商户入驻协议", "<p>一、商户应保证所提交资料真实有效。</p><p>二、商户应遵守平台规则，诚信经营。</p>"
				+ "<p>三、平台按约定为商户提供券码核销、订单管理等服务。</p>"));
	}

	/** Issues a new user_token (older sessions of the user turn stale). */
	private static JSONObject login(JSONObject u) {
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		return obj("user_token", u.get("token"), "userid", u.get("userid"), "ustatus", u.get("ustatus"), "account", u.get("account"));
	}

	private static void password(String p, String again) {
		need(p.length() >= 6, "密码不能少于6位");
		need(p.equals(again), "两次输入的密码不一致");
	}
}
