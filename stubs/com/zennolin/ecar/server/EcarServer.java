// Stand-in for the app's back end: a small HTTP server (JDK com.sun.net.httpserver, no Android classes)
// answering the app's request names from ecar-data.json and from the state it keeps while it runs.
package com.zennolin.ecar.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests are POST forms (multipart/form-data or urlencoded) to base + name, encoded as
 * ResUtil.encryParams does: every value Base64 of UTF-8, then URL-decoded here, "sign" = MD5 hex of
 * "k=v&...&key=" + SIGN_KEY over the sorted encoded values. "mobile" of GetCode/Login is AES/ECB
 * (VerifyHelper). Replies are JSON with "code" (0 = success) and "message". Map keys starting with "_"
 * are kept by the server and never sent; texts starting Img/ or Html/ are sent as absolute addresses.
 */
public class EcarServer {
	static final String SIGN_KEY = "ecar-sign-2015", AES_KEY = "ecarMobileKey#15", DATA = "ecar-data.json";
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
	static final List<String> NEED_USER = Arrays.asList("UserGet", "UserHeadImgUpload", "UserCarList", "SetDefaultUserCar",
			"DelUserCar", "SaveUserCar", "UserCarAuth", "CreateCleanOrder", "CleanOrderPay", "CreateMatOrder", "MatOrderPayInfo",
			"MatOrderPay", "MatOrderList", "MatOrderDetail", "OrderCancel", "OrderComment", "MatReportList", "MatReportDetail",
			"ScoreLogList", "UserCouponList", "GetStringCode", "BindCoupon");
	static HttpServer server;
	static Map<String, Object> data;
	static Map<String, Map<String, Object>> users, orders;
	static Map<String, String> smsCodes, stringCodes;
	static Map<String, byte[]> images;
	static int seq;
	static Random random = new Random();

	public static void main(String[] args) throws IOException {
		System.out.println("ecar back end at http://127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8765) + "/");
	}

	/** Starts on 127.0.0.1 with fresh state (port 0: a free port); returns the bound port. */
	@SuppressWarnings("unchecked")
	public static synchronized int start(int port) throws IOException {
		stop();
		InputStream in = EcarServer.class.getResourceAsStream(DATA);
		byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/com/zennolin/ecar/server", DATA));
		data = (Map<String, Object>) Json.parse(new String(b, StandardCharsets.UTF_8));
		users = new LinkedHashMap<>();
		orders = new LinkedHashMap<>();
		smsCodes = new HashMap<>();
		stringCodes = new HashMap<>();
		images = new HashMap<>();
		seq = 1000;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", EcarServer::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1), type = "application/json;charset=UTF-8";
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		byte[] body = ex.getRequestBody().readAllBytes(), out;
		int status = 200;
		try {
			if (path.startsWith("Img/")) {
				out = images.getOrDefault(path, PNG);
				type = "image/png";
			} else if (path.toLowerCase().startsWith("html/")) {
				String page = page(path);
				status = page == null ? 404 : 200;
				out = ("<html><head><meta charset=\"utf-8\"></head><body>" + (page == null ? "404" : page) + "</body></html>").getBytes(StandardCharsets.UTF_8);
				type = "text/html;charset=UTF-8";
			} else {
				Map<String, String> raw = new TreeMap<>();
				Map<String, byte[]> files = new LinkedHashMap<>();
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9), raw, files);
				else form(new String(body, StandardCharsets.ISO_8859_1), raw);
				form(ex.getRequestURI().getRawQuery(), raw);
				String name = path.substring(path.lastIndexOf('/') + 1);
				Map<String, String> p = decode(raw);
				StringBuilder fs = new StringBuilder();
				for (Map.Entry<String, byte[]> f : files.entrySet()) fs.append(" file ").append(f.getKey()).append(" (").append(f.getValue().length).append(" bytes)");
				System.out.println("[ecar] " + name + " " + (p == null ? "(bad sign) " + raw : p) + fs);
				Map<String, Object> r = p == null ? fail(401, "签名错误") : call(name, p, files);
				if (r == null) {
					status = 404;
					r = fail(404, "未知请求 " + name);
				}
				out = Json.write(export(r, base)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = Json.write(fail(500, "服务器错误 " + e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// ---- protocol ----

	static void form(String s, Map<String, String> raw) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) raw.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static void multipart(byte[] body, String boundary, Map<String, String> raw, Map<String, byte[]> files) {
		Pattern name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(part);
			if (h < 0 || !m.find() || m.start() > h) continue;
			String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher f = file.matcher(part.substring(0, h));
			if (f.find()) files.put(f.group(1), v.getBytes(StandardCharsets.ISO_8859_1));
			else raw.put(m.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** Checks the sign and decodes every value; null when the sign does not match. */
	static Map<String, String> decode(Map<String, String> raw) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : raw.entrySet())
			if (!e.getKey().equals("sign")) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		if (!md5(sb.append("key=").append(SIGN_KEY).toString()).equals(raw.get("sign"))) return null;
		Map<String, String> p = new TreeMap<>();
		for (Map.Entry<String, String> e : raw.entrySet()) {
			if (e.getKey().equals("sign")) continue;
			String v = new String(Base64.getDecoder().decode(e.getValue()), StandardCharsets.UTF_8);
			try {
				v = URLDecoder.decode(v, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException notEncoded) {
			}
			p.put(e.getKey(), v);
		}
		return p;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	static String decrypt(String s) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(c.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/** Copy for sending: drops "_" keys, makes Img/ and Html/ texts absolute. */
	@SuppressWarnings("unchecked")
	static Object export(Object v, String base) {
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
				if (!e.getKey().startsWith("_")) m.put(e.getKey(), export(e.getValue(), base));
			return m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object o : (List<Object>) v) l.add(export(o, base));
			return l;
		}
		return v instanceof String && ((String) v).matches("(Img|Html|html)/.*") ? base + v : v;
	}

	static String page(String path) {
		if (path.startsWith("Html/Find/")) {
			Map<String, Object> a = find("articles", path.replaceAll("\\D", ""));
			return a == null ? null : s(a, "content");
		}
		return (String) M(data.get("pages")).get(path);
	}

	// ---- small helpers ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = m("code", 0, "message", "成功");
		m.putAll(m(kv));
		return m;
	}

	static Map<String, Object> fail(int code, String message) {
		return m("code", code, "message", message);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> M(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> L(Object o) {
		return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
	}

	static String s(Map<String, ?> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v.toString();
	}

	static long n(Map<String, ?> m, String k) {
		Object v = m.get(k);
		try {
			return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static double d(Map<String, ?> m, String k) {
		try {
			return Double.parseDouble(s(m, k));
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static Map<String, Object> find(String list, Object id) {
		for (Map<String, Object> o : L(data.get(list)))
			if (s(o, "id").equals(String.valueOf(id))) return o;
		return null;
	}

	static <T> List<T> page(List<T> l, Map<String, String> p) {
		int from = (int) Math.max(0, (n(p, "page") < 1 ? 0 : n(p, "page") - 1) * 10);
		return new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + 10, l.size())));
	}

	static String now(String fmt, int addDays) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, addDays);
		return new SimpleDateFormat(fmt, Locale.CHINA).format(c.getTime());
	}

	static String code(String chars, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/** Meters between two points; 0 when either is unknown. */
	static long distance(double lat1, double lng1, double lat2, double lng2) {
		if (Double.isNaN(lat1 + lng1 + lat2 + lng2)) return 0;
		double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	/** The city by "cityid", else the city nearest to "lat"/"lng". */
	static Map<String, Object> city(Map<String, String> p) {
		Map<String, Object> c = n(p, "cityid") > 0 ? find("cities", n(p, "cityid")) : null;
		if (c != null || Double.isNaN(d(p, "lat") + d(p, "lng"))) return c;
		for (Map<String, Object> o : L(data.get("cities")))
			if (c == null || dist(o, p) < dist(c, p)) c = o;
		return c;
	}

	static long dist(Map<String, Object> o, Map<String, String> p) {
		return distance(d(p, "lat"), d(p, "lng"), d(o, "lat"), d(o, "lng"));
	}

	/** Maintenance due at km for an interval: 2 must, 1 advised, 0 not needed. */
	static int due(long km, long interval) {
		long r = km % interval;
		return km >= interval && r < interval / 10 ? 2 : r >= interval * 8 / 10 ? 1 : 0;
	}

	// ---- users ----

	static Map<String, Object> user(String mobile) {
		for (Map<String, Object> u : users.values())
			if (s(u, "mobile").equals(mobile)) return u;
		Map<String, Object> nu = M(data.get("newuser"));
		Map<String, Object> u = m("cid", "" + (100000 + ++seq), "mobile", mobile, "score", n(nu, "score"), "balance", n(nu, "balance"),
				"carauth", 0, "headimg", "", "cars", new ArrayList<>(), "coupons", new ArrayList<>(), "scorelog", new ArrayList<>(),
				"reports", new ArrayList<>());
		for (Object id : L(nu.get("coupons"))) addCoupon(u, find("coupons", id));
		users.put(s(u, "cid"), u);
		return u;
	}

	static Map<String, Object> userJson(Map<String, Object> u) {
		int count = 0;
		for (Map<String, Object> o : orders.values())
			if (s(o, "_cid").equals(s(u, "cid"))) count++;
		List<Object> car = new ArrayList<>();
		for (Map<String, Object> c : L(u.get("cars")))
			if (s(c, "isdefault").equals("1")) car.add(c);
		return m("cid", u.get("cid"), "mobile", u.get("mobile"), "ordercount", count, "score", u.get("score"), "headimg", u.get("headimg"),
				"carauth", u.get("carauth"), "car", car);
	}

	static void addCoupon(Map<String, Object> u, Map<String, Object> t) {
		L(u.get("coupons")).add(m("id", ++seq, "name", t.get("name"), "price", t.get("price"), "remark", t.get("remark"), "logo", t.get("logo"),
				"expdate", now("yyyyMMdd", (int) n(t, "days")) + "235959", "_tid", t.get("id"), "_type", t.get("type"), "_used", false));
	}

	/** Unused, unexpired coupons that fit an order kind (1 wash, 2 maintenance, 0 any kind). */
	static List<Map<String, Object>> coupons(Map<String, Object> u, long kind) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : L(u.get("coupons")))
			if (!(Boolean) c.get("_used") && s(c, "expdate").compareTo(now("yyyyMMddHHmmss", 0)) >= 0
					&& (kind == 0 || n(c, "_type") == 0 || n(c, "_type") == kind)) l.add(c);
		return l;
	}

	static void score(Map<String, Object> u, long score, String content) {
		u.put("score", n(u, "score") + score);
		L(u.get("scorelog")).add(0, m("id", ++seq, "score", score, "content", content, "logtime", now("yyyyMMddHHmmss", 0)));
	}

	static String mask(String mobile) {
		return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
	}

	// ---- stores ----

	static int star(Map<String, Object> st) {
		List<Map<String, Object>> cs = L(st.get("comments"));
		double sum = 0;
		for (Map<String, Object> c : cs) sum += n(c, "star");
		return cs.isEmpty() ? 5 : (int) Math.round(sum / cs.size());
	}

	/** A store as StoreInfo reads it; price in fen. */
	static Map<String, Object> storeJson(Map<String, Object> st, Map<String, String> p, long price) {
		return m("id", s(st, "id"), "name", st.get("name"), "address", st.get("address"), "distance", dist(st, p), "pic1", st.get("pic1"),
				"star", star(st), "attr", st.get("attr"), "matexplan", st.get("matexplan"), "price", price, "comcount", L(st.get("comments")).size(),
				"certified", st.get("certified"), "phone", st.get("phone"), "lat", s(st, "lat"), "lng", s(st, "lng"), "ad", st.get("ad"),
				"onsite", st.get("onsite"));
	}

	static long cleanPrice(Map<String, Object> st) {
		long min = 0;
		for (Map<String, Object> c : L(st.get("clean"))) min = min == 0 ? n(c, "price") : Math.min(min, n(c, "price"));
		return min;
	}

	/** The store's maintenance items for a km, products priced by the store's "mat" percent. */
	static List<Map<String, Object>> matList(Map<String, Object> st, long km) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> mat : L(data.get("mats"))) {
			List<Object> ps = new ArrayList<>();
			for (Map<String, Object> pr : L(mat.get("products")))
				ps.add(m("id", pr.get("id"), "name", pr.get("name"), "price", n(pr, "price") * n(st, "mat") / 100, "fee", pr.get("fee"),
						"groupname", mat.get("name")));
			l.add(m("id", mat.get("id"), "name", mat.get("name"), "productlist", ps, "check", due(km, n(mat, "interval")) > 0 ? 1 : 0));
		}
		return l;
	}

	static long matPrice(Map<String, Object> st, long km) {
		long sum = 0;
		for (Map<String, Object> mat : matList(st, km)) {
			Map<String, Object> pr = L(mat.get("productlist")).get(0);
			if (n(mat, "check") == 1) sum += n(pr, "price") + n(pr, "fee");
		}
		return sum;
	}

	static List<Map<String, Object>> stores(Map<String, Object> city, String has) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> st : L(data.get("stores")))
			if (n(st, "cityid") == n(city, "id") && st.get(has) != null) l.add(st);
		return l;
	}

	static List<Map<String, Object>> timeList(Map<String, Object> st) {
		List<Map<String, Object>> l = new ArrayList<>();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for (int day = 0; day < 3; day++)
			for (long h = n(st, "open"); h < n(st, "close"); h++)
				if (day > 0 || h > hour) l.add(m("sdate", now("yyyyMMdd", day), "stime", String.format("%02d00", h)));
		return l;
	}

	// ---- orders ----

	static Map<String, Object> newOrder(Map<String, Object> u, Map<String, Object> st, Map<String, Object> car, int kind, List<Map<String, Object>> items) {
		long total = 0;
		for (Map<String, Object> it : items) total += n(it, "price") + n(it, "fee");
		String no = now("yyyyMMddHHmmss", 0) + (++seq);
		Map<String, Object> o = m("id", seq, "orderno", no, "totalamount", total, "payamount", total, "storename", st.get("name"),
				"carname", car == null ? "" : s(car, "brandname") + " " + s(car, "productname") + " " + s(car, "modelname"),
				"platenumber", car == null ? "" : car.get("platenumber"), "mobile", u.get("mobile"), "invoicetitle", "",
				"expdate", now("yyyyMMddHHmmss", 0), "address", st.get("address"), "servicetype", 1, "itemdetail", items,
				"paydetail", new ArrayList<>(), "_cid", u.get("cid"), "_kind", kind, "_storeid", s(st, "id"));
		status(o, 0);
		orders.put(no, o);
		return o;
	}

	/** 0 unpaid, 1 paid (can be reviewed), 2 reviewed (finished), 3 cancelled. */
	static void status(Map<String, Object> o, int st) {
		o.put("orderstatus", st);
		o.put("paybtn", st == 0 ? 1 : 0);
		o.put("cancelbtn", st == 0 ? 1 : 0);
		o.put("commentbtn", st == 1 ? 1 : 0);
	}

	static Map<String, Object> order(Map<String, Object> u, String no) {
		Map<String, Object> o = orders.get(no);
		return o != null && s(o, "_cid").equals(s(u, "cid")) ? o : null;
	}

	static Map<String, Object> pay(Map<String, Object> u, Map<String, String> p) throws Exception {
		Map<String, Object> o = order(u, p.get("orderno")), c = null;
		if (o == null) return fail(2, "订单不存在");
		if (n(o, "orderstatus") != 0) return fail(3, "订单已支付或已取消");
		for (Map<String, Object> x : coupons(u, n(o, "_kind")))
			if (n(x, "id") == n(p, "couponid")) c = x;
		if (c == null && n(p, "couponid") > 0) return fail(4, "优惠券不可用");
		long bal = Math.max(0, n(p, "balance")), due = Math.max(0, n(o, "totalamount") - (c == null ? 0 : n(c, "price")));
		if (bal > n(u, "balance") || bal > due) return fail(5, "余额不足或超过应付金额");
		due -= bal;
		long type = n(p, "type");
		if (due == 0) {
			settle(o, u, c, bal, 0);
			return ok("message", "支付成功", "payresult", "");
		}
		if (type != 1 && type != 2) return fail(6, "请选择支付方式");
		o.put("_pending", m("coupon", c, "balance", bal, "type", type));
		String no = s(o, "orderno");
		// Alipay's order string also names the partner, seller, service and notify address and
		// carries Alipay's own signature. This one holds only the order number, the store name as
		// subject, the amount in yuan (2550 fen gives total_fee="25.5") and an MD5 of number, fen
		// amount and SIGN_KEY. The PayTask stub ignores it.
		if (type == 1)
			return ok("message", "待支付", "payresult", "out_trade_no=\"" + no + "\"&subject=\"" + s(o, "storename") + "\"&total_fee=\"" + due / 100.0
					+ "\"&sign=\"" + md5(no + due + SIGN_KEY) + "\"");
		// In WeChat Pay, the prepay id comes from WeChat's unified-order call and the sign covers
		// the sorted key=value pairs with the merchant key. Here the app and partner ids are
		// fixed, the prepay id is "wx" plus the order number, and the sign is an MD5 of order
		// number, nonce, timestamp and SIGN_KEY.
		String nonce = code("abcdefghijklmnopqrstuvwxyz0123456789", 16), ts = "" + System.currentTimeMillis() / 1000;
		return ok("message", "待支付", "payresult", m("appid", "wxecar", "partnerid", "1000000001", "prepayid", "wx" + no, "package", "Sign=WXPay",
				"noncestr", nonce, "timestamp", ts, "sign", md5(no + nonce + ts + SIGN_KEY)));
	}

	/** For a test only: the code last sent by SMS to the phone (what its owner reads), or null. */
	public static synchronized String sentCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** For a test only: the pay provider's notice that the order's outside payment succeeded. */
	public static synchronized boolean paid(String orderno) {
		Map<String, Object> o = orders.get(orderno), pend = o == null ? null : M(o.get("_pending"));
		if (pend == null || n(o, "orderstatus") != 0) return false;
		Map<String, Object> c = M(pend.get("coupon")), u = users.get(s(o, "_cid"));
		if (c != null && (Boolean) c.get("_used")) c = null;
		long bal = Math.min(n(pend, "balance"), n(u, "balance"));
		settle(o, u, c, bal, Math.max(0, n(o, "totalamount") - (c == null ? 0 : n(c, "price")) - bal) * 10 + n(pend, "type"));
		return true;
	}

	/** Marks paid; outside = amount paid outside * 10 + pay type (1 Alipay, 2 WeChat). */
	static void settle(Map<String, Object> o, Map<String, Object> u, Map<String, Object> c, long bal, long outside) {
		List<Map<String, Object>> pd = L(o.get("paydetail"));
		long paid = n(o, "totalamount");
		if (c != null) {
			c.put("_used", true);
			pd.add(m("name", "优惠券", "price", c.get("price"), "fee", 0));
			paid = Math.max(0, paid - n(c, "price"));
		}
		if (bal > 0) pd.add(m("name", "余额", "price", bal, "fee", 0));
		if (outside > 0) pd.add(m("name", outside % 10 == 1 ? "支付宝" : "微信支付", "price", outside / 10, "fee", 0));
		u.put("balance", n(u, "balance") - bal);
		o.put("payamount", paid);
		o.remove("_pending");
		status(o, 1);
		if (paid >= 100) score(u, paid / 100, "订单" + s(o, "orderno") + "消费积分");
		if (n(o, "_kind") == 2) report(o, u);
	}

	/** The check report a maintenance order leaves. */
	static void report(Map<String, Object> o, Map<String, Object> u) {
		List<Object> dl = new ArrayList<>();
		List<String> pids = Arrays.asList(s(o, "_pids").split(","));
		for (Map<String, Object> mat : L(data.get("mats"))) {
			String done = null;
			for (Map<String, Object> pr : L(mat.get("products")))
				if (pids.contains(s(pr, "id"))) done = s(pr, "name");
			int due = due(n(o, "_km"), n(mat, "interval"));
			dl.add(m("name", mat.get("name"), "detaillist", mat.get("name"), "detail", done != null ? "已更换：" + done : due > 0 ? s(mat, "remark") : "状态良好",
					"result", done != null || due == 0 ? 1 : 0));
		}
		L(u.get("reports")).add(0, m("id", "" + ++seq, "storename", o.get("storename"), "carname", o.get("carname"), "platenumber",
				o.get("platenumber"), "reporttime", now("yyyyMMddHHmmss", 0), "detaillist", dl));
	}

	// ---- requests ----

	static synchronized Map<String, Object> call(String name, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		Map<String, Object> u = users.get(p.get("cid")), st = find("stores", p.get("storeid"));
		if (u == null && NEED_USER.contains(name)) return fail(100, "请先登录");
		String mobile;
		switch (name) {
		case "Version": {
			Map<String, Object> r = ok("banner", data.get("banners"), "adstring", data.get("notices"));
			r.putAll(M(data.get("version")));
			return r;
		}
		case "CityList": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> c : L(data.get("cities"))) l.add(m("id", c.get("id"), "name", c.get("name"), "enable", c.get("enable")));
			return ok("citylist", l);
		}
		case "LocationCity": {
			Map<String, Object> c = city(p);
			return c == null ? fail(2, "无法定位") : ok("city", m("id", c.get("id"), "name", c.get("name"), "enable", c.get("enable")));
		}
		case "CleanQuery": {
			Map<String, Object> c = city(p);
			if (c == null) return fail(2, "无法确定城市");
			List<Object> l = new ArrayList<>();
			String rain = "";
			int i = 0;
			for (Map<String, Object> w : L(c.get("weather"))) {
				l.add(m("date", now("yyyyMMdd", i) + "080000", "pic", w.get("pic"), "wind", w.get("wind"), "weather", w.get("weather"),
						"temperature", w.get("temperature")));
				rain += i++ < 3 && s(w, "weather").matches(".*[雨雪].*") ? "1" : "0";
			}
			boolean soon = rain.startsWith("1") || rain.startsWith("01");
			return ok("zs", soon ? "不宜" : rain.contains("1") ? "较适宜" : "适宜",
					"des", soon ? "近两天有雨雪，洗车后容易再次弄脏" : rain.contains("1") ? "后天有雨雪，洗车效果可保持两天" : "未来三天无雨雪，适宜洗车",
					"pm25", c.get("pm25"), "weather", l);
		}
		case "Find": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> a : L(data.get("articles")))
				l.add(m("id", a.get("id"), "name", a.get("name"), "logo", a.get("logo"), "isnew", s(a, "date").compareTo(now("yyyyMMdd", -30)) > 0 ? 1 : 0,
						"link", "Html/Find/" + s(a, "id") + ".html", "groupid", a.get("groupid"), "_date", s(a, "date")));
			l.sort(Comparator.comparing((Map<String, Object> a) -> s(a, "_date")).reversed());
			return ok("list", l);
		}
		case "ViolationCityConfig":
			return ok("configs", data.get("violationcities"));
		case "ViolationQuery": {
			Map<String, Object> c = null, car = M(M(data.get("violations")).get(s(p, "hphm").toUpperCase().replace(" ", "")));
			for (Map<String, Object> pr : L(data.get("violationcities")))
				for (Map<String, Object> x : L(pr.get("citys")))
					if (s(x, "city_id").equals(p.get("city_id"))) c = x;
			if (c == null) return fail(2, "暂不支持该城市查询");
			String[] keys = { "engineno", "classno", "registno" }, labels = { "发动机号", "车架号", "证书编号" };
			for (int i = 0; i < 3; i++) {
				long need = n(c, keys[i]);
				String given = s(p, keys[i]).trim(), real = car == null ? "" : s(car, keys[i]);
				if (need == 0) continue;
				if (given.isEmpty()) return fail(3, "请输入" + labels[i]);
				String want = need < 0 || need > real.length() ? real : real.substring(real.length() - (int) need);
				if (car != null && !given.equalsIgnoreCase(want) && !given.equalsIgnoreCase(real)) return fail(4, labels[i] + "不正确");
			}
			return ok("hphm", s(p, "hphm"), "historys", car == null ? new ArrayList<>() : car.get("records"));
		}
		case "GetCode":
			mobile = decrypt(s(p, "mobile"));
			if (!mobile.matches("1\\d{10}")) return fail(2, "手机号不正确");
			// No SMS is sent. The six-digit code is printed to the console and kept in smsCodes,
			// where Login and sentCode read it.
			smsCodes.put(mobile, code("0123456789", 6));
			System.out.println("[ecar] SMS to " + mobile + ": " + smsCodes.get(mobile));
			return ok("message", "验证码已发送");
		case "Login":
			mobile = decrypt(s(p, "mobile"));
			if (smsCodes.get(mobile) == null || !smsCodes.get(mobile).equals(p.get("checkcode"))) return fail(2, "验证码错误");
			smsCodes.remove(mobile);
			return ok("user", userJson(user(mobile)));
		case "UserGet":
			return ok("user", userJson(u));
		case "UserHeadImgUpload":
			if (files.isEmpty()) return fail(2, "请选择图片");
			u.put("headimg", "Img/head/" + s(u, "cid") + "-" + ++seq + ".png");
			images.put(s(u, "headimg"), files.values().iterator().next());
			return ok("headimg", u.get("headimg"));
		case "UserCarAuth":
			if (s(p, "name").trim().isEmpty()) return fail(2, "请输入车主姓名");
			if (files.isEmpty()) return fail(3, "请上传证件照片");
			for (byte[] f : files.values()) images.put("Img/auth/" + s(u, "cid") + "-" + ++seq + ".png", f);
			u.put("carauth", 1);
			u.put("_authname", p.get("name"));
			return ok("message", "已提交审核");
		case "UserCarList":
			return ok("carlist", u.get("cars"));
		case "SaveUserCar": {
			Map<String, Object> md = find("models", p.get("carmodelid")), car = null;
			if (md == null) return fail(2, "车型不存在");
			Map<String, Object> pr = find("products", md.get("productid")), br = find("brands", pr.get("brandid"));
			for (Map<String, Object> c : L(u.get("cars")))
				if (n(c, "modelid") == n(md, "id")) car = c;
			if (car == null) {
				car = m("usercarid", ++seq, "brandid", br.get("id"), "brandname", br.get("name"), "logo", br.get("logo"), "productid", pr.get("id"),
						"productname", pr.get("name"), "modelid", md.get("id"), "modelname", md.get("name"), "isdefault", "0", "platenumber", "");
				L(u.get("cars")).add(car);
			}
			for (Map<String, Object> c : L(u.get("cars"))) c.put("isdefault", c == car ? "1" : "0");
			return ok("usercarid", car.get("usercarid"));
		}
		case "SetDefaultUserCar":
		case "DelUserCar": {
			List<Map<String, Object>> cars = L(u.get("cars"));
			Map<String, Object> car = null;
			for (Map<String, Object> c : cars)
				if (n(c, "usercarid") == n(p, "usercarid")) car = c;
			if (car == null) return fail(2, "车辆不存在");
			if (name.equals("SetDefaultUserCar"))
				for (Map<String, Object> c : cars) c.put("isdefault", c == car ? "1" : "0");
			else if (cars.remove(car) && s(car, "isdefault").equals("1") && !cars.isEmpty()) cars.get(0).put("isdefault", "1");
			return ok();
		}
		case "CarBrand": {
			List<Map<String, Object>> l = new ArrayList<>(L(data.get("brands")));
			l.sort(Comparator.comparing((Map<String, Object> b) -> s(b, "groupname")));
			return ok("brandlist", l);
		}
		case "CarProduct":
		case "CarModel": {
			List<Map<String, Object>> l = new ArrayList<>();
			String key = name.equals("CarProduct") ? "brandid" : "productid";
			for (Map<String, Object> o : L(data.get(name.equals("CarProduct") ? "products" : "models")))
				if (s(o, key).equals(p.get(key))) l.add(o);
			return ok(name.equals("CarProduct") ? "productlist" : "modellist", l);
		}
		case "MatCheckList": {
			if (find("models", p.get("modelid")) == null || n(p, "km") <= 0) return fail(2, "请选择车型并输入里程");
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> mat : L(data.get("mats")))
				l.add(m("name", mat.get("name"), "groupname", mat.get("groupname"), "remark", mat.get("remark"), "result", due(n(p, "km"), n(mat, "interval"))));
			return ok("checklist", l);
		}
		case "CleanStoreList":
		case "MatStoreList": {
			Map<String, Object> c = city(p), md = find("models", p.get("modelid"));
			if (c == null) return fail(2, "无法确定城市");
			boolean mat = name.equals("MatStoreList");
			if (mat && md == null) return fail(3, "请选择车型");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : stores(c, mat ? "mat" : "clean")) {
				String key = n(p, "filter") == 1 ? "products" : "brands";
				Object want = !mat ? null : key.equals("products") ? md.get("productid") : find("products", md.get("productid")).get("brandid");
				if (want == null || x.get(key) == null || L(x.get(key)).contains(want))
					l.add(storeJson(x, p, mat ? matPrice(x, n(p, "km")) : cleanPrice(x)));
			}
			long order = n(p, "order");
			l.sort(order == 1 ? Comparator.comparing((Map<String, Object> x) -> n(x, "price"))
					: order == 2 ? Comparator.comparing((Map<String, Object> x) -> -n(x, "star")) : Comparator.comparing((Map<String, Object> x) -> n(x, "distance")));
			return ok("storelist", page(l, p));
		}
		case "CleanStoreDetail":
		case "MatStoreDetail":
		case "StoreCommentList":
		case "StoreInfo": {
			if (st == null || name.equals("MatStoreDetail") && st.get("mat") == null) return fail(2, "门店不存在");
			List<Map<String, Object>> cs = L(st.get("comments"));
			if (name.equals("StoreInfo"))
				return ok("store", m("id", s(st, "id"), "name", st.get("name"), "phone", st.get("phone"), "lat", s(st, "lat"), "lng", s(st, "lng"),
						"address", st.get("address"), "pic1", st.get("pic1"), "star", star(st), "attr", st.get("attr"), "description",
						st.get("description"), "serviceimg", st.get("serviceimg")));
			Map<String, Object> r = storeJson(st, p, name.equals("MatStoreDetail") ? matPrice(st, n(p, "km")) : cleanPrice(st));
			r.put("comlist", name.equals("StoreCommentList") ? page(cs, p) : cs.subList(0, Math.min(5, cs.size())));
			if (name.equals("CleanStoreDetail")) r.put("cleanlist", st.get("clean"));
			if (name.equals("MatStoreDetail")) {
				r.put("matlist", matList(st, n(p, "km")));
				r.put("timelist", timeList(st));
			}
			return ok("store", r);
		}
		case "CreateCleanOrder": {
			st = find("stores", p.get("storied"));
			Map<String, Object> item = null, car = null;
			for (Map<String, Object> c : L(st == null ? null : st.get("clean")))
				if (s(c, "id").equals(p.get("pid"))) item = c;
			if (item == null) return fail(2, "洗车项目不存在");
			for (Map<String, Object> c : L(u.get("cars")))
				if (s(c, "isdefault").equals("1")) car = c;
			List<Map<String, Object>> items = new ArrayList<>();
			items.add(m("name", item.get("name"), "price", item.get("price"), "fee", 0));
			Map<String, Object> o = newOrder(u, st, car, 1, items);
			return ok("orderno", o.get("orderno"), "balance", u.get("balance"), "paymoney", o.get("totalamount"), "couponlist", coupons(u, 1));
		}
		case "CreateMatOrder": {
			if (st == null || st.get("mat") == null) return fail(2, "门店不存在");
			Map<String, Object> car = null;
			for (Map<String, Object> c : L(u.get("cars")))
				if (n(c, "usercarid") == n(p, "usercarid") || car == null && s(c, "isdefault").equals("1")) car = c;
			if (car == null) return fail(3, "请先添加车辆");
			List<Map<String, Object>> items = new ArrayList<>();
			for (Map<String, Object> mat : matList(st, n(p, "distance")))
				for (Map<String, Object> pr : L(mat.get("productlist")))
					if (Arrays.asList(s(p, "pid").split(",")).contains(s(pr, "id")))
						items.add(m("name", mat.get("name") + " " + pr.get("name"), "price", pr.get("price"), "fee", pr.get("fee")));
			if (items.isEmpty()) return fail(4, "请选择保养项目");
			if (!s(p, "expdate").matches("\\d{14}")) return fail(5, "请选择预约时间");
			if (!s(p, "platenumber").isEmpty()) car.put("platenumber", p.get("platenumber"));
			Map<String, Object> o = newOrder(u, st, car, 2, items);
			o.put("expdate", p.get("expdate"));
			o.put("servicetype", n(p, "servicetype") == 2 ? 2 : 1);
			if (n(p, "servicetype") == 2) o.put("address", s(p, "address"));
			o.put("invoicetitle", s(p, "invoicetitle"));
			o.put("_km", n(p, "distance"));
			o.put("_pids", s(p, "pid"));
			return ok("orderno", o.get("orderno"));
		}
		case "MatOrderPayInfo": {
			Map<String, Object> o = order(u, p.get("orderNo"));
			if (o == null || n(o, "orderstatus") != 0) return fail(2, "订单不存在或不需支付");
			return ok("balance", u.get("balance"), "paymoney", o.get("totalamount"), "wxpay", 1, "alipay", 1, "couponlist", coupons(u, n(o, "_kind")));
		}
		case "CleanOrderPay":
		case "MatOrderPay":
			return pay(u, p);
		case "MatOrderList": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> o : orders.values())
				if (s(o, "_cid").equals(s(u, "cid"))) l.add(0, o);
			return ok("orderlist", page(l, p));
		}
		case "MatOrderDetail":
		case "OrderCancel":
		case "OrderComment": {
			Map<String, Object> o = order(u, p.get("orderno"));
			if (o == null) return fail(2, "订单不存在");
			if (name.equals("MatOrderDetail")) return ok("order", o);
			if (n(o, "orderstatus") != (name.equals("OrderCancel") ? 0 : 1)) return fail(3, name.equals("OrderCancel") ? "订单不能取消" : "订单不能评价");
			if (name.equals("OrderCancel")) {
				status(o, 3);
				return ok();
			}
			if (s(p, "comment").trim().isEmpty()) return fail(4, "请输入评价内容");
			L(find("stores", o.get("_storeid")).get("comments")).add(0, m("username", mask(s(u, "mobile")), "headimg", u.get("headimg"),
					"content", p.get("comment"), "star", Math.max(1, Math.min(5, Math.round(d(p, "star"))))));
			status(o, 2);
			return ok();
		}
		case "MatReportList":
			return ok("reportlist", u.get("reports"));
		case "MatReportDetail":
			for (Map<String, Object> r : L(u.get("reports")))
				if (s(r, "id").equals(p.get("reportid"))) return ok("report", r);
			return fail(2, "报告不存在");
		case "ScoreLogList":
			return ok("loglist", page(L(u.get("scorelog")), p));
		case "UserCouponList":
			return ok("couponlist", coupons(u, 0));
		case "GetStringCode":
			stringCodes.put(s(u, "cid"), code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4));
			return ok("checkcode", stringCodes.get(s(u, "cid")));
		case "BindCoupon": {
			if (!s(p, "checkcode").equalsIgnoreCase(stringCodes.get(s(u, "cid")))) return fail(2, "校验码错误");
			Map<String, Object> t = null;
			for (Map<String, Object> c : L(data.get("coupons")))
				if (!s(c, "code").isEmpty() && s(c, "code").equalsIgnoreCase(s(p, "code").trim())) t = c;
			if (t == null) return fail(3, "兑换码无效");
			for (Map<String, Object> c : L(u.get("coupons")))
				if (n(c, "_tid") == n(t, "id")) return fail(4, "该兑换码已使用");
			stringCodes.remove(s(u, "cid"));
			addCoupon(u, t);
			return ok("message", "兑换成功");
		}
		case "Rescue": {
			if (!s(p, "mobile").matches("\\d{7,12}")) return fail(2, "请输入正确的手机号");
			Map<String, Object> near = null;
			for (Map<String, Object> x : L(data.get("stores")))
				if (n(x, "onsite") == 1 && (near == null || dist(x, p) < dist(near, p))) near = x;
			String tel = s(M(data.get("rescue")), "tel");
			return ok("message", "救援请求已受理" + (near == null ? "" : "，最近的服务点：" + near.get("name") + "（约" + dist(near, p) / 1000 + "公里）")
					+ "，救援电话" + tel, "tel", tel);
		}
		case "Feedback":
			if (s(p, "msg").trim().isEmpty()) return fail(2, "请输入反馈内容");
			return ok("message", "感谢您的反馈");
		default:
			return null;
		}
	}
}
