// Stand-in backend, wallet area: history, the bound card for withdrawal, withdrawing.
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Wallet {
	static void register(StubServer s) {
		s.on("/account/walletlist", true, r -> {
			List<JSONObject> l = new ArrayList<>();
			for (Object x : r.user.getJSONArray("wallet"))
				l.add((JSONObject) x);
			l.sort(Comparator.comparingLong(x -> -x.getLongValue("time")));
			return ok(page(l, r.i("page"), r.i("limit"), "pageSize", "pageIndex", "list"));
		});

		s.on("/paycenter/getcash", true, r -> ok(obj("cardInfo", card(s, r.user))));

		s.on("/paycenter/cash", true, r -> {
			JSONObject u = r.user;
			card(s, u);
			BigDecimal m = money(r.s("money")), balance = u.getBigDecimal("balance");
			need(m != null, "请输入正确的提现金额");
			need(u.getString("paypwd").equals(r.s("paypwd")), "支付密码错误");
			need(m.compareTo(balance) <= 0, "余额不足");
			u.put("balance", balance.subtract(m));
			u.put("frozen", u.getBigDecimal("frozen").add(m));
			log(u, 2, m, "提现");
			return ok("提现申请已提交", null);
		});
	}

	/** The card withdrawals go to (the user's first bound card); refuses without card or pay password. */
	private static JSONObject card(StubServer s, JSONObject u) {
		JSONArray cards = u.getJSONArray("cards");
		need(!cards.isEmpty(), "请先绑定银行卡");
		need(!u.getString("paypwd").isEmpty(), "请先设置支付密码");
		String no = cards.getJSONObject(0).getString("number");
		JSONObject b = s.bank(no);
		return obj("cardimg", b.get("cardlogo"), "no", no.substring(no.length() - 4), "truename", cards.getJSONObject(0).get("truename"),
				"bankInfo", obj("title", b.get("title")));
	}

	/** Adds a history row: type 1/3 income, 2/4 expense. */
	static void log(JSONObject u, int type, BigDecimal amount, String comment) {
		u.getJSONArray("wallet").add(obj("type", type, "amount", amount, "comment", comment, "time", now()));
	}
}
