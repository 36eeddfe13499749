// Stand-in for the merchant app's backend (BaseApi DOMAIN): a small in-memory HTTP server on 127.0.0.1
// for tests and manual runs, seeded from stubs/server/data.json; endpoint areas live in the sibling classes.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubServer {
	interface Handler {
		Object run(Req r) throws Exception;
	}

	/** A refusal: answered as {code:0, msg}. */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	/** A non-JSON-envelope answer (page, file, bare body). */
	static class Raw {
		final int status;
		final String type;
		final byte[] body;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		JSONObject user;

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static final String JSON_TYPE = "application/json; charset=utf-8";
	static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));
	static final Set<String> URL_KEYS = new HashSet<>(Arrays.asList("logo", "bighead", "imgurl", "pic", "cardimg", "cardlogo",
			"channelLogo", "license", "cardpic", "cardbackpic", "cardbakpic", "fileurl"));

	private final HttpServer http;
	private final Map<String, Object[]> routes = new HashMap<>();
	JSONObject st;
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, Object[]> sms = new HashMap<>();
	final Map<String, String> verified = new HashMap<>();
	/** The parameters of the last request to each path, for a test to read what the app sent. */
	private final Map<String, Map<String, String>> last = new HashMap<>();

	private StubServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		Account.register(this);
		Shops.register(this);
		Tickets.register(this);
		Orders.register(this);
		Coupons.register(this);
		Wallet.register(this);
		Apply.register(this);
		Pay.register(this);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	/** Runs alone; the operator types "review <userid> ok|no [info]" or "version <no> [force]". */
	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.base());
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+", 4);
			if (w[0].equals("review") && w.length > 2)
				s.review(w[1], w[2].equals("ok"), w.length > 3 ? w[3] : "");
			else if (w[0].equals("version") && w.length > 1)
				s.setVersion(Integer.parseInt(w[1]), w.length > 2);
		}
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized void reset() {
		try {
			st = JSON.parseObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		uploads.clear();
		sms.clear();
		verified.clear();
		last.clear();
	}

	public synchronized Map<String, String> lastRequest(String path) {
		return last.get(path);
	}

	/** The last SMS code "sent" to this mobile (sendsmscode or sendbankcode), or null. */
	public synchronized String smsCode(String mobile) {
		Object[] c = sms.get(mobile);
		return c == null ? null : (String) c[0];
	}

	/** Operator decision on a submitted application: ok → status 4 (ustatus 4), else status 3 with info. */
	public synchronized void review(String userid, boolean ok, String info) {
		Apply.review(this, userid, ok, info);
	}

	public synchronized void setVersion(int no, boolean force) {
		JSONObject v = st.getJSONObject("version");
		v.put("no", no);
		v.put("code", no + ".0");
		v.put("isforceupdate", force ? 1 : 0);
		System.out.println("[stubserver] version " + no + (force ? " (forced)" : ""));
	}

	/** A customer's purchase at a shop (made outside this app): a new unused order of type 3 or 4, one item; returns its orderid. */
	public synchronized String buy(String shopid, int type, String subject, double price) {
		return Orders.buy(this, shopid, type, subject, price);
	}

	void on(String path, boolean auth, Handler h) {
		routes.put(path, new Object[] { auth, h });
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Object out;
		try {
			Req r = new Req();
			form(ex.getRequestURI().getRawQuery(), r);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/form-data"))
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), r);
			else
				form(new String(body, StandardCharsets.UTF_8), r);
			synchronized (this) {
				out = dispatch(path, r);
			}
		} catch (Fail f) {
			out = reply(0, f.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			out = new Raw(500, JSON_TYPE, JSON.toJSONString(reply(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
		}
		Raw raw = out instanceof Raw ? (Raw) out : new Raw(200, JSON_TYPE,
				JSON.toJSONString(urls(out), SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
		ex.getResponseBody().write(raw.body);
		ex.close();
	}

	private Object dispatch(String path, Req r) throws Exception {
		last.put(path, r.p);
		Object[] route = routes.get(path);
		if (route == null)
			return file(path);
		if ((Boolean) route[0] && !session(r))
			return reply(2, "登录失效", null);
		return ((Handler) route[1]).run(r);
	}

	/** Checks userid + user_token; sets r.user. */
	boolean session(Req r) {
		r.user = find("users", "userid", r.s("userid"));
		return r.user != null && r.user.getString("token") != null && r.user.getString("token").equals(r.s("user_token"));
	}

	private Raw file(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] b = null;
		if (path.equals("/upload/" + name))
			b = uploads.get(name);
		else if (path.equals("/files/" + name) && new File(DIR, "files/" + name).isFile())
			b = Files.readAllBytes(new File(DIR, "files/" + name).toPath());
		if (b == null)
			return new Raw(404, JSON_TYPE, JSON.toJSONString(reply(404, "not found", null)).getBytes(StandardCharsets.UTF_8));
		return new Raw(200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
	}

	private static void form(String s, Req r) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				r.p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), content = part.substring(h + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename != null)
				r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			else if (name != null)
				r.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	/** Copy of a reply with every image/file path (URL_KEYS starting with "/") made absolute on base(). */
	private Object urls(Object o) {
		if (o instanceof Map) {
			JSONObject c = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				Object v = e.getValue();
				c.put(String.valueOf(e.getKey()), v instanceof String && URL_KEYS.contains(e.getKey()) && ((String) v).startsWith("/") ? base() + v : urls(v));
			}
			return c;
		}
		if (o instanceof List) {
			JSONArray c = new JSONArray();
			for (Object v : (List<?>) o)
				c.add(urls(v));
			return c;
		}
		return o;
	}

	// ---- helpers shared by the areas ----

	static JSONObject reply(int code, String msg, Object data) {
		JSONObject o = obj("code", code, "msg", msg);
		if (data != null)
			o.put("data", data);
		return o;
	}

	static JSONObject ok(Object data) {
		return reply(100, "操作成功", data);
	}

	static JSONObject ok(String msg, Object data) {
		return reply(100, msg, data);
	}

	static void need(boolean cond, String msg) {
		if (!cond)
			throw new Fail(msg);
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, src.get(k));
		return o;
	}

	JSONArray arr(String name) {
		return st.getJSONArray(name);
	}

	JSONObject find(String arr, String key, Object val) {
		List<JSONObject> l = all(arr, key, val);
		return l.isEmpty() ? null : l.get(0);
	}

	List<JSONObject> all(String arr, String key, Object val) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < arr(arr).size(); i++)
			if (String.valueOf(arr(arr).getJSONObject(i).get(key)).equals(String.valueOf(val)))
				l.add(arr(arr).getJSONObject(i));
		return l;
	}

	/** A page of list: {sizeKey, pageKey, total, listKey:[…]} (page counts from 1). */
	static JSONObject page(List<?> list, int page, int size, String sizeKey, String pageKey, String listKey) {
		page = Math.max(page, 1);
		size = size > 0 ? size : 15;
		int from = Math.min((page - 1) * size, list.size());
		return obj(sizeKey, size, pageKey, page, "total", list.size(), listKey, new JSONArray(new ArrayList<>(list.subList(from, Math.min(from + size, list.size())))));
	}

	synchronized String nextId() {
		int n = st.getIntValue("nextid");
		st.put("nextid", n + 1);
		return String.valueOf(n);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** "y/m/d" (padded or not, "/" or "-") → epoch seconds at local midnight; -1 when unreadable. */
	static long date(String s) {
		try {
			String[] d = s.trim().split("[/-]");
			return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		} catch (Exception e) {
			return -1;
		}
	}

	/** A positive amount with at most 2 decimals, or null. */
	static BigDecimal money(String s) {
		try {
			BigDecimal m = new BigDecimal(s.trim());
			return m.signum() > 0 && m.scale() <= 2 ? m.setScale(2, RoundingMode.UNNECESSARY) : null;
		} catch (Exception e) {
			return null;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean mobile(String s) {
		return s.matches("1\\d{10}");
	}

	static Raw html(String title, String body) {
		return new Raw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** Bank of a card number by its leading digits, or null. */
	JSONObject bank(String number) {
		for (int i = 0; i < arr("banks").size(); i++)
			if (number.startsWith(arr("banks").getJSONObject(i).getString("bin")))
				return arr("banks").getJSONObject(i);
		return null;
	}

	static Set<String> ids(String list) {
		Set<String> set = new LinkedHashSet<>();
		for (String x : list.split(","))
			if (!x.trim().isEmpty())
				set.add(x.trim());
		return set;
	}

	String area(String id) {
		JSONObject a = find("areas", "areaid", id);
		return a == null ? "" : a.getString("areaname");
	}

	/** Merchant shops of the request's user (empty for users without a merchant). */
	List<JSONObject> shopsOf(Req r) {
		return all("shops", "mid", r.user.getString("mid"));
	}

	/** Sends an SMS code to mobile: kept for smsCode() and printed. */
	String sendSms(String mobile) {
		String code = String.format("%06d", (int) (Math.random() * 1000000));
		sms.put(mobile, new Object[] { code, now() });
		System.out.println("[stubserver] SMS code for " + mobile + ": " + code);
		return code;
	}

	/** Checks and uses up the SMS code sent to mobile (valid 10 minutes). */
	void useSms(String mobile, String code) {
		Object[] c = sms.get(mobile);
		need(c != null && c[0].equals(code), "验证码错误");
		need(now() - (Long) c[1] <= 600, "验证码已过期");
		sms.remove(mobile);
	}
}
