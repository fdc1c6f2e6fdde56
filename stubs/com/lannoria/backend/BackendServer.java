/*
 * Stand-in for the LannoRia platform's backend (the company's game server, not part of this project):
 * one plain HTTP server on 127.0.0.1 answering each NetworkConfig endpoint from the request's parameters
 * and its own in-memory state (accounts, orders, ad entries, the newest version and its APK).
 * Its SMS gateway is SmsGateway beside it.
 */
package com.lannoria.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer {
	/** the client's password salt */
	static final String SALT = "PASSWORD_SALT_PLACEHOLDER";

	public static class Account {
		public final String userId;
		public String username;
		/** md5(md5(password) + SALT), as the client sends it */
		public String pwdHash;
		public String mobile = "0";
		public boolean renamed;

		Account(String userId, String username, String pwdHash) {
			this.userId = userId;
			this.username = username;
			this.pwdHash = pwdHash;
		}
	}

	private final String base;
	private final HttpServer http;
	public final SmsGateway gateway;

	public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
	/** product id -> price (yuan) */
	public final Map<Integer, Double> products = new HashMap<Integer, Double>();
	/** SMS pay types, and those of them that bind the number before the first order */
	public final Set<Integer> smsTypes = new HashSet<Integer>();
	public final Set<Integer> bindFirstTypes = new HashSet<Integer>();
	/** the pay dialog style and the web pay type (1: the client's page, 999: ours) the pay type endpoint answers */
	public int popType;
	public int webPayType = 1;
	/** the most one SMS order may cost (yuan) */
	static final double SMS_LIMIT = 30;
	/** ad entries that have an ad */
	public final Set<Integer> adEntries = new HashSet<Integer>();
	/** newest version, versions below forcedBelow must update, auto: download on Wi-Fi */
	public String newestVersion = "1.0.0";
	public String forcedBelow = "0";
	public int autoDownload;
	public String announce = "";
	public byte[] apk = new byte[0];
	/** every request: path and parameters, in order */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** every request as sent: method and URL */
	public final List<String> urls = Collections.synchronizedList(new ArrayList<String>());

	private int nextId = 10000;

	public BackendServer(String host, int port) throws IOException {
		base = "http://" + host + ":" + port;
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", this::handle);
		gateway = new SmsGateway(this);
		products.put(1, 2.0);
		products.put(2, 6.0);
		products.put(3, 100.0);
		smsTypes.add(14);
		smsTypes.add(16);
		smsTypes.add(33);
		bindFirstTypes.add(16);
		adEntries.add(15);
	}

	public void start() throws IOException {
		http.start();
		gateway.start();
	}

	public void stop() {
		http.stop(0);
		gateway.stop();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = parseQuery(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			p.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
		}
		urls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		requests.add(path + "?" + p);
		int status = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			Object answer = answer(path, p);
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = "application/vnd.android.package-archive";
			} else if (answer == null) {
				status = 404;
				body = "not found".getBytes("UTF-8");
			} else {
				if (answer instanceof String) {
					type = "text/html; charset=UTF-8";
				}
				body = answer.toString().getBytes("UTF-8");
			}
		} catch (JSONException e) {
			status = 500;
			body = e.toString().getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	synchronized Object answer(String path, Map<String, String> p) throws JSONException {
		switch (path) {
		case "/user/login":
			return login(p);
		case "/user/register":
			return register(p);
		case "/user/account":
			return account(p);
		case "/user/sms":
			return accountSms(p);
		case "/pay/config":
			return payConfig(p);
		case "/pay/type":
			return payType(p);
		case "/pay/order":
			return order(p);
		case "/pay/web":
			return "<html><body><h3>LannoRia pay</h3><p>" + p + "</p>"
					+ "<button onclick=\"dismiss.onPaySucceed('paid')\">pay</button>"
					+ "<button onclick=\"dismiss.onPayFailed('cancel')\">cancel</button></body></html>";
		case "/pay/smsnotify":
		case "/wap/mmpay/callback":
		case "/ad/pay":
			return ok("recorded");
		case "/ad/request":
		case "/ad/available":
			return adEntries.contains(parseInt(p.get("id"))) ? ok(p.get("id")) : fail("no ad for entry " + p.get("id"));
		case "/update":
			return update(p);
		default:
			if (path.startsWith("/apk/") && path.endsWith("_" + newestVersion + ".apk")) {
				return apk;
			}
			return null;
		}
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		if (!signed(p, 5, 2)) {
			return fail("签名错误");
		}
		Account account;
		String password = null;
		if ("1".equals(p.get("guest"))) {
			password = String.valueOf(100000 + new java.util.Random().nextInt(900000));
			account = addAccount("guest" + nextId, password);
		} else {
			account = find(p.get("username"));
			if (account == null) {
				return fail("账号不存在");
			}
			if (!account.pwdHash.equals(p.get("pwd"))) {
				return fail("密码错误");
			}
		}
		JSONObject json = ok(null);
		json.put("userId", account.userId);
		json.put("username", account.username);
		json.put("accountName", account.username);
		json.put("mobile", account.mobile);
		json.put("upUserName", account.renamed ? "1" : "0");
		json.put("key", md5(account.userId + p.get("expireTime")));
		json.put("time", System.currentTimeMillis() / 1000);
		if (password != null) {
			json.put("password", password);
		}
		return json;
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		if (!signed(p, 2, 2)) {
			return fail("签名错误");
		}
		if (find(p.get("username")) != null) {
			return fail("账号已存在");
		}
		addAccount(p.get("username"), p.get("pwd"));
		return ok(p.get("username"));
	}

	private JSONObject account(Map<String, String> p) throws JSONException {
		Account account = accounts.get(p.get("userId"));
		if (!signed(p, 3, 1) || account == null) {
			return fail("用户不存在");
		}
		String value = p.get("val");
		if ("upName".equals(p.get("act"))) {
			if (find(value) != null) {
				return fail("账号已存在");
			}
			account.username = value;
			account.renamed = true;
		} else {
			account.pwdHash = md5(md5(value) + SALT);
		}
		return ok(value);
	}

	/** note: gameId|channel|imei|android|text; the answer is the SMS to send, its confirmation comes from the gateway */
	private JSONObject accountSms(Map<String, String> p) throws JSONException {
		String[] note = String.valueOf(p.get("note")).split("\\|");
		String act = p.get("act");
		if (note.length < 5 || !("BDSJ".equals(act) || "ZHMM".equals(act))) {
			return fail("参数错误");
		}
		String code = gateway.expect(act, p.get("userId"), note.length > 5 ? note[4] + "|" + note[5] : note[4]);
		JSONObject data = new JSONObject();
		data.put("code", code);
		data.put("num", SmsGateway.NUMBER);
		JSONObject json = ok(null);
		json.put("data", data);
		return json;
	}

	private JSONObject payConfig(Map<String, String> p) throws JSONException {
		int payType = parseInt(p.get("PayType"));
		JSONObject json = ok(null);
		json.put("payType", payType);
		if (payType == 33) {
			json.put("appId", "3000" + p.get("gameId"));
			json.put("appKey", md5("key" + p.get("gameId")).substring(0, 16));
		}
		return json;
	}

	private JSONObject payType(Map<String, String> p) throws JSONException {
		String sim = String.valueOf(p.get("carrier"));
		String carrier = "";
		int smsType = 0;
		if (sim.matches("4600[027]")) {
			carrier = "mobile";
			smsType = 33;
		} else if (sim.matches("4600[16]")) {
			carrier = "unicom";
			smsType = 14;
		} else if (sim.matches("460(03|05|11)")) {
			carrier = "telecom";
			smsType = 16;
		}
		boolean sms = (p.get("supportType") + ",").contains(smsType + ",");
		JSONObject json = new JSONObject();
		json.put("payType", sms ? smsType : webPayType);
		if (!sms && webPayType == 999) {
			json.put("url", base + "/pay/web?pid=" + p.get("propId") + "&userId=" + p.get("userId"));
		}
		json.put("carrier", carrier);
		json.put("payStyle", sms ? 1 : 0);
		json.put("popType", popType);
		return json;
	}

	private JSONObject order(Map<String, String> p) throws JSONException {
		Double price = products.get(parseInt(p.get("pid")));
		if (!signed(p, 8, 1)) {
			return fail("签名错误");
		}
		if (price == null) {
			return fail("商品不存在");
		}
		int payType = parseInt(p.get("payType"));
		int orderId = nextId++;
		JSONObject json = ok(null);
		json.put("data", orderId);
		if (smsTypes.contains(payType)) {
			Account account = accounts.get(p.get("uid"));
			boolean isMobile = account != null && !"0".equals(account.mobile);
			json.put("smsFlag", true);
			json.put("isMobile", isMobile);
			json.put("extraFlag", !bindFirstTypes.contains(payType));
			json.put("msg", "客服电话：400-012-3456");
			double money = price * parseInt(p.get("pnum"));
			if (money <= SMS_LIMIT) {
				json.put("payCode", "LR" + p.get("gameid") + "#" + orderId);
				json.put("dmobile", "1066" + payType + "0100");
				json.put("codeNum", (int) Math.max(1, Math.ceil(money / 2)));
			}
			if (!isMobile && bindFirstTypes.contains(payType)) {
				JSONObject bind = new JSONObject();
				bind.put("num", SmsGateway.NUMBER);
				bind.put("code", gateway.expect("BIND", p.get("uid"), null));
				json.put("bindMobileInfo", bind);
			}
		}
		return json;
	}

	private JSONObject update(Map<String, String> p) throws JSONException {
		String now = String.valueOf(p.get("nowVer"));
		JSONObject json = new JSONObject();
		int ret = compare(now, newestVersion) >= 0 ? 0 : compare(now, forcedBelow) < 0 ? 2 : 1;
		json.put("ret", ret);
		if (ret != 0) {
			json.put("newestVer", newestVersion);
			json.put("newUrl", base + "/apk/");
			json.put("announce", announce);
			json.put("auto", autoDownload);
		}
		return json;
	}

	/** the account SMS or bind code's SMS arrived from a number: the gateway's answer line */
	synchronized JSONObject confirm(String act, String userId, String note, String from) throws JSONException {
		if ("ZHMM".equals(act)) {
			String[] parts = note.split("\\|");
			Account account = find(parts[1]);
			if (!parts[1].equals(from) || account == null) {
				return fail("号码不符");
			}
			account.pwdHash = md5(md5(parts[0]) + SALT);
			return ok(parts[0]);
		}
		Account account = accounts.get(userId);
		if (account == null) {
			return fail("用户不存在");
		}
		account.mobile = from;
		return ok(from);
	}

	public synchronized Account addAccount(String username, String password) {
		Account account = new Account(String.valueOf(nextId++), username, md5(md5(password) + SALT));
		accounts.put(account.userId, account);
		return account;
	}

	public Account find(String name) {
		synchronized (accounts) {
			for (Account account : accounts.values()) {
				if (account.username.equals(name) || account.mobile.equals(name)) {
					return account;
				}
			}
		}
		return null;
	}

	/** the sign: md5, times over, of the first n parameters joined as the client's buildSign joins them */
	private static boolean signed(Map<String, String> p, int n, int times) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (i == n) {
				break;
			}
			sb.append(i++ > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		String sign = sb.toString();
		for (int t = 0; t < times; t++) {
			sign = md5(sign);
		}
		return sign.equals(p.get("sign"));
	}

	static JSONObject ok(Object data) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ret", 1);
		if (data != null) {
			json.put("data", data);
		}
		return json;
	}

	static JSONObject fail(String message) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ret", 0);
		json.put("data", message);
		return json;
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? parseInt(x[i]) : 0) - (i < y.length ? parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(Character.forDigit((b >>> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
