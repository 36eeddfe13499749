// Stand-in backend, cooperation area: offers (coupon campaigns), one offer with this merchant's
// application, applying, and image upload (kept in memory, served back under /upload/).
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

final class Coupons {
	static void register(StubServer s) {
		s.on("/coupon/countlist", true, r -> {
			List<JSONObject> l = new ArrayList<>();
			for (Object x : s.arr("coupons")) {
				JSONObject c = (JSONObject) x, j = join(s, c.getString("id"), r);
				l.add(pick(c, "id", "imgurl", "title", "endtime").fluentPut("join", j == null ? "" : obj("status", j.get("status"))));
			}
			return ok(page(l, r.i("page"), r.i("limit"), "limit", "page", "list"));
		});

		s.on("/coupon/info", true, r -> {
			JSONObject c = s.find("coupons", "id", r.s("configid"));
			need(c != null, "合作不存在");
			List<JSONObject> shops = open(s, r);
			JSONObject d = obj("coupdetail", pick(c, "type", "favtype", "title", "content").fluentPut("count", shops.size())
					.fluentPut("shopid", shops.size() == 1 ? shops.get(0).getString("shopid") : ""));
			JSONObject j = join(s, c.getString("id"), r);
			if (j != null)
				d.put("couponjoin", j);
			return ok(d);
		});

		s.on("/coupon/applycoupon", true, r -> {
			JSONObject c = s.find("coupons", "id", r.s("configid"));
			need(c != null, "合作不存在");
			need(!r.user.getString("mid").isEmpty(), "您还不是商户");
			JSONObject j = join(s, c.getString("id"), r);
			need(j == null || j.getIntValue("status") > 2, "已提交申请，请勿重复提交");
			BigDecimal sp = money(r.s("settledprice")), mp = money(r.s("marketprice"));
			need(sp != null, "请填写正确的结算价");
			need(mp != null, "请填写正确的门市价");
			need(sp.compareTo(mp) <= 0, "结算价不能高于门市价");
			need(!r.s("username").isEmpty(), "请填写联系人");
			need(mobile(r.s("usertel")) || r.s("usertel").matches("0\\d{2,3}-?\\d{7,8}"), "请填写正确的联系电话");
			long start = date(r.s("starttime")), end = date(r.s("endtime"));
			need(start > 0 && end > 0, "请选择合作时间");
			need(end >= start, "结束时间不能早于开始时间");
			Set<String> shopids = ids(r.s("shopid"));
			need(!shopids.isEmpty(), "请选择门店");
			for (String id : shopids)
				need(open(s, r).contains(s.find("shops", "shopid", id)), "门店不存在");
			int type = c.getIntValue("type");
			need(type == 1 || !r.s("favtype").isEmpty(), "请选择优惠类型");
			need(type != 2 || !r.s("cycle").isEmpty(), "请选择优惠周期");
			if (j == null)
				s.arr("joins").add(j = obj("configid", c.get("id"), "mid", r.user.get("mid")));
			j.remove("reason");
			j.putAll(obj("status", 1, "addtime", now(), "starttime", start, "endtime", end, "shop", new JSONArray(new ArrayList<>(shopids)),
					"favtype", type == 2 ? new JSONArray(new ArrayList<>(Arrays.asList(r.s("favtype").split("\\s*,\\s*")))) : r.s("favtype")));
			for (String k : new String[] { "settledprice", "marketprice", "username", "usertel", "license", "cardpic", "cardbakpic", "detail", "cycle" })
				j.put(k, r.s(k));
			return ok("申请已提交，请等待审核", null);
		});

		s.on("/upload/imgurl", true, r -> {
			need(!r.files.isEmpty(), "请选择图片");
			String name = s.nextId() + ".jpg";
			s.uploads.put(name, r.files.values().iterator().next());
			return ok("上传成功", obj("oneimgurl", s.base() + "/upload/" + name));
		});
	}

	/** This merchant's application to offer configid, or null. */
	private static JSONObject join(StubServer s, String configid, Req r) {
		for (JSONObject j : s.all("joins", "configid", configid))
			if (j.getString("mid").equals(r.user.getString("mid")))
				return j;
		return null;
	}

	private static List<JSONObject> open(StubServer s, Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject sh : s.shopsOf(r))
			if (sh.getIntValue("status") == 2)
				l.add(sh);
		return l;
	}
}
