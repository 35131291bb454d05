// Stand-in for the app's server (http://www.appserver.example:8080 and http://api.fuelapp.example:8080,
// /shipService/api/v1/...): a small working server in memory on 127.0.0.1:8080, seeded from /seed.json.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AppServer {
	static final String API = "/shipService/api/v1/";
	/** uploads are answered under this name (the app adds "www." to an avatar url itself) */
	static final String HEAD_BASE = "http://appserver.example:8080/shipService/upload/";
	static final String UPLOAD_BASE = "http://api.fuelapp.example:8080/shipService/upload/";
	static final String DOWNLOAD_BASE = "http://www.appserver.example:8080/shipService/download/";
	static final int RECHARGE = 0, FUEL = 1, APPOINT = 2, APPOINT_ASSIGNED = 3; // order types

	private static AppServer instance;

	final Gson gson = new Gson();
	final Random rnd = new Random();
	final JsonObject seed;
	final List<Station> stations = new ArrayList<>();
	final List<Coupon> coupons = new ArrayList<>();
	final List<News> news = new ArrayList<>();
	final List<User> users = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Card> cards = new ArrayList<>();
	final List<Consumption> consumptions = new ArrayList<>();
	final List<Fav> favs = new ArrayList<>();
	final List<Appraisal> appraisals = new ArrayList<>();
	final List<Feedback> feedback = new ArrayList<>();
	final Map<String, String> codes = new HashMap<>(); // phone or requestNo -> last SMS code
	final Map<String, Card> pendingCards = new HashMap<>(); // requestNo -> card waiting for sign
	final Map<Long, Map<Long, Integer>> claims = new HashMap<>(); // userId -> coupon id -> status (0 unused, 1 used)
	final Map<String, byte[]> uploads = new HashMap<>();
	byte[] updateFile;
	long seq = 100;
	HttpServer http;

	/** Starts the one server of this JVM (class loader) on port 8080 of the address stubs/hosts gives the server names (127.0.0.1), or returns it. */
	public static synchronized AppServer start() {
		if (instance == null) {
			try {
				AppServer s = new AppServer();
				s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.appserver.example"), 8080), 0);
				s.http.createContext("/shipService/", s::handle);
				s.http.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "app-server");
					t.setDaemon(true);
					return t;
				}));
				s.http.start();
				instance = s;
			} catch (IOException e) {
				throw new IllegalStateException("app server can't start on port 8080", e);
			}
		}
		return instance;
	}

	AppServer() throws IOException {
		try (InputStream in = AppServer.class.getResourceAsStream("/seed.json")) {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		Collections.addAll(stations, gson.fromJson(seed.get("stations"), Station[].class));
		Collections.addAll(coupons, gson.fromJson(seed.get("coupons"), Coupon[].class));
		Collections.addAll(news, gson.fromJson(seed.get("news"), News[].class));
		Collections.addAll(appraisals, gson.fromJson(seed.get("appraisals"), Appraisal[].class));
		String file = seed.getAsJsonObject("version").get("file").getAsString();
		try (InputStream in = AppServer.class.getResourceAsStream("/" + file)) {
			updateFile = in != null ? in.readAllBytes() : Files.readAllBytes(new File("stubs/server", file).toPath());
		}
	}

	// ---- for tests ----

	/** The last SMS code sent to a phone (register, reset, pay) or for a card-binding requestNo. */
	public synchronized String lastCode(String phoneOrRequestNo) {
		return codes.get(phoneOrRequestNo);
	}

	/** Back office: assigns a station to an appointment order (type 3, the station's price for the oil). */
	public synchronized Order assignStation(String orderNo, long osId) {
		Order o = find(orders, x -> x.orderNo.equals(orderNo));
		Station st = find(stations, x -> x.id == osId);
		o.type = APPOINT_ASSIGNED;
		o.osId = st.id;
		o.osName = st.name;
		o.osPicUrl = st.picUrl;
		for (Oil oil : st.oils) {
			if (oil.name.equals(o.productName)) {
				o.productId = oil.id;
				o.price = String.valueOf(oil.price);
			}
		}
		return o;
	}

	/** Back office: gives a user a coupon as claimed and unused, even one that has expired since. */
	public synchronized void giveCoupon(String phone, long couponId) {
		claims.computeIfAbsent(user(phone).id, k -> new LinkedHashMap<>()).put(couponId, 0);
	}

	public synchronized User user(String phone) {
		return find(users, u -> u.phone.equals(phone));
	}

	public synchronized Order order(String orderNo) {
		return find(orders, o -> o.orderNo.equals(orderNo));
	}

	/** The user's orders (recharges too), newest first. */
	public synchronized List<Order> orders(String phone) {
		User u = user(phone);
		return newestFirst(orders, o -> o.userId == u.id);
	}

	public synchronized List<Feedback> feedback() {
		return new ArrayList<>(feedback);
	}

	/** The file served as the newer version's download. */
	public synchronized void setUpdateFile(File f) throws IOException {
		updateFile = Files.readAllBytes(f.toPath());
	}

	// ---- state ----

	public static class User {
		public long id;
		public String phone, username, shipname, shipno, city, url, token;
		public double balance;
		public long registerDate;
		public int status = 1;
		public transient String password, deviceToken;
	}

	public static class Order {
		public long id, osId, productId, type;
		public String orderNo, createTime, num, price, bookTime, addr, sftOrderNo, osName, osPicUrl, money, consumeCode, productName;
		public int status;
		public transient long userId, couponId;
		public transient int bankId;
		public transient double amount;
	}

	public static class Feedback {
		public long userId;
		public String advice, email, time;
	}

	static class Oil {
		long id;
		String name, unit;
		float price;
	}

	static class Station {
		long id, cityId;
		String name, phone, address, picUrl, derate;
		double latitude, longitude, credit;
		int quality, service;
		Oil[] oils;
	}

	static class Coupon {
		long id, osId;
		String name, desc, startTime, endTime, limitValue, effectiveDay;
		int type, status;
		double faceValue;
	}

	static class News {
		long id, cid, reviewCount, userId;
		String title, descri, linkMan, phone, photo, price, city, address, tag, createTime;
		int infoType, infoTypeOne, infoTypeTwo, infoAction;
	}

	static class Card {
		int id;
		String bankCode, bankName, bankCardType, bankCardTypeName, cardNo;
		transient long userId;
		transient String bankCardNo, realName, idNo, idType, mobileNo;
	}

	static class Consumption {
		String id, describe, money, time;
		int type; // 1 refuel, 2 recharge, 3 deduction
		transient long userId;
	}

	static class Fav {
		long id, userId, faId;
		int type; // 1 station, 2 news
	}

	static class Appraisal {
		String osId, userId, content, credit, service, createTime, userPic, userName;
		double quality;
		transient long orderId;
	}

	// ---- http ----

	static class Req {
		final Map<String, String> p = new HashMap<>();
		String fileName;
		byte[] file;

		String str(String k) {
			return p.get(k);
		}

		String need(String k) {
			String v = p.get(k);
			if (v == null || v.trim().isEmpty())
				throw new Fail("缺少参数" + k);
			return v.trim();
		}

		long lng(String k, long def) {
			String v = p.get(k);
			try {
				return v == null || v.trim().isEmpty() ? def : Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				throw new Fail("参数" + k + "有误");
			}
		}

		int num(String k, int def) {
			return (int) lng(k, def);
		}
	}

	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(API)) {
				Req r = request(ex);
				JsonObject answer;
				synchronized (this) {
					try {
						answer = call(path.substring(API.length()), r);
					} catch (Fail f) {
						answer = envelope("500", f.getMessage(), null);
					}
				}
				send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				String name = path.substring(path.lastIndexOf('/') + 1);
				byte[] body = null;
				String type = "application/octet-stream";
				synchronized (this) {
					if (path.startsWith("/shipService/upload/")) {
						body = uploads.get(name);
						type = name.endsWith(".png") ? "image/png" : "image/jpeg";
					} else if (path.startsWith("/shipService/img/")) {
						body = picture(name);
						type = "image/png";
					} else if (path.startsWith("/shipService/download/")) {
						body = updateFile;
						type = "application/vnd.android.package-archive";
					} else if (path.startsWith("/shipService/page/") && seed.getAsJsonObject("pages").has(name)) {
						body = seed.getAsJsonObject("pages").get(name).getAsString().getBytes(StandardCharsets.UTF_8);
						type = "text/html;charset=UTF-8";
					}
				}
				if (body == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, type, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json;charset=UTF-8",
					envelope("500", "服务器繁忙，请稍后重试", null).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query string, url-encoded form or multipart form (fields plus the part named "file"). */
	static Req request(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim())
					.getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, boundary, 0);
			while (at >= 0) {
				int start = at + boundary.length + 2; // past the boundary and its CRLF
				int next = indexOf(body, boundary, start);
				if (next < 0)
					break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // less the CRLF before the boundary
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				if (fileName != null) {
					r.fileName = fileName;
					r.file = content;
				} else if (name != null) {
					r.p.put(name, new String(content, StandardCharsets.UTF_8));
				}
				at = next;
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), r.p);
		}
		return r;
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0)
			i = head.indexOf(";" + name + "=\"");
		if (i < 0)
			return null;
		int from = i + name.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** A solid PNG, its colour from the name, for the seed's picture urls. */
	static byte[] picture(String name) throws IOException {
		int w = 160, h = 120, c = name.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0); // no filter
			for (int x = 0; x < w; x++) {
				raw.write(96 + (c & 0x7f));
				raw.write(96 + (c >> 7 & 0x7f));
				raw.write(96 + (c >> 14 & 0x7f));
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- answers ----

	JsonObject envelope(String code, String msg, Object result) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.add("result", result == null ? JsonNull.INSTANCE : gson.toJsonTree(result));
		return o;
	}

	JsonObject ok(Object result) {
		return envelope("200", "成功", result);
	}

	/** One page (page or pageNo from 1, pageSize 15) and totalPages. */
	JsonObject page(List<?> all, Req r) {
		int size = r.num("pageSize", 15);
		int page = Math.max(1, r.num("page", r.num("pageNo", 1)));
		JsonArray arr = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			arr.add(gson.toJsonTree(all.get(i)));
		JsonObject o = ok(arr);
		o.addProperty("totalPages", (all.size() + size - 1) / size);
		return o;
	}

	static <T> T find(List<T> list, Predicate<T> p) {
		for (T t : list)
			if (p.test(t))
				return t;
		return null;
	}

	static <T> List<T> newestFirst(List<T> list, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (int i = list.size() - 1; i >= 0; i--)
			if (p.test(list.get(i)))
				out.add(list.get(i));
		return out;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "yyyyMMddHHmmss" (as the app sends it) to "yyyy-MM-dd HH:mm:ss"; other text stays. */
	static String time(String t) {
		if (t != null && t.matches("\\d{14}"))
			return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":"
					+ t.substring(10, 12) + ":" + t.substring(12);
		return t;
	}

	static double money(double v) {
		return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	void sms(String to) {
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(to, code);
		System.out.println("[AppServer] SMS code for " + to + ": " + code);
	}

	void checkCode(String key, String code) {
		if (code == null || !code.trim().equals(codes.get(key)))
			throw new Fail("验证码错误");
	}

	User user(Req r) {
		long id = r.lng("userId", 0);
		User u = find(users, x -> x.id == id);
		if (u == null)
			throw new Fail("用户不存在，请重新登录");
		return u;
	}

	User byPhone(Req r) {
		String phone = r.need("phone");
		User u = find(users, x -> x.phone.equals(phone));
		if (u == null)
			throw new Fail("该手机号尚未注册");
		return u;
	}

	Station station(long id) {
		Station st = find(stations, x -> x.id == id);
		if (st == null)
			throw new Fail("加油站不存在");
		return st;
	}

	News oneNews(long id) {
		News n = find(news, x -> x.id == id);
		if (n == null)
			throw new Fail("信息不存在或已删除");
		return n;
	}

	Order userOrder(User u, Req r) {
		String no = r.need("orderNo");
		Order o = find(orders, x -> x.orderNo.equals(no) && x.userId == u.id);
		if (o == null)
			throw new Fail("订单不存在");
		return o;
	}

	Card card(User u, long id) {
		Card c = find(cards, x -> x.id == id && x.userId == u.id);
		if (c == null)
			throw new Fail("银行卡不存在");
		return c;
	}

	void payable(Order o) {
		if (o.status == 11)
			throw new Fail("预约订单尚未确认，请等待客服联系");
		if (o.status != 0 && o.status != 2 && o.status != 12)
			throw new Fail("该订单不能支付");
		// a coupon is spent when its order is paid, so an unpaid order holds none
		if (o.couponId != 0 && claims.get(o.userId).get(o.couponId) != 0)
			throw new Fail("优惠券不可用");
	}

	JsonObject userJson(User u) {
		JsonObject j = gson.toJsonTree(u).getAsJsonObject();
		j.addProperty("orderCount", newestFirst(orders, o -> o.userId == u.id && o.type != RECHARGE).size());
		int unused = 0;
		for (int st : claims.getOrDefault(u.id, Collections.emptyMap()).values())
			if (st == 0)
				unused++;
		j.addProperty("couponCount", unused);
		j.addProperty("cardCount", newestFirst(cards, c -> c.userId == u.id).size());
		return j;
	}

	JsonObject stationJson(Station st) {
		JsonObject j = new JsonObject();
		j.addProperty("id", st.id);
		j.addProperty("name", st.name);
		j.addProperty("picUrl", st.picUrl);
		j.addProperty("latitude", st.latitude);
		j.addProperty("longitude", st.longitude);
		j.addProperty("derate", st.derate);
		j.addProperty("couponFlag", find(coupons, c -> c.osId == st.id && !expired(c)) != null ? 1 : 0);
		j.addProperty("credit", (int) Math.round(score(st, 0)));
		j.addProperty("appraiseNum", String.valueOf(newestFirst(appraisals, a -> a.osId.equals(String.valueOf(st.id))).size()));
		j.addProperty("status", 1);
		j.add("oils", gson.toJsonTree(st.oils));
		return j;
	}

	JsonObject stationInfoJson(Station st) {
		JsonObject j = new JsonObject();
		j.addProperty("id", st.id);
		j.addProperty("name", st.name);
		j.addProperty("phone", st.phone);
		j.addProperty("address", st.address);
		j.addProperty("picUrl", st.picUrl);
		j.addProperty("derate", st.derate);
		j.addProperty("credit", Math.round(score(st, 0) * 10) / 10.0);
		j.addProperty("quality", (int) Math.round(score(st, 1)));
		j.addProperty("service", (int) Math.round(score(st, 2)));
		j.addProperty("latitude", st.latitude);
		j.addProperty("longitude", st.longitude);
		j.add("oils", gson.toJsonTree(st.oils));
		return j;
	}

	/** Average of the station's appraisals (0 credit, 1 quality, 2 service), else the seed's score. */
	double score(Station st, int which) {
		double sum = 0;
		int n = 0;
		for (Appraisal a : appraisals) {
			if (a.osId.equals(String.valueOf(st.id))) {
				sum += which == 0 ? Double.parseDouble(a.credit) : which == 1 ? a.quality : Double.parseDouble(a.service);
				n++;
			}
		}
		return n > 0 ? sum / n : which == 0 ? st.credit : which == 1 ? st.quality : st.service;
	}

	static boolean expired(Coupon c) {
		return c.endTime != null && c.endTime.compareTo(now()) < 0;
	}

	JsonObject category(long id) {
		for (JsonElement e : seed.getAsJsonArray("newsCategories"))
			if (e.getAsJsonObject().get("id").getAsLong() == id)
				return e.getAsJsonObject();
		throw new Fail("分类不存在");
	}

	/** Lenient JSON of changed fields, e.g. {username:新名字}; a value JSON can't read is taken whole. */
	static JsonObject lenient(String s) {
		try {
			JsonElement e = JsonParser.parseString(s);
			if (e.isJsonObject())
				return e.getAsJsonObject();
		} catch (RuntimeException e) {
			// below
		}
		JsonObject o = new JsonObject();
		String body = s.trim().replaceAll("^\\{|\\}$", "");
		int colon = body.indexOf(':');
		if (colon > 0)
			o.addProperty(body.substring(0, colon).trim().replace("\"", ""), body.substring(colon + 1).trim().replaceAll("^\"|\"$", ""));
		return o;
	}

	static String str(JsonObject j, String k) {
		return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : null;
	}

	static float price(String p) {
		try {
			return Float.parseFloat(p);
		} catch (Exception e) {
			return 0;
		}
	}

	void paid(Order o, User u, String how) {
		o.status = 1;
		if (o.couponId != 0)
			claims.get(u.id).put(o.couponId, 1);
		Consumption c = new Consumption();
		c.id = String.valueOf(++seq);
		c.userId = u.id;
		c.time = now();
		if (o.type == RECHARGE) {
			u.balance = BigDecimal.valueOf(u.balance).add(BigDecimal.valueOf(o.amount)).doubleValue();
			c.type = 2;
			c.money = "+" + o.money;
			c.describe = "在线充值(" + how + ")";
		} else {
			o.consumeCode = String.format("%08d", rnd.nextInt(100000000));
			c.type = 1;
			c.money = "-" + o.money;
			c.describe = o.osName + " " + o.productName + " " + o.num + "升(" + how + ")";
		}
		consumptions.add(c);
	}

	JsonObject call(String name, Req r) {
		switch (name) {
		// ---- accounts ----
		case "user/code": {
			String phone = r.need("phone");
			if (!phone.matches("1\\d{10}"))
				throw new Fail("手机号格式不正确");
			sms(phone);
			return ok(null);
		}
		case "user/register": {
			JsonObject j = JsonParser.parseString(r.need("param")).getAsJsonObject();
			String phone = str(j, "phone"), password = str(j, "password");
			if (phone == null || password == null || password.isEmpty())
				throw new Fail("请输入手机号和密码");
			if (find(users, x -> x.phone.equals(phone)) != null)
				throw new Fail("该手机号已注册");
			checkCode(phone, str(j, "code"));
			User u = new User();
			u.id = ++seq;
			u.phone = phone;
			u.password = password;
			u.username = str(j, "username");
			u.shipname = str(j, "shipname");
			u.shipno = str(j, "shipno");
			u.registerDate = System.currentTimeMillis();
			users.add(u);
			return ok(null);
		}
		case "user/login": {
			String phone = r.need("phone");
			User u = find(users, x -> x.phone.equals(phone));
			if (u == null || !u.password.equals(r.str("password")))
				throw new Fail("手机号或密码错误");
			u.deviceToken = r.str("deviceToken");
			u.token = UUID.randomUUID().toString().replace("-", "");
			return ok(userJson(u));
		}
		case "user/update": {
			User u = byPhone(r);
			checkCode(u.phone, r.str("code"));
			u.password = r.need("password");
			return ok(null);
		}
		case "userInfo/updateUser": {
			User u = byPhone(r);
			for (Map.Entry<String, JsonElement> e : lenient(r.need("userInfo")).entrySet()) {
				String v = e.getValue().isJsonNull() ? null : e.getValue().getAsString();
				switch (e.getKey()) {
				case "username": u.username = v; break;
				case "shipname": u.shipname = v; break;
				case "shipno": u.shipno = v; break;
				case "city": u.city = v; break;
				default: throw new Fail("不能修改" + e.getKey());
				}
			}
			return ok(userJson(u));
		}
		case "userInfo/uploadHeadImg": {
			User u = byPhone(r);
			u.url = HEAD_BASE + store("head" + u.id, r);
			JsonObject j = new JsonObject();
			j.addProperty("url", u.url);
			return ok(j);
		}
		case "userInfo/advice": {
			Feedback f = new Feedback();
			f.userId = r.lng("userId", 0);
			f.advice = r.need("advice");
			f.email = r.str("email");
			f.time = now();
			feedback.add(f);
			return ok(null);
		}
		case "userInfo/consumeInfo": {
			User u = user(r);
			return page(newestFirst(consumptions, c -> c.userId == u.id), r);
		}
		case "userInfo/aboutUs":
			return ok(seed.get("about"));

		// ---- favourites ----
		case "userInfo/savefavorite": {
			User u = user(r);
			int type = r.num("type", 0);
			long faId = r.lng("faId", 0);
			if (type == 1)
				station(faId);
			else if (type == 2)
				oneNews(faId);
			else
				throw new Fail("收藏类型有误");
			if (find(favs, f -> f.userId == u.id && f.type == type && f.faId == faId) != null)
				throw new Fail("您已经收藏过了");
			Fav f = new Fav();
			f.id = ++seq;
			f.userId = u.id;
			f.type = type;
			f.faId = faId;
			favs.add(f);
			return ok(null);
		}
		case "userInfo/myfavorite": {
			User u = user(r);
			int type = r.num("type", 1);
			List<JsonObject> list = new ArrayList<>();
			for (Fav f : newestFirst(favs, f -> f.userId == u.id && f.type == type)) {
				JsonObject j = new JsonObject();
				j.addProperty("id", f.id);
				if (type == 1) {
					Station st = find(stations, s -> s.id == f.faId);
					if (st == null)
						continue;
					j.addProperty("type", f.type);
					j.addProperty("userId", f.userId);
					j.add("oilStation", stationJson(st));
				} else {
					News n = find(news, x -> x.id == f.faId);
					if (n == null)
						continue;
					j.add("info", gson.toJsonTree(n));
				}
				list.add(j);
			}
			return page(list, r);
		}
		case "userInfo/deleteFavorite": {
			long id = r.lng("id", 0);
			if (!favs.removeIf(f -> f.id == id))
				throw new Fail("收藏不存在");
			return ok(null);
		}

		// ---- home ----
		case "home/getAdvert":
			return ok(seed.get("adverts"));
		case "checkVersion": {
			JsonObject v = seed.getAsJsonObject("version");
			if (v.get("vercode").getAsInt() <= r.num("vercode", 0))
				return ok(null);
			JsonObject j = new JsonObject();
			j.addProperty("name", v.get("name").getAsString());
			j.addProperty("url", DOWNLOAD_BASE + v.get("name").getAsString() + ".apk");
			j.addProperty("description", v.get("description").getAsString());
			j.addProperty("vercode", v.get("vercode").getAsInt());
			return ok(j);
		}

		// ---- orders ----
		case "order/list": {
			User u = user(r);
			boolean finished = r.num("status", 1) == 9;
			return page(newestFirst(orders, o -> o.userId == u.id && o.type != RECHARGE
					&& (o.status >= 3 && o.status <= 9) == finished), r);
		}
		case "order/cpo": {
			User u = user(r);
			Station st = station(r.lng("osId", 0));
			long productId = r.lng("productId", 0);
			Oil oil = null;
			for (Oil x : st.oils)
				if (x.id == productId || (productId == 0 && x.name.equals(r.str("productName"))))
					oil = x;
			if (oil == null)
				throw new Fail("该加油站没有此油品");
			int num = r.num("num", 0);
			if (num <= 0)
				throw new Fail("请输入加油数量");
			float price = price(r.need("price"));
			Order o = null;
			if (r.str("orderNo") != null && !r.str("orderNo").isEmpty()) {
				o = userOrder(u, r);
				if (o.type != APPOINT_ASSIGNED || (o.status != 11 && o.status != 12))
					throw new Fail("该订单不能修改");
				if (o.osId != st.id)
					throw new Fail("加油站与预约订单不符");
			}
			// as the app shows it: price x num, less the first full-reduction rule per whole threshold, less the coupon
			float total = num * price;
			if (st.derate != null && !st.derate.isEmpty()) {
				String[] rule = st.derate.split(",")[0].split("-");
				float max = Float.parseFloat(rule[0]), cut = Float.parseFloat(rule[1]);
				if (total >= max)
					total -= cut * (int) (total / max);
			}
			long couponId = r.lng("couponId", 0);
			Map<Long, Integer> mine = claims.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
			if (couponId != 0) {
				Coupon c = find(coupons, x -> x.id == couponId);
				Integer state = mine.get(couponId);
				if (c == null || state == null || state != 0 || expired(c))
					throw new Fail("优惠券不可用");
				if (!(total > c.faceValue))
					throw new Fail("支付总计必须大于所选优惠劵价格");
				total -= c.faceValue;
			}
			if (o == null) {
				o = new Order();
				o.id = ++seq;
				o.orderNo = orderNo();
				o.userId = u.id;
				o.type = r.num("op", FUEL);
				o.createTime = now();
				o.status = 0;
				orders.add(o);
			} else {
				o.status = 12;
			}
			o.osId = st.id;
			o.osName = st.name;
			o.osPicUrl = st.picUrl;
			o.productId = oil.id;
			o.productName = oil.name;
			o.price = r.need("price");
			o.num = String.valueOf(num);
			o.bookTime = time(r.str("bookTime"));
			o.couponId = couponId;
			o.amount = money(total);
			o.money = String.valueOf(o.amount);
			return ok(created(o));
		}
		case "order/cmo": {
			User u = user(r);
			Order o = new Order();
			o.productName = r.need("productName");
			int num = r.num("num", 0);
			if (num <= 0)
				throw new Fail("请输入加油数量");
			o.id = ++seq;
			o.orderNo = orderNo();
			o.userId = u.id;
			o.type = APPOINT;
			o.status = 11;
			o.num = String.valueOf(num);
			o.bookTime = time(r.need("bookTime"));
			o.addr = r.str("addr");
			o.createTime = now();
			o.money = "0.0";
			orders.add(o);
			return ok(created(o));
		}
		case "order/prc": {
			User u = user(r);
			Card c = card(u, r.lng("bankId", 0));
			double amount;
			try {
				amount = money(Double.parseDouble(r.need("amount")));
			} catch (NumberFormatException e) {
				throw new Fail("请输入充值金额");
			}
			if (amount <= 0)
				throw new Fail("请输入充值金额");
			Order o = new Order();
			o.id = ++seq;
			o.orderNo = orderNo();
			o.userId = u.id;
			o.type = RECHARGE;
			o.status = 0;
			o.productName = "余额充值";
			o.bankId = c.id;
			o.amount = amount;
			o.money = String.valueOf(amount);
			o.createTime = now();
			orders.add(o);
			return ok(created(o));
		}
		case "order/pfp": {
			User u = user(r);
			Order o = userOrder(u, r);
			payable(o);
			Card c = card(u, r.lng("bankId", 0));
			o.bankId = c.id;
			sms(c.mobileNo);
			return ok(null);
		}
		case "order/pay": {
			User u = user(r);
			Order o = userOrder(u, r);
			payable(o);
			if (o.bankId == 0)
				throw new Fail("请先获取验证码");
			checkCode(card(u, o.bankId).mobileNo, r.str("code"));
			paid(o, u, "银行卡");
			return ok(null);
		}
		case "order/crcp": {
			User u = user(r);
			Order o = userOrder(u, r);
			payable(o);
			if (o.type == RECHARGE)
				throw new Fail("充值订单不能用余额支付");
			sms(u.phone);
			return ok(null);
		}
		case "order/rcp": {
			User u = user(r);
			Order o = userOrder(u, r);
			payable(o);
			if (o.type == RECHARGE)
				throw new Fail("充值订单不能用余额支付");
			checkCode(u.phone, r.str("code"));
			if (u.balance < o.amount)
				throw new Fail("对不起，您的账号余额不足，请充值或选择其它支付方式");
			u.balance = BigDecimal.valueOf(u.balance).subtract(BigDecimal.valueOf(o.amount)).doubleValue();
			paid(o, u, "余额");
			return ok(null);
		}

		// ---- bank cards ----
		case "bank/list": {
			User u = user(r);
			return ok(newestFirst(cards, c -> c.userId == u.id));
		}
		case "bank/unsign": {
			User u = user(r);
			cards.remove(card(u, r.lng("bankId", 0)));
			return ok(null);
		}
		case "bank/instList":
			return ok(seed.get("banks"));
		case "bank/pfs": {
			User u = user(r);
			Card c = new Card();
			c.userId = u.id;
			c.bankCardNo = r.need("bankCardNo").replace(" ", "");
			c.mobileNo = r.need("mobileNo");
			c.realName = r.need("realName");
			c.idNo = r.need("idNo");
			c.idType = r.str("idType");
			c.bankCode = r.need("bankCode");
			c.bankName = r.str("bankName");
			c.bankCardType = r.str("bankCardType");
			c.bankCardTypeName = "CR".equals(c.bankCardType) ? "信用卡" : "借记卡";
			c.cardNo = c.bankCardNo.substring(Math.max(0, c.bankCardNo.length() - 4));
			if (find(cards, x -> x.userId == u.id && x.bankCardNo.equals(c.bankCardNo)) != null)
				throw new Fail("该银行卡已绑定");
			String requestNo = "RQ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
			pendingCards.put(requestNo, c);
			sms(requestNo);
			JsonObject j = new JsonObject();
			j.addProperty("requestNo", requestNo);
			return ok(j);
		}
		case "bank/sign": {
			User u = user(r);
			String requestNo = r.need("requestNo");
			Card c = pendingCards.get(requestNo);
			if (c == null || c.userId != u.id)
				throw new Fail("绑卡请求不存在，请重新获取验证码");
			checkCode(requestNo, r.str("code"));
			pendingCards.remove(requestNo);
			c.id = (int) ++seq;
			cards.add(c);
			return ok(null);
		}

		// ---- coupons ----
		case "coupon/list": {
			long osid = r.lng("osid", 0);
			List<Coupon> list = new ArrayList<>();
			for (Coupon c : coupons)
				if (c.osId == osid && !expired(c))
					list.add(c);
			return page(list, r);
		}
		case "coupon/get": {
			User u = user(r);
			long cid = r.lng("cid", 0);
			Coupon c = find(coupons, x -> x.id == cid);
			if (c == null || expired(c))
				throw new Fail("优惠券不存在或已过期");
			Map<Long, Integer> mine = claims.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
			if (mine.containsKey(cid))
				throw new Fail("您已经领取过该优惠券");
			mine.put(cid, 0);
			return ok(null);
		}
		case "coupon/user": {
			User u = user(r);
			String s = r.str("s");
			List<JsonObject> list = new ArrayList<>();
			for (Map.Entry<Long, Integer> e : claims.getOrDefault(u.id, Collections.emptyMap()).entrySet()) {
				if (s != null && !s.isEmpty() && e.getValue() != Integer.parseInt(s))
					continue;
				JsonObject j = gson.toJsonTree(find(coupons, c -> c.id == e.getKey())).getAsJsonObject();
				j.addProperty("status", e.getValue());
				list.add(j);
			}
			return page(list, r);
		}

		// ---- news ----
		case "info/infoType":
			return ok(category(r.lng("id", 0)));
		case "info/getInfo": {
			JsonObject f = r.str("param") == null ? new JsonObject() : JsonParser.parseString(r.str("param")).getAsJsonObject();
			int type = f.has("infoType") ? f.get("infoType").getAsInt() : 0;
			int action = f.has("infoAction") ? f.get("infoAction").getAsInt() : 0; // 0: 出售/求购, both
			int one = f.has("infoTypeOne") ? f.get("infoTypeOne").getAsInt() : 0;
			int two = f.has("infoTypeTwo") ? f.get("infoTypeTwo").getAsInt() : 0;
			String city = str(f, "city"), order = str(f, "price");
			List<News> list = newestFirst(news, n -> (type == 0 || n.infoType == type) && (action == 0 || n.infoAction == action)
					&& (one == 0 || n.infoTypeOne == one) && (two == 0 || n.infoTypeTwo == two)
					&& (city == null || city.equals(n.city)));
			if ("1".equals(order))
				list.sort(Comparator.comparingDouble((News n) -> price(n.price)).reversed());
			else if ("2".equals(order))
				list.sort(Comparator.comparingDouble((News n) -> price(n.price)));
			return page(list, r);
		}
		case "info/saveInfo": {
			long userId = user(r).id;
			News n = gson.fromJson(r.need("info"), News.class);
			category(n.infoType);
			if (n.title == null || n.title.trim().isEmpty())
				throw new Fail("请输入标题");
			if (n.id > 0) {
				News old = oneNews(n.id);
				if (old.userId != userId)
					throw new Fail("只能修改自己发布的信息");
				n.createTime = old.createTime;
				n.reviewCount = old.reviewCount;
				news.set(news.indexOf(old), n);
			} else {
				n.id = ++seq;
				n.createTime = now();
				n.reviewCount = 0;
				news.add(n);
			}
			n.userId = userId;
			n.cid = 0;
			if (n.photo != null && n.photo.trim().isEmpty())
				n.photo = null;
			return ok(null);
		}
		case "info/uploadPicture": {
			JsonObject j = new JsonObject();
			j.addProperty("url", UPLOAD_BASE + store("info", r));
			return ok(j);
		}
		case "info/review": {
			oneNews(r.lng("infoId", 0)).reviewCount++;
			return ok(null);
		}
		case "info/infoDetail":
			return ok(oneNews(r.lng("id", 0)));
		case "info/deleteInfo": {
			long userId = user(r).id;
			News n = oneNews(r.lng("id", 0));
			if (n.userId != userId)
				throw new Fail("只能删除自己发布的信息");
			news.remove(n);
			return ok(null);
		}
		case "info/myInfo": {
			long userId = user(r).id;
			return page(newestFirst(news, n -> n.userId == userId), r);
		}

		// ---- stations ----
		case "os/city":
			return ok(seed.get("cities"));
		case "os/station": {
			long city = r.lng("cityid", 0);
			String key = r.str("oilname") == null ? "" : r.str("oilname").trim();
			JsonArray arr = new JsonArray();
			for (Station st : stations) {
				boolean hit = key.isEmpty() || st.name.contains(key);
				for (Oil oil : st.oils)
					hit |= oil.name.contains(key);
				if ((city == 0 || st.cityId == city) && hit)
					arr.add(stationJson(st));
			}
			return ok(arr);
		}
		case "os/detail":
			return ok(stationInfoJson(station(r.lng("osid", 0))));
		case "os/saveAppraise": {
			JsonObject j = JsonParser.parseString(r.need("oilAppraise")).getAsJsonObject();
			long userId = j.has("userid") ? j.get("userid").getAsLong() : 0;
			long orderId = j.has("orderId") ? j.get("orderId").getAsLong() : 0;
			User u = find(users, x -> x.id == userId);
			Order o = find(orders, x -> x.id == orderId && x.userId == userId);
			if (u == null || o == null || o.osId == 0)
				throw new Fail("订单不存在");
			if (o.status == 9)
				throw new Fail("该订单已评价");
			if (o.status != 1 && o.status != 13)
				throw new Fail("订单尚未完成支付，不能评价");
			String content = str(j, "content");
			if (content == null || content.trim().isEmpty())
				throw new Fail("写点儿评价吧");
			Appraisal a = new Appraisal();
			a.osId = String.valueOf(o.osId);
			a.userId = String.valueOf(u.id);
			a.orderId = o.id;
			a.content = content;
			a.credit = String.valueOf(j.has("credit") ? j.get("credit").getAsInt() : 0);
			a.service = String.valueOf(j.has("service") ? j.get("service").getAsInt() : 0);
			a.quality = j.has("quality") ? j.get("quality").getAsInt() : 0;
			a.createTime = now();
			a.userName = u.username;
			a.userPic = u.url == null ? null : u.url.replace("http://", "http://www.");
			appraisals.add(a);
			o.status = 9;
			return ok(null);
		}
		case "os/appraise": {
			String osId = String.valueOf(r.lng("osId", 0));
			return page(newestFirst(appraisals, a -> a.osId.equals(osId)), r);
		}
		default:
			throw new Fail("接口不存在:" + name);
		}
	}

	String orderNo() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", seq % 10000);
	}

	JsonObject created(Order o) {
		JsonObject j = new JsonObject();
		j.addProperty("orderNo", o.orderNo);
		j.addProperty("sessionToken", UUID.randomUUID().toString().replace("-", ""));
		if (o.amount > 0)
			j.addProperty("amount", o.money);
		j.addProperty("orderCreateTime", System.currentTimeMillis());
		return j;
	}

	/** Keeps an uploaded file (the multipart part "file") and gives its name under /shipService/upload/. */
	String store(String prefix, Req r) {
		if (r.file == null || r.file.length == 0)
			throw new Fail("请选择图片");
		String ext = r.fileName != null && r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg";
		String name = prefix + "_" + (++seq) + ext.toLowerCase();
		uploads.put(name, r.file);
		return name;
	}
}
