// Stand-in backend, ticket area: verify a coupon code, consume it (setUsed), the verification and
// POS card-payment records.
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

final class Tickets {
	static void register(StubServer s) {
		s.on("/ticket/ticketverify", true, r -> {
			JSONObject t = s.find("tickets", "sn", r.s("sn"));
			need(t != null, "券号不存在");
			need(t.getString("passwd").equals(r.s("passwd")), "券号或密码错误");
			need(t.getString("mid").equals(r.user.getString("mid")), "该券不属于本商户");
			List<JSONObject> shops = shops(s, t, r.s("shopid"));
			need(!shops.isEmpty() && (r.s("shopid").isEmpty() || shops.get(0).getString("shopid").equals(r.s("shopid"))), "该券不能在本门店使用");
			long end = t.getLongValue("endtime");
			need(end == 0 || end > now() || t.getIntValue("status") > 2, "该券已过期");
			s.verified.put(r.user.getString("userid"), t.getString("sn"));
			JSONObject o = s.find("orders", "orderid", t.get("orderid"));
			List<JSONObject> shoplist = new ArrayList<>();
			for (JSONObject sh : shops)
				shoplist.add(pick(sh, "shopid", "subject"));
			return ok(obj("ticketInfo", pick(t, "status", "type", "comment", "sn", "mobile", "paytime", "endtime").fluentPut("orderno", o.get("orderno")),
					"shoplist", shoplist, "productInfos", Orders.items(o)));
		});

		// No password here: only the ticket this user verified last can be consumed.
		s.on("/ticket/setUsed", true, r -> {
			String uid = r.user.getString("userid"), sn = r.s("sn");
			need(sn.equals(s.verified.get(uid)), "请先验证券码");
			JSONObject t = s.find("tickets", "sn", sn), sh = null;
			need(t.getIntValue("status") <= 2, "该券当前不可核销");
			for (JSONObject x : shops(s, t, ""))
				if (x.getString("shopid").equals(r.s("shopid")))
					sh = x;
			need(sh != null, "该券不能在所选门店使用");
			s.verified.remove(uid);
			if (t.getIntValue("type") == 8) {
				int left = t.getIntValue("comment") - 1;
				t.put("comment", String.valueOf(left));
				t.put("status", left > 0 ? 2 : 4);
			} else
				t.put("status", 4);
			s.arr("marketlog").add(obj("orderid", t.get("orderid"), "mid", t.get("mid"), "shopid", sh.get("shopid"), "type", t.get("type"),
					"sn", sn, "settledprice", t.get("settledprice"), "time", now()));
			boolean done = true;
			for (JSONObject x : s.all("tickets", "orderid", t.get("orderid")))
				done &= x.getIntValue("status") >= 4;
			if (done)
				s.find("orders", "orderid", t.get("orderid")).put("tstatus", 2);
			return ok("核销成功", null);
		});

		s.on("/marketlog/verifyticket", true, r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : records(s, r, "marketlog", "sn", r.s("sn"), "time")) {
				JSONObject sh = s.find("shops", "shopid", x.get("shopid"));
				l.add(pick(x, "orderid", "type", "sn", "settledprice", "time").fluentPut("shopname", sh == null ? "" : sh.get("subject")));
			}
			return ok(page(l, r.i("page"), r.i("limit"), "limit", "page", "list"));
		});

		s.on("/marketlog/posconsume", true, r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : records(s, r, "poslog", "transnum", r.s("poslog"), "transtime"))
				l.add(pick(x, "subject", "transnum", "totalamount", "transtime"));
			return ok(page(l, r.i("page"), r.i("limit"), "limit", "page", "list"));
		});
	}

	/** The merchant's operating shops where ticket t may be used; shopid (if given and allowed) first. */
	private static List<JSONObject> shops(StubServer s, JSONObject t, String shopid) {
		List<JSONObject> l = new ArrayList<>();
		for (Object id : t.getJSONArray("shops")) {
			JSONObject sh = s.find("shops", "shopid", id);
			if (sh != null && sh.getString("mid").equals(t.getString("mid")) && sh.getIntValue("status") == 2)
				l.add(id.equals(shopid) ? 0 : l.size(), sh);
		}
		return l;
	}

	/** The user's merchant rows of a log, filtered by text, shops ("12, 15") and y/m/d dates, newest first. */
	private static List<JSONObject> records(StubServer s, Req r, String log, String textKey, String text, String timeKey) {
		Set<String> shopids = ids(r.s("shopid"));
		long from = date(r.s("starttime")), to = date(r.s("endtime"));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject x : s.all(log, "mid", r.user.getString("mid"))) {
			long t = x.getLongValue(timeKey);
			if (x.getString(textKey).contains(text) && (shopids.isEmpty() || shopids.contains(x.getString("shopid")))
					&& (from < 0 || t >= from) && (to < 0 || t < to + 86400))
				l.add(x);
		}
		l.sort(Comparator.comparingLong(x -> -x.getLongValue(timeKey)));
		return l;
	}
}
