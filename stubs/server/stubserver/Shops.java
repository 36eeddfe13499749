// Stand-in backend, shop area: the merchant's shop list, one shop, the merchant centre.
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Shops {
	static void register(StubServer s) {
		s.on("/shop/getshoplist", true, r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject sh : s.shopsOf(r))
				if ((r.i("status") == 0 || sh.getIntValue("status") == r.i("status")) && sh.getString("subject").contains(r.s("key")))
					l.add(pick(sh, "shopid", "subject", "logo", "avgscore", "status", "mid"));
			return ok(page(l, r.i("page"), r.i("pagesize"), "limit", "page", "list"));
		});

		s.on("/shop/shopindex", true, r -> {
			JSONObject sh = s.find("shops", "shopid", r.s("shopid"));
			need(sh != null && sh.getString("mid").equals(r.user.getString("mid")), "门店不存在");
			return ok(obj("shop", sh));
		});

		s.on("/merchant/index", true, r -> {
			JSONObject m = s.find("merchants", "mid", r.user.getString("mid"));
			need(m != null, "您还不是商户");
			return ok(obj("merchant", m, "authinfo", m.get("authinfo")));
		});
	}
}
