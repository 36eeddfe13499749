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
			for (JSONObject o : s.all("orders", "mid", r.user.getString("mid")))
				if ((r.i("type") == 0 || o.getIntValue("type") == r.i("type")) && (r.i("tstatus") == 0 || o.getIntValue("tstatus") == r.i("tstatus"))
						&& (r.i("shopid") == 0 || o.getString("shopid").equals(r.s("shopid"))) && matches(o, r.s("keyword")))
					l.add(pick(o, "orderid", "orderno", "amount", "time", "tstatus").fluentPut("detail", items(o))
							.fluentPut("distributioninfo", o.containsKey("distribution") ? o.get("distribution") : ""));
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
