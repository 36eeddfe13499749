// Stand-in backend, order area: the merchant's group-buy (type 3) and point (type 4) orders, one order.
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Orders {
	static void register(StubServer s) {
		s.on("/marketlog/orderlist", true, r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : s.all("orders", "mid", r.user.getString("mid"))) {
				int ts = tstatus(s, o);
				if ((r.i("type") == 0 || o.getIntValue("type") == r.i("type")) && (r.i("tstatus") == 0 || ts == r.i("tstatus"))
						&& (r.i("shopid") == 0 || o.getString("shopid").equals(r.s("shopid"))) && matches(o, r.s("keyword")))
					l.add(pick(o, "orderid", "orderno", "amount", "time").fluentPut("tstatus", ts).fluentPut("detail", items(o))
							.fluentPut("distributioninfo", o.containsKey("distribution") ? o.get("distribution") : ""));
			}
			l.sort(Comparator.comparingLong(x -> -x.getLongValue("time")));
			return ok(page(l, r.i("page"), r.i("limit"), "limit", "page", "list"));
		});

		s.on("/marketlog/orderinfo", true, r -> {
			JSONObject o = s.find("orders", "orderid", r.s("orderid"));
			need(o != null && o.getString("mid").equals(r.user.getString("mid")), "订单不存在");
			int sum = 0;
			for (Object d : o.getJSONArray("detail"))
				sum += ((JSONObject) d).getIntValue("num");
			JSONArray tickets = new JSONArray();
			for (JSONObject t : s.all("tickets", "orderid", o.get("orderid")))
				tickets.add(pick(t, "sn", "status", "type"));
			return ok(obj("orderinfo", pick(o, "orderno", "mobile", "time", "paytime", "totalamount", "amount", "distribution").fluentPut("sum", sum),
					"ticket", tickets, "orderdetail", items(o)));
		});
	}

	static String buy(StubServer s, String shopid, int type, String subject, double price) {
		String id = s.nextId();
		s.arr("orders").add(obj("orderid", Integer.valueOf(id), "mid", s.find("shops", "shopid", shopid).get("mid"), "shopid", shopid, "type", type,
				"orderno", (type == 3 ? "T" : "D") + id, "mobile", "13900009999", "time", now(), "paytime", now(), "totalamount", price, "amount", price,
				"tstatus", 1, "detail", new JSONArray().fluentAdd(obj("pic", "/files/goods.png", "subject", subject, "price", price, "num", 1))));
		return id;
	}

	/** 2 (used) once every ticket of the order is used, refunded or destroyed (status >= 4, as setUsed leaves them); without tickets, its own. */
	static int tstatus(StubServer s, JSONObject o) {
		List<JSONObject> tickets = s.all("tickets", "orderid", o.get("orderid"));
		for (JSONObject t : tickets)
			if (t.getIntValue("status") < 4)
				return 1;
		return tickets.isEmpty() ? o.getIntValue("tstatus") : 2;
	}

	/** The order's items, each with its orderid. */
	static JSONArray items(JSONObject o) {
		JSONArray l = new JSONArray();
		for (Object d : o.getJSONArray("detail"))
			l.add(((JSONObject) d).clone().fluentPut("orderid", o.get("orderid")));
		return l;
	}

	private static boolean matches(JSONObject o, String k) {
		boolean hit = o.getString("orderno").contains(k) || o.getString("mobile").contains(k);
		for (Object d : o.getJSONArray("detail"))
			hit |= ((JSONObject) d).getString("subject").contains(k);
		return hit;
	}
}
