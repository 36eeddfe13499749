// Stand-in backend, merchant application area: entry type, basic data, certification, application
// shops, submit, review (operator hook), agreement; categories and regions.
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;

final class Apply {
	static final String[] MERCHANT = { "name", "categoryid", "catids", "contactname", "mobile", "provinceid", "cityid", "areaid", "streetid",
			"detailaddress", "email", "gender" };
	static final String[] AUTH = { "licensetype", "entityname", "entityno", "address", "scope", "certificatetype", "username", "IDcard",
			"license", "cardpic", "cardbackpic" };
	static final String[] SHOP = { "subject", "truename", "tel", "mobile", "gender", "hours", "avgprice", "logo", "districtid", "introduce",
			"provinceid", "cityid", "areaid", "streetid", "detailaddress" };

	static void register(StubServer s) {
		s.on("/apply/checkapply", true, r -> {
			JSONObject a = app(s, r);
			return ok(pick(a, "info", "mertype", "payauth", "status").fluentPut("merchant", a.containsKey("merchant") ? 1 : 0)
					.fluentPut("auth", a.containsKey("auth") ? 1 : 0).fluentPut("shop", a.getJSONArray("shops").size()));
		});

		s.on("/apply/enterway", true, r -> {
			JSONObject a = editable(s, r);
			need(r.s("type").matches("[123]"), "请选择入驻类型");
			need(a.getIntValue("payauth") != 1 || r.i("type") == a.getIntValue("mertype"), "已支付认证费用，不能修改入驻类型");
			a.put("mertype", r.i("type"));
			if (r.user.getIntValue("ustatus") == 0)
				r.user.put("ustatus", 3);
			return ok(null);
		});

		s.on("/category/getcate", true, r -> {
			JSONArray l = new JSONArray();
			for (JSONObject c : s.all("categories", "parent", r.s("catid").isEmpty() ? "0" : r.s("catid")))
				l.add(pick(c, "catid", "name"));
			return ok(l);
		});

		s.on("/apply/merchantinfo", true, r -> {
			JSONObject m = app(s, r).getJSONObject("merchant");
			return ok(m == null ? new JSONObject() : obj("merchant", merchant(s, m)));
		});

		s.on("/apply/saveapplymerchant", true, r -> {
			JSONObject a = editable(s, r);
			need(!r.s("name").isEmpty(), "请填写商户名称");
			need(!r.s("catids").isEmpty(), "请选择行业类别");
			need(!r.s("contactname").isEmpty(), "请填写联系人");
			need(mobile(r.s("mobile")), "请填写正确的手机号");
			need(!r.s("areaid").isEmpty(), "请选择所在区域");
			need(!r.s("detailaddress").isEmpty(), "请填写详细地址");
			need(r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "请填写正确的邮箱");
			a.put("merchant", copy(r, MERCHANT));
			return ok("保存成功", null);
		});

		s.on("/apply/applyauthinfo", true, r -> ok(app(s, r).containsKey("auth") ? app(s, r).get("auth") : new JSONObject()));

		s.on("/apply/saveapplyauth", true, r -> {
			JSONObject a = editable(s, r);
			need(a.containsKey("merchant"), "请先完善基本资料");
			boolean bl = r.s("businesslong").equals("1"), cl = r.s("cardlong").equals("1");
			long be = bl ? -1 : date(r.s("businessEtime")), ce = cl ? -1 : date(r.s("cardEtime"));
			need(r.s("licensetype").matches("[12]"), "请选择执照类型");
			need(!r.s("entityname").isEmpty() && !r.s("entityno").isEmpty(), "请填写执照名称和注册号");
			need(!r.s("address").isEmpty() && !r.s("scope").isEmpty(), "请填写经营地址和经营范围");
			need(bl || be > 0, "请选择营业执照有效期");
			need(r.s("certificatetype").matches("[12]"), "请选择证件持有人类型");
			need(!r.s("username").isEmpty(), "请填写持证人姓名");
			need(r.s("IDcard").matches("\\d{17}[\\dXx]"), "身份证号格式不正确");
			need(cl || ce > 0, "请选择身份证有效期");
			need(!r.s("license").isEmpty() && !r.s("cardpic").isEmpty() && !r.s("cardbackpic").isEmpty(), "请上传执照和身份证照片");
			a.put("auth", copy(r, AUTH).fluentPut("businessEtime", be).fluentPut("businesslong", bl ? "1" : "0")
					.fluentPut("cardEtime", ce).fluentPut("cardlong", cl ? "1" : "0"));
			return ok("保存成功", null);
		});

		s.on("/apply/getapplyshoplist", true, r -> {
			JSONArray l = new JSONArray();
			for (Object sh : app(s, r).getJSONArray("shops"))
				l.add(pick((JSONObject) sh, "shopid", "subject"));
			return ok(obj("total", l.size(), "list", l));
		});

		s.on("/apply/getapplyshop", true, r -> ok(shop(s, shop(app(s, r), r.s("applyshopid")))));

		s.on("/apply/saveapplyshopinfo", true, r -> {
			JSONObject a = editable(s, r);
			need(a.containsKey("merchant"), "请先完善基本资料");
			need(!r.s("subject").isEmpty(), "请填写店铺名称");
			need(!r.s("truename").isEmpty(), "请填写负责人姓名");
			need(mobile(r.s("mobile")), "请填写正确的手机号");
			need(r.s("hours").matches("\\d{1,2}:\\d{2}-\\d{1,2}:\\d{2}"), "请选择营业时间");
			need(!r.s("logo").isEmpty(), "请上传店铺形象图");
			need(!r.s("areaid").isEmpty(), "请选择所在区域");
			need(!r.s("detailaddress").isEmpty(), "请填写详细地址");
			JSONObject sh = r.s("applyshopid").isEmpty() ? null : shop(a, r.s("applyshopid"));
			if (sh == null)
				a.getJSONArray("shops").add(sh = obj("shopid", s.nextId()));
			sh.putAll(copy(r, SHOP));
			return ok("门店保存成功", null);
		});

		// A region without children (a street) answers a bare [] so that the app's picker ends.
		s.on("/area/childarea", true, r -> {
			JSONArray l = new JSONArray();
			for (JSONObject x : s.all("areas", "parent", r.s("areaid")))
				l.add(pick(x, "areaid", "areaname"));
			return l.isEmpty() ? new Raw(200, JSON_TYPE, "[]".getBytes(StandardCharsets.UTF_8))
					: ok(l).fluentPut("pageSize", 15).fluentPut("pageIndex", 1).fluentPut("total", l.size());
		});

		s.on("/area/areadistrict", true, r -> {
			JSONArray l = new JSONArray();
			for (JSONObject x : s.all("districts", "areaid", r.s("areaid")))
				l.add(pick(x, "id", "district"));
			return l.isEmpty() ? new Raw(200, JSON_TYPE, "[]".getBytes(StandardCharsets.UTF_8))
					: ok(l).fluentPut("pageSize", 15).fluentPut("pageIndex", 1).fluentPut("total", l.size());
		});

		s.on("/apply/getmerchantinfo", true, r -> {
			JSONObject a = app(s, r), m = a.getJSONObject("merchant");
			need(m != null, "请先完善基本资料");
			JSONArray shops = new JSONArray();
			for (Object sh : a.getJSONArray("shops"))
				shops.add(shop(s, (JSONObject) sh));
			return ok(obj("merchant", merchant(s, m), "authInfo", a.get("auth"), "shoplist", obj("list", shops),
					"authcheck", a.getIntValue("mertype") != 1 && a.getIntValue("payauth") != 1 ? 3 : 1));
		});

		s.on("/apply/confirm", true, r -> {
			JSONObject a = app(s, r);
			boolean paid = a.getIntValue("mertype") != 1;
			need(a.getIntValue("status") == 1 || a.getIntValue("status") == 3, "当前状态不能提交审核");
			need(a.getIntValue("mertype") > 0, "请选择入驻类型");
			need(a.containsKey("merchant"), "请先完善基本资料");
			need(!paid || a.containsKey("auth"), "请先完善认证资料");
			need(!a.getJSONArray("shops").isEmpty(), "请先创建门店");
			need(!paid || a.getIntValue("payauth") == 1, "请先支付认证费用");
			a.put("status", 2);
			a.put("info", "");
			System.out.println("[stubserver] application of user " + r.user.get("userid") + " submitted for review");
			return ok("已提交审核", null);
		});

		s.on("/apply/getsupport", true, r -> ok(obj("shopcount", Math.max(1, app(s, r).getJSONArray("shops").size()), "price", s.st.get("price"))));

		// Signing turns the approved application into a live merchant with operating shops.
		s.on("/apply/agreement", true, r -> {
			JSONObject a = app(s, r), u = r.user;
			need(a.getIntValue("status") == 4, "审核尚未通过");
			if (u.getString("mid").isEmpty()) {
				JSONObject m = merchant(s, a.getJSONObject("merchant")), au = a.getJSONObject("auth");
				JSONObject info = new JSONObject();
				for (String k : AUTH)
					info.put(k, au == null ? "" : au.get(k));
				long ce = au == null ? 0 : au.getLongValue("cardEtime");
				info.put("cardEtime", ce < 0 ? "长期" : ce == 0 ? "" : Instant.ofEpochSecond(ce).atZone(ZoneId.systemDefault()).toLocalDate().toString());
				m.fluentPut("mid", s.nextId()).fluentPut("address", "").fluentPut("expirationtime", now() + 365 * 86400L).put("authinfo", info);
				s.arr("merchants").add(m);
				u.put("mid", m.get("mid"));
				for (Object x : a.getJSONArray("shops")) {
					JSONObject sh = shop(s, (JSONObject) x);
					s.arr("shops").add(pick(sh, "shopid", "subject", "logo", "truename", "mobile", "areaid", "areaname", "districtname", "detailaddress",
							"avgprice", "introduce", "hours").fluentPut("mid", m.get("mid")).fluentPut("status", 2).fluentPut("avgscore", 0)
							.fluentPut("tell", sh.get("tel")).fluentPut("catename", m.get("catname")));
				}
			}
			u.put("ustatus", 1);
			return ok("签署成功", null);
		});
	}

	static void review(StubServer s, String userid, boolean ok, String info) {
		JSONObject a = s.st.getJSONObject("apply").getJSONObject(userid), u = s.find("users", "userid", userid);
		if (a == null || u == null)
			throw new IllegalArgumentException("no application of user " + userid);
		a.put("status", ok ? 4 : 3);
		a.put("info", info == null ? "" : info);
		if (ok)
			u.put("ustatus", 4);
		System.out.println("[stubserver] application of user " + userid + (ok ? " approved" : " rejected") + ": " + info);
	}

	/** The application of the request's user (created empty on first use). */
	static JSONObject app(StubServer s, Req r) {
		JSONObject all = s.st.getJSONObject("apply"), a = all.getJSONObject(r.user.getString("userid"));
		if (a == null)
			all.put(r.user.getString("userid"), a = obj("mertype", 0, "payauth", 0, "status", 1, "info", "", "shops", new JSONArray()));
		return a;
	}

	private static JSONObject editable(StubServer s, Req r) {
		JSONObject a = app(s, r);
		need(a.getIntValue("status") != 2 && a.getIntValue("status") != 4, "申请审核中或已通过，不能修改");
		return a;
	}

	private static JSONObject copy(Req r, String[] keys) {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, r.s(k));
		return o;
	}

	/** Merchant data with category names and the region name. */
	private static JSONObject merchant(StubServer s, JSONObject m) {
		JSONArray names = new JSONArray();
		for (String id : ids(m.getString("catids"))) {
			JSONObject c = s.find("categories", "catid", id);
			if (c != null)
				names.add(c.getString("name"));
		}
		return m.clone().fluentPut("catname", names).fluentPut("areaname",
				s.area(m.getString("provinceid")) + s.area(m.getString("cityid")) + s.area(m.getString("areaid")) + s.area(m.getString("streetid")));
	}

	private static JSONObject shop(JSONObject a, String id) {
		for (Object sh : a.getJSONArray("shops"))
			if (((JSONObject) sh).getString("shopid").equals(id))
				return (JSONObject) sh;
		throw new Fail("门店不存在");
	}

	/** An application shop with its region and business district names (streetname absent without a street). */
	private static JSONObject shop(StubServer s, JSONObject sh) {
		JSONObject o = sh.clone().fluentPut("provincename", s.area(sh.getString("provinceid")))
				.fluentPut("cityname", s.area(sh.getString("cityid"))).fluentPut("areaname", s.area(sh.getString("areaid")));
		if (!sh.getString("streetid").isEmpty())
			o.put("streetname", s.area(sh.getString("streetid")));
		JSONObject d = s.find("districts", "id", sh.getString("districtid"));
		return o.fluentPut("districtname", d == null ? "" : d.get("district"));
	}
}
