/*
 * BackendStub: a stand-in for the shop's server (the order desk's backend), written from the app's callers
 * (LoginActivity, ForgetPwd/ModifyPwdActivity, MainActivity, MessageActivity, AssementActivity, Order_PartFragment,
 * OrderDetailActivity, HttpMethodUtil, MsgService, AppUpdateService). It answers requests in proxy form
 * (GET http://203.0.113.1/Android/... HTTP/1.1): the app reaches it through http.proxyHost/http.proxyPort.
 * Its starting data is data/seed.json (shops, each with its account, orders, comments and messages); the work
 * (login, codes, passwords, order paging and status changes, messages handed out once) is done on that data in
 * memory. Any other GET serves a file from data/files/, a multipart POST stores its files in a temp dir.
 * Run: java -cp <classes>:gson-2.10.1.jar backend.BackendStub [port]   (repo root as working directory)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {

	/** The account of the seed's first shop (data/seed.json). */
	public static final String PHONE = "13912345678";
	public static final String PASSWORD = "yk123456";
	public static final String OPEN_ID = "oYKG-b1-7f3a9c2e";
	public static final int DEFAULT_PORT = 38471;

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern STATUS_KEY = Pattern.compile("status\\[\\d+\\]");
	private static final Pattern PHONE_RULE = Pattern.compile("^13\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}|14[0-9]{9}$");
	// the server's own clock zone: year/month of an order are read in it
	private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
	private static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
		public int compare(JsonObject a, JsonObject b) {
			return Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong());
		}
	};

	private final HttpServer server;
	private final ExecutorService pool;
	private final Path files;
	private final SecureRandom random = new SecureRandom();
	private Path uploads;

	// state, fresh from the seed at each start
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> sentCodes = new HashMap<String, String>();  // last code sent, per phone
	private final Set<String> usedCodes = new HashSet<String>();                 // phone:code already spent
	private final List<Shop> shops = new ArrayList<Shop>();
	private final JsonObject upgrade;

	/** A shop of the seed: its account's phone and openId, user, business and its data. */
	private static final class Shop {
		String phone, openId;
		JsonObject user, business;
		final List<JsonObject> orders = new ArrayList<JsonObject>();
		final List<JsonObject> comments = new ArrayList<JsonObject>();
		final List<JsonObject> messages = new ArrayList<JsonObject>();
		final Set<String> handedOut = new HashSet<String>();  // message ids given out
	}

	private BackendStub(Path data, int port) throws IOException {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("shops")) {
			JsonObject s = e.getAsJsonObject(), account = s.getAsJsonObject("account");
			Shop shop = new Shop();
			shop.phone = account.get("phoneNum").getAsString();
			shop.openId = account.get("openId").getAsString();
			shop.user = s.getAsJsonObject("user");
			shop.business = s.getAsJsonObject("business");
			for (JsonElement o : s.getAsJsonArray("orders")) shop.orders.add(o.getAsJsonObject());
			for (JsonElement c : s.getAsJsonArray("comments")) shop.comments.add(c.getAsJsonObject());
			for (JsonElement m : s.getAsJsonArray("messages")) shop.messages.add(m.getAsJsonObject());
			// handed out oldest first: the app's local row ids then grow with time (MessageActivity pages by them)
			shop.messages.sort(NEWEST_FIRST.reversed());
			passwords.put(shop.phone, account.get("password").getAsString());
			shops.add(shop);
		}
		upgrade = seed.getAsJsonObject("upgrade");
		files = data.resolve("files").toAbsolutePath().normalize();

		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		System.out.println("[backend] listening on 127.0.0.1:" + port() + ", data " + data.toAbsolutePath());
	}

	/** Starts a stand-in with fresh state from the seed (data dir: system property backend.data). */
	public static BackendStub start(int port) {
		try {
			return new BackendStub(Paths.get(System.getProperty("backend.data", "stubs/server/data")), port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("http.proxyPort", DEFAULT_PORT);
		final BackendStub stub = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		System.out.println("[backend] shop account " + PHONE + " / " + PASSWORD + "; Ctrl-C stops");
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			stub.stop();
		}
	}

	// ---- read-only state for tests ----

	public int port() {
		return server.getAddress().getPort();
	}

	/** The last code sent to that phone by PhoneCode/send.do, null when none. */
	public synchronized String lastCode(String phone) {
		return sentCodes.get(phone);
	}

	/** The status of that order now, -1 when there is no such order. */
	public synchronized int orderStatus(String orderId) {
		for (Shop s : shops) {
			JsonObject o = order(s, orderId);
			if (o != null) return o.get("status").getAsInt();
		}
		return -1;
	}

	/** The password of that phone's account now, null when there is none. */
	public synchronized String password(String phone) {
		return passwords.get(phone);
	}

	/** Where uploaded files went (null before the first upload). */
	public synchronized Path uploadDir() {
		return uploads;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath() == null ? "" : ex.getRequestURI().getPath();
			while (path.startsWith("/")) path = path.substring(1);
			String method = ex.getRequestMethod();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			System.out.println("[backend] " + method + " /" + path);
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				send(ex, 200, upload(type, body));
				return;
			}
			Map<String, List<String>> p = new LinkedHashMap<String, List<String>>();
			form(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equals(method) && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			JsonObject answer = call(path, p);
			if (answer != null) {
				send(ex, 200, answer);
			} else if ("GET".equals(method)) {
				file(ex, path);
			} else {
				send(ex, 404, fail("接口不存在"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, fail("服务器错误"));
		} finally {
			ex.close();
		}
	}

	private static void form(String raw, Map<String, List<String>> p) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			p.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
		}
	}

	private static void send(HttpExchange ex, int status, JsonObject answer) throws IOException {
		byte[] b = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private void file(HttpExchange ex, String path) throws IOException {
		Path f = files.resolve(path).normalize();
		if (path.isEmpty() || !f.startsWith(files) || !Files.isRegularFile(f)) {
			byte[] b = ("not found: /" + path).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(404, b.length);
			ex.getResponseBody().write(b);
			return;
		}
		String name = f.getFileName().toString().toLowerCase();
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
		byte[] b = Files.readAllBytes(f);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	// multipart/form-data: files into a temp dir, text fields only logged
	private synchronized JsonObject upload(String type, byte[] body) throws IOException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find()) return fail("上传失败");
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		if (uploads == null) {
			Path tmp = Paths.get(System.getProperty("java.io.tmpdir"));
			Files.createDirectories(tmp);
			uploads = Files.createTempDirectory(tmp, "backend-uploads");
		}
		int stored = 0;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;  // CRLF after the boundary
			int next = indexOf(body, delim, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head < 0 || head > next) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			int end = Math.max(head + 4, next - 2);  // CRLF before the next boundary
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			String field = nm.find() ? nm.group(1) : "?";
			if (fn.find() && !fn.group(1).isEmpty()) {
				String name = Paths.get(fn.group(1).replace('\\', '/')).getFileName().toString();
				Path target = uploads.resolve((++stored) + "-" + name);
				Files.write(target, Arrays.copyOfRange(body, head + 4, end));
				System.out.println("[backend] upload " + field + " -> " + target + " (" + Files.size(target) + " bytes)");
			} else {
				System.out.println("[backend] upload field " + field + "=" + new String(body, head + 4, end - head - 4, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return ok("上传成功", null);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---- answers ----

	private static JsonObject ok(String msg, JsonElement data) {
		return answer(0, msg, data);
	}

	private static JsonObject fail(String msg) {
		return answer(1, msg, null);
	}

	private static JsonObject answer(int code, String msg, JsonElement data) {
		JsonObject state = new JsonObject();
		state.addProperty("code", code);
		state.addProperty("msg", msg);
		JsonObject a = new JsonObject();
		a.add("state", state);
		if (data != null) a.add("data", data);
		return a;
	}

	private static String get(Map<String, List<String>> p, String name) {
		List<String> v = p.get(name);
		return v == null || v.isEmpty() ? null : v.get(0).trim();
	}

	private static int number(Map<String, List<String>> p, String name, int fallback) {
		try {
			return Integer.parseInt(get(p, name));
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	// ---- the endpoints (null: not an endpoint) ----

	private synchronized JsonObject call(String path, Map<String, List<String>> p) {
		switch (path) {
		case "Android/Login/business.do": return login(get(p, "phoneNum"), get(p, "password"));
		case "Android/PhoneCode/send.do": return sendCode(get(p, "phoneNum"));
		case "Android/User/updatePass.do": return updatePass(p);
		case "Android/Business/getByOpenId.do": {
			Shop s = shop(get(p, "open_id"));
			return s != null ? ok("获取成功", s.business) : fail("商家不存在，请重新登录");
		}
		case "Android/Message/getBusinessMessage.do": return messages(get(p, "open_id"));
		case "Android/Business/selectBusiness_Comment.do": return comments(p);
		case "Android/Orders/selectByBusiness.do": return selectOrders(p);
		case "Android/Orders/getById.do":
		case "Android/Orders/ok.do":
		case "Android/Orders/tran.do": return orderCall(path.substring(path.lastIndexOf('/') + 1), p);
		case "Android/SystemConfig/getSoftwareUpgrade.do": return ok("获取成功", upgrade);
		default: return null;
		}
	}

	/** The shop of that openId, null when none. */
	private Shop shop(String open) {
		for (Shop s : shops) {
			if (s.openId.equals(open)) return s;
		}
		return null;
	}

	private JsonObject login(String phone, String pwd) {
		if (phone == null || phone.isEmpty() || pwd == null || pwd.isEmpty()) return fail("请输入用户名和密码");
		for (Shop s : shops) {
			if (!s.phone.equals(phone) || !pwd.equals(passwords.get(phone))) continue;
			JsonObject data = new JsonObject();
			data.addProperty("openId", s.openId);
			data.add("user", s.user);
			return ok("登录成功", data);
		}
		return fail("用户名或密码错误");
	}

	private JsonObject sendCode(String phone) {
		if (phone == null || !PHONE_RULE.matcher(phone).matches()) return fail("手机号格式不正确");
		if (!passwords.containsKey(phone)) return fail("该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		sentCodes.put(phone, code);
		System.out.println("[backend] 验证码 " + phone + ": " + code);
		JsonObject data = new JsonObject();
		data.addProperty("phoneNum", phone);
		return ok("验证码已发送", data);
	}

	private JsonObject updatePass(Map<String, List<String>> p) {
		String phone = get(p, "phoneNum"), code = get(p, "phoneCode"), pwd = get(p, "newPass"), asked = get(p, "phone");
		if (phone == null || !passwords.containsKey(phone)) return fail("该手机号未注册");
		if (asked != null && !asked.isEmpty() && !asked.equals(phone)) return fail("手机号与接收验证码的手机号不一致");
		String sent = sentCodes.get(phone);
		if (code == null || sent == null || !sent.equals(code) || usedCodes.contains(phone + ":" + code)) return fail("验证码错误");
		if (pwd == null || !pwd.matches("[^\\s]{6,16}")) return fail("密码须为6到16位非空白字符");
		usedCodes.add(phone + ":" + code);
		passwords.put(phone, pwd);
		JsonObject data = new JsonObject();
		data.addProperty("phoneNum", phone);
		return ok("密码修改成功", data);
	}

	private JsonObject messages(String open) {
		Shop s = shop(open);
		if (s == null) return fail("商家不存在，请重新登录");
		JsonArray out = new JsonArray();
		for (JsonObject m : s.messages) {
			if (s.handedOut.add(m.get("id").getAsString())) out.add(m);
		}
		return ok("获取成功", out);
	}

	private JsonObject comments(Map<String, List<String>> p) {
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (Shop s : shops) {
			if (s.business.get("id").getAsString().equals(get(p, "business_id"))) hits.addAll(s.comments);
		}
		hits.sort(NEWEST_FIRST);
		return paged("获取成功", hits, p);
	}

	private JsonObject selectOrders(Map<String, List<String>> p) {
		Shop s = shop(get(p, "open_id"));
		if (s == null) return fail("商家不存在，请重新登录");
		Set<Integer> wanted = new HashSet<Integer>();
		for (Map.Entry<String, List<String>> e : p.entrySet()) {
			if (!STATUS_KEY.matcher(e.getKey()).matches()) continue;
			for (String v : e.getValue()) {
				try {
					wanted.add(Integer.valueOf(v.trim()));
				} catch (NumberFormatException ignored) {
					return fail("订单状态参数错误");
				}
			}
		}
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject o : s.orders) {
			if (wanted.isEmpty() || wanted.contains(o.get("status").getAsInt())) hits.add(o);
		}
		hits.sort(NEWEST_FIRST);
		return paged("获取成功", hits, p);
	}

	private static JsonObject paged(String msg, List<JsonObject> all, Map<String, List<String>> p) {
		int rows = number(p, "rows", 10), page = number(p, "page", 1);
		if (rows <= 0) rows = 10;
		if (page < 1) page = 1;
		int total = all.size(), totalPage = (total + rows - 1) / rows;
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * rows; i < Math.min(total, page * rows); i++) data.add(all.get(i));
		JsonObject info = new JsonObject();
		info.addProperty("currentPage", page);
		info.addProperty("previousPage", Math.max(1, page - 1));
		info.addProperty("nextPage", page < totalPage ? page + 1 : Math.max(1, totalPage));
		info.addProperty("totalPage", totalPage);
		info.addProperty("totalRow", total);
		info.addProperty("previous", page > 1);
		info.addProperty("next", page < totalPage);
		JsonObject a = ok(msg, data);
		a.add("page", info);
		return a;
	}

	private static JsonObject order(Shop s, String id) {
		for (JsonObject o : s.orders) {
			if (o.get("id").getAsString().equals(id)) return o;
		}
		return null;
	}

	// getById / ok / tran: the order of this shop; year and month, when sent, must be those of its creation
	private JsonObject orderCall(String action, Map<String, List<String>> p) {
		Shop s = shop(get(p, "open_id"));
		if (s == null) return fail("商家不存在，请重新登录");
		JsonObject o = order(s, get(p, "orders_id"));
		if (o != null && get(p, "year") != null && get(p, "month") != null) {
			Calendar c = Calendar.getInstance(ZONE);
			c.setTimeInMillis(o.get("createTime").getAsLong());
			if (number(p, "year", -1) != c.get(Calendar.YEAR) || number(p, "month", -1) != c.get(Calendar.MONTH) + 1) o = null;
		}
		if (o == null) return fail("订单不存在");
		int status = o.get("status").getAsInt();
		switch (action) {
		case "ok.do":
			if (status != 2) return fail("订单状态不允许此操作");
			o.addProperty("status", 3);
			return ok("接单成功", o);
		case "tran.do":
			if (status != 3) return fail("订单状态不允许此操作");
			if (!"1".equals(o.get("canTran").getAsString())) return fail("暂无配送员，暂时不能配送");
			o.addProperty("status", 4);
			return ok("已开始配送", o);
		default:
			return ok("获取成功", o);
		}
	}
}
