// Stand-in backend, payment of the application fee: order, channels, wallet payment (completes), and
// billing stand-ins for UnionPay / web pay / quick-pay card binding, which never report paid.
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class Pay {
	static final String CARD = "uniontokensms";

	static void register(StubServer s) {
		s.on("/apply/authPay", true, r -> {
			JSONObject a = Apply.app(s, r), u = r.user;
			need(a.getIntValue("mertype") > 1, "普通商户无需支付");
			need(a.getIntValue("payauth") != 1, "认证费用已支付");
			need(r.i("num") >= Math.max(1, a.getJSONArray("shops").size()), "不能小于创建店铺数");
			need(r.i("numyears") >= 1, "年数不能小于1");
			JSONObject o = s.find("payorders", "orderid", a.get("orderid"));
			if (o == null) {
				String id = s.nextId();
				s.arr("payorders").add(o = obj("orderid", id, "orderno", "RZ" + id, "userid", u.get("userid"), "paid", false));
				a.put("orderid", id);
			}
			o.put("amount", s.st.getBigDecimal("price").multiply(BigDecimal.valueOf((r.i("num") + 9) / 10 * r.i("numyears"))).setScale(2));
			boolean pwd = !u.getString("paypwd").isEmpty();
			return ok(obj("orderinfo", pick(o, "orderid", "orderno", "amount"), "balance", u.get("balance"), "isSetPasswd", String.valueOf(pwd),
					"iswallectsetpasswd", pwd, "paytypelist", channels(s, u)));
		});

		s.on("/pay/confirmPay", true, r -> {
			JSONObject o = order(s, r, true), ch = s.find("paytypes", "channelalias", r.s("paytype")), card = card(r);
			boolean wall = r.s("wall").equals("1"), walletOnly = r.s("paytype").equals("0");
			need(walletOnly ? wall : ch != null, "不支持的支付方式");
			BigDecimal amount = o.getBigDecimal("amount"), wp = wall ? amount.min(r.user.getBigDecimal("balance")) : BigDecimal.ZERO;
			need(!walletOnly || wp.compareTo(amount) == 0, "余额不足");
			JSONObject d = obj("orderinfo", obj("orderno", o.get("orderno"), "amount", amount, "channelname", ch == null ? "钱包余额" : ch.get("channelname"),
					"channelLogo", ch == null ? "" : ch.get("logo"), "wallPayAmount", wp, "linePayAmount", amount.subtract(wp)),
					"paytype", walletOnly ? "" : r.s("paytype"), "wall", String.valueOf(wall));
			if (card != null)
				d.put("cardinfo", obj("cardno", last4(card)));
			return ok(d);
		});

		s.on("/pay/sendbankcode", true, r -> {
			order(s, r, true);
			need(card(r) != null, "请先绑定银行卡");
			if (r.s("wall").equals("1"))
				paypwd(r);
			s.sendSms(r.user.getString("mobile"));
			return ok("验证码已发送", null);
		});

		s.on("/pay/subpay", true, r -> {
			JSONObject o = order(s, r, true), u = r.user;
			String pt = r.s("paytype");
			if (r.s("wall").equals("1"))
				paypwd(r);
			if (pt.equals("0")) {
				BigDecimal amount = o.getBigDecimal("amount"), balance = u.getBigDecimal("balance");
				need(r.s("wall").equals("1"), "不支持的支付方式");
				need(balance.compareTo(amount) >= 0, "余额不足");
				u.put("balance", balance.subtract(amount));
				Wallet.log(u, 2, amount, "商户认证费用");
				o.put("paid", true);
				Apply.app(s, r).put("payauth", 1);
				return ok("支付成功", obj("status", 2));
			}
			need(s.find("paytypes", "channelalias", pt) != null, "不支持的支付方式");
			if (pt.equals("unionapp"))
				return ok(obj("status", 3, "payurl", obj("tn", o.getString("orderno") + now())));
			if (!pt.equals(CARD))
				return ok(obj("status", 3, "payurl", s.base() + "/pay/webpay?orderid=" + o.get("orderid")));
			if (card(r) == null)
				return ok("请先绑定银行卡", obj("status", 4));
			s.useSms(u.getString("mobile"), r.s("smscode"));
			return ok("支付处理中", obj("status", 1));
		});

		s.on("/pay/timecheck", true, r -> ok(order(s, r, false).getBooleanValue("paid") ? obj("status", 1, "info", "支付成功") : obj("status", 3, "info", "支付未完成")));

		s.on("/pay/getcardtype", true, r -> {
			JSONObject b = s.bank(r.s("accNo"));
			need(b != null && r.s("accNo").length() >= 6, "暂不支持该银行卡");
			return ok(obj("cardInfo", pick(b, "cardlogo", "title")));
		});

		s.on("/pay/checkcard", true, r -> {
			need(r.s("param").matches("\\d{14,19}"), "银行卡号不正确");
			int status = 1;
			for (Object c : r.user.getJSONArray("cards"))
				if (((JSONObject) c).getString("number").equals(r.s("param")))
					status = 0;
			return ok(obj("status", status));
		});

		s.on("/pay/webpay", false, r -> html("网银支付", "<p>订单号：" + r.s("orderid").replaceAll("\\W", "") + "</p>" + back(s)));
		s.on("/pay/toBindUnionpayFastCard", false, r -> html("绑定快捷支付银行卡", "<p>卡号：" + r.s("cardNumber").replaceAll("\\D", "") + "</p>" + back(s)));
		s.on("/pay/result", false, r -> html("支付结果", "<p>" + r.s("msg").replaceAll("[<>&\"]", "") + "</p>"));
	}

	/** The only way out of the stand-in pages: back to the app, unpaid. */
	private static String back(StubServer s) {
		return "<p>支付服务暂不可用。</p><a href=\"" + s.base() + "/pay/result?ret=false&msg=" + URLEncoder.encode("未支付", StandardCharsets.UTF_8) + "\">返回商户</a>";
	}

	/** Channels; the quick-pay channel once per bound card and once without a card (leads to binding). */
	private static JSONArray channels(StubServer s, JSONObject u) {
		JSONArray l = new JSONArray();
		for (Object x : s.arr("paytypes")) {
			JSONObject c = (JSONObject) x;
			if (c.getString("channelalias").equals(CARD))
				for (Object k : u.getJSONArray("cards")) {
					JSONObject b = s.bank(((JSONObject) k).getString("number"));
					l.add(obj("channelname", b.getString("title") + c.getString("channelname"), "channelalias", CARD, "cardid", ((JSONObject) k).get("cardid"),
							"cardno", last4((JSONObject) k), "logo", b.get("cardlogo")));
				}
			l.add(pick(c, "channelname", "channelalias", "logo").fluentPut("cardid", "").fluentPut("cardno", ""));
		}
		return l;
	}

	/** The user's application-fee order named by orderid (open: still unpaid). */
	private static JSONObject order(StubServer s, Req r, boolean open) {
		JSONObject o = s.find("payorders", "orderid", r.s("orderid"));
		need(o != null && o.getString("userid").equals(r.user.getString("userid")), "订单不存在");
		need(!open || !o.getBooleanValue("paid"), "订单已支付");
		return o;
	}

	/** The user's bound card named by cardid, or null. */
	private static JSONObject card(Req r) {
		for (Object c : r.user.getJSONArray("cards"))
			if (((JSONObject) c).getString("cardid").equals(r.s("cardid")))
				return (JSONObject) c;
		return null;
	}

	private static String last4(JSONObject card) {
		String n = card.getString("number");
		return n.substring(n.length() - 4);
	}

	private static void paypwd(Req r) {
		need(!r.user.getString("paypwd").isEmpty(), "请先设置支付密码");
		need(r.user.getString("paypwd").equals(r.s("paypwd")), "支付密码错误");
	}
}
