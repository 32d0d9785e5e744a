// Stand-in for the camera cloud's web API server (which cannot be had): see the class comment below.
package stub.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the camera cloud's web API (http://{webHost}/TGWebAPI/service/...) that the app's
 * net/HttpUtil calls, run on loopback. It keeps accounts, bound devices, alarms, shares, cloud
 * files and cloud storage in a WebStore loaded from stubs/seed.json, checks each call's
 * plainTexts (HMAC-SHA1 of the fields HttpHelper.sign covers), and answers the fields the app's
 * callers read. Orders stay unpaid until the WeChat Pay stand-in posts its paid notice for one to
 * /stub/wxpay/notify/{tradeNo}, the address this server hands out as the order's prepay id; then
 * confirmServiceOrder passes it. Internal JSON endpoints under /stub/platform/ let the platform
 * stand-in work on the same store; /stub/media lists the cloud videos' URLs with their lengths
 * (from their start and end) for the host's media player (AppStart); /stub/files/ serves the
 * download URLs it hands out; POST /stub/reset reloads the seed.
 *
 * Run: java -cp target/test-classes:gson.jar stub.web.WebStandIn [seed.json] [port ...]
 */
public class WebStandIn {

	static final String KEY = "YOUR_HMAC_KEY";
	static final String OWNER = "tgandroid";

	/** Fields whose concatenation each call signs, as HttpUtil builds it; '=' marks a literal. */
	static final Map<String, String[]> SIGNED = new HashMap<>();
	static {
		String[][] t = {
				{"account/login", "accName", "accPwd"},
				{"account/registerAccount", "accName", "accPwd"},
				{"account/updateOrForgetPwd", "accName", "type"},
				{"account/getAccountInfo", "accountId", "=" + OWNER},
				{"upload/updateAccHead", "accountId", "=" + OWNER},
				{"account/updateAccount", "accId"},
				{"account/sendFeedback", "accountId", "type"},
				{"system/putIdentifyCode", "code", "telephone"},
				{"cloudFile/getCloudFileList", "fileId", "accountId"},
				{"cloudFile/deleteCloudFile", "cloudFileIds", "type"},
				{"upload/saveCloudFile", "type", "accountId"},
				{"share/queryVideoList", "shareType", "searchType"},
				{"share/queryShareVideoList", "accId", "shareTo"},
				{"upload/saveShareVideo", "type", "sourceType"},
				{"share/shareWeixin", "deviceId", "accountId"},
				{"share/shareWeixinWithThumbnail", "deviceId", "accountId"},
				{"device/queryDeviceInfoList", "deviceNodeid", "serialNum"},
				{"share/delShareVideo", "shareIds", "=" + OWNER},
				{"alarm/getAlarmInfo", "accountName", "handlePerson"},
				{"alarm/deleteAlarm", "alarmIds", "=" + OWNER},
				{"share/operaShareVideo", "type", "shareType"},
				{"share/queryVideoInfo", "shareId", "accountId"},
				{"device/queryDeviceUsers", "deviceId", "accId"},
				{"device/deleteBindDevice", "accId", "deviceIds"},
				{"device/bindDevice", "accId", "deviceIds"},
				{"device/getDeviceStatus", "deviceNum", "type"},
				{"device/getCameraList", "accountId", "orgnId"},
				{"order/getCloudStoragePackageList", "=" + OWNER},
				{"order/getCloudStorageStatus", "accountId", "deviceId"},
				{"order/payServiceOrder", "channel", "accountId"},
				{"order/confirmServiceOrder", "accountId", "tradeNo"},
				{"order/validateAlipayResult", "accountId", "sign"},
				{"order/switchCloud", "accountId", "deviceId"},
		};
		for (String[] r : t) SIGNED.put(r[0], java.util.Arrays.copyOfRange(r, 1, r.length));
	}

	final Path seed;
	WebStore store;
	HttpServer[] servers;

	public WebStandIn(Path seed) throws Exception {
		this.seed = seed;
		this.store = new WebStore(seed);
	}

	/** Serves on 127.0.0.1 at each port (0 picks a free one); returns the first port bound. */
	public int start(int... ports) throws IOException {
		servers = new HttpServer[ports.length];
		for (int i = 0; i < ports.length; i++) {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ports[i]), 50);
			s.createContext("/", this::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "web-stand-in");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			servers[i] = s;
		}
		return servers[0].getAddress().getPort();
	}

	public void stop() {
		for (HttpServer s : servers) s.stop(0);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String seedPath = args.length > 0 ? args[0] : "stubs/seed.json";
		int[] ports = new int[Math.max(1, args.length - 1)];
		ports[0] = 18080;
		for (int i = 1; i < args.length; i++) ports[i - 1] = Integer.parseInt(args[i]);
		WebStandIn w = new WebStandIn(Paths.get(seedPath));
		w.start(ports);
		System.out.println("web stand-in on 127.0.0.1:" + java.util.Arrays.toString(ports) + ", seed " + seedPath);
	}

	// ---- HTTP

	void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		try {
			String path = ex.getRequestURI().getRawPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/stub/files/")) {
				byte[] f;
				synchronized (this) {
					f = file(path.substring("/stub/files/".length()));
				}
				if (f == null) {
					status = 404;
					out = new byte[0];
				} else {
					out = f;
					type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
				}
			} else if (path.startsWith("/stub/")) {
				JsonObject in = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				JsonObject r;
				synchronized (this) {
					r = internal(path.substring("/stub/".length()), in);
				}
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/TGWebAPI/service/")) {
				Map<String, String> p = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/form-data")) {
					multipart(body, ct.substring(ct.indexOf("boundary=") + 9).trim(), p, files);
				} else {
					form(new String(body, StandardCharsets.UTF_8), p);
				}
				String op = path.substring("/TGWebAPI/service/".length());
				String host = ex.getRequestHeaders().getFirst("Host");
				JsonObject r;
				synchronized (this) {
					r = api(op, p, files, "http://" + host);
				}
				System.out.println("[web stand-in] " + op + " " + p + " -> " + r);
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				out = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	/**
	 * Reads a=b&c=d. The app builds these strings by concatenation without encoding, and GET query
	 * strings may arrive encoded once more as a whole, so a string with no '=' is decoded first
	 * and each value is then decoded leniently ('+' is kept).
	 */
	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		if (!s.contains("=") && s.contains("%3D")) s = decode(s);
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(kv.substring(0, i), decode(kv.substring(i + 1)));
		}
	}

	static String decode(String s) {
		if (!s.matches("(?s).*%[0-9A-Fa-f]{2}.*")) return s;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				bo.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bo.write(b, 0, b.length);
			}
		}
		return new String(bo.toByteArray(), StandardCharsets.UTF_8);
	}

	static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

	/** Splits a multipart body at the boundary; text parts go to p, file parts to files. */
	static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> at = new ArrayList<>();
		for (int i = 0; i + mark.length <= body.length; i++) {
			boolean m = true;
			for (int j = 0; j < mark.length && m; j++) m = body[i + j] == mark[j];
			if (m) {
				at.add(i);
				i += mark.length - 1;
			}
		}
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		Pattern fname = Pattern.compile("filename=\"([^\"]*)\"");
		for (int k = 0; k + 1 < at.size(); k++) {
			int from = at.get(k) + mark.length, to = at.get(k + 1);
			if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') break;
			while (from < to && (body[from] == '\r' || body[from] == '\n')) from++;
			int split = -1, skip = 0;
			for (int i = from; i + 1 < to; i++) {
				if (body[i] == '\n' && body[i + 1] == '\n') { split = i; skip = 2; break; }
				if (body[i] == '\r' && i + 3 < to && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n') { split = i; skip = 4; break; }
			}
			if (split < 0) continue;
			String head = new String(body, from, split - from, StandardCharsets.UTF_8);
			int end = to;
			if (end > split + skip && body[end - 1] == '\n') end--;
			if (end > split + skip && body[end - 1] == '\r') end--;
			byte[] data = java.util.Arrays.copyOfRange(body, split + skip, Math.max(split + skip, end));
			Matcher n = name.matcher(head);
			if (!n.find()) continue;
			Matcher f = fname.matcher(head);
			if (f.find()) {
				files.put(n.group(1), data);
				p.put(n.group(1) + ".filename", f.group(1));
			} else {
				p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	static String hmac(String value) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		StringBuilder sb = new StringBuilder();
		for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	// ---- replies

	static JsonObject ok(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("result", 0);
		o.addProperty("message", message);
		return o;
	}

	static JsonObject fail(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		o.addProperty("message", message);
		return o;
	}

	static long num(Map<String, String> p, String k) {
		try {
			return Long.parseLong(p.getOrDefault(k, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean given(Map<String, String> p, String k) {
		String v = p.get(k);
		return v != null && !v.isEmpty() && !v.equals("null") && !v.equals("0");
	}

	static List<Long> ids(String s) {
		List<Long> r = new ArrayList<>();
		if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) r.add(Long.parseLong(x.trim()));
		return r;
	}

	// ---- the web API

	JsonObject api(String op, Map<String, String> p, Map<String, byte[]> files, String base) throws Exception {
		String[] fields = SIGNED.get(op);
		if (fields == null) return fail(404, "unknown service " + op);
		StringBuilder in = new StringBuilder();
		for (String f : fields) in.append(f.startsWith("=") ? f.substring(1) : p.get(f));
		if (!hmac(in.toString()).equals(p.get("plainTexts")) || !OWNER.equals(p.get("owner"))) {
			return fail(2, "plainTexts check failed");
		}
		WebStore s = store;
		switch (op) {
		case "system/putIdentifyCode": {
			String tel = p.getOrDefault("telephone", "");
			if (!tel.matches("1\\d{10}")) return fail(1, "invalid telephone number");
			s.codes.put(tel, p.get("code"));
			System.out.println("[web stand-in] SMS to " + tel + ": your code is " + p.get("code"));
			return ok("send successful");
		}
		case "account/registerAccount": {
			String name = p.getOrDefault("accName", "");
			if (s.account(name) != null) return fail(1, "account already exists");
			if (!codeMatches(name, p.get("validateCode"))) return fail(1, "validate code error");
			WebStore.Account a = new WebStore.Account();
			a.id = s.newId();
			a.accName = name;
			a.nickName = name;
			a.email = p.getOrDefault("accEmail", "");
			a.pwdMd5 = p.getOrDefault("accPwd", "").toLowerCase(Locale.ROOT);
			s.db.accounts.add(a);
			s.codes.remove(name);
			return ok("register success");
		}
		case "account/updateOrForgetPwd": {
			WebStore.Account a = s.account(p.getOrDefault("accName", ""));
			if (a == null) return fail(1, "account does not exist");
			if (!codeMatches(a.accName, p.get("key"))) return fail(1, "validate code error");
			if ("2".equals(p.get("type")) && !s.passwordMatches(a, p.get("accPwd"))) return fail(1, "old password error");
			a.pwdMd5 = p.getOrDefault("accPwdNew", "").toLowerCase(Locale.ROOT);
			s.codes.remove(a.accName);
			return ok("1".equals(p.get("type")) ? "find password success" : "update success");
		}
		case "account/login": {
			WebStore.Account a = s.account(p.getOrDefault("accName", ""));
			if (a == null || !s.passwordMatches(a, p.get("accPwd"))) return fail(1, "account or password error");
			a.lastLogin = WebStore.now();
			JsonObject r = ok("login success");
			JsonObject msg = s.accountJson(a);
			// The platform stand-in's address is this server's (its /stub/platform endpoints).
			URI self = URI.create(base);
			msg.addProperty("serverIp", self.getHost());
			msg.addProperty("serverPort", self.getPort() < 0 ? 80 : self.getPort());
			r.add("msg", msg);
			return r;
		}
		case "account/getAccountInfo": {
			WebStore.Account a = s.account(num(p, "accountId"));
			if (a == null) return fail(1, "account does not exist");
			JsonObject r = ok("ok");
			r.add("msg", s.accountJson(a));
			return r;
		}
		case "account/updateAccount": {
			WebStore.Account a = s.account(num(p, "accId"));
			if (a == null) return fail(1, "account does not exist");
			if (p.containsKey("nickName")) a.nickName = p.get("nickName");
			if (given(p, "sex") || "0".equals(p.get("sex"))) a.sex = (int) num(p, "sex");
			if (given(p, "age") || "0".equals(p.get("age"))) a.age = (int) num(p, "age");
			return ok("update success");
		}
		case "upload/updateAccHead": {
			WebStore.Account a = s.account(num(p, "accountId"));
			byte[] f = files.get("file");
			if (a == null) return fail(1, "account does not exist");
			if (f == null || f.length == 0) return fail(1, "no file");
			String key = "icon/" + a.id + "-" + s.newId() + ".jpg";
			s.icons.put(key, f);
			a.icon = base + "/stub/files/" + key;
			return ok("update success");
		}
		case "account/sendFeedback":
			s.feedback.add(new String[] {p.get("accountId"), p.get("context")});
			return ok("commit success");
		case "device/getCameraList":
			return cameraList(p);
		case "device/queryDeviceUsers":
			return deviceUsers(p);
		case "device/deleteBindDevice": {
			WebStore.Account a = s.account(num(p, "accId"));
			if (a == null) return fail(1, "account does not exist");
			for (long id : ids(p.get("deviceIds"))) {
				WebStore.Device d = s.device(id);
				if (d == null || !d.users.contains(a.accName)) return fail(1, "device is not bound to this account");
			}
			for (long id : ids(p.get("deviceIds"))) s.unbind(s.device(id), a.accName);
			return ok("unbind success");
		}
		case "device/bindDevice": {
			WebStore.Account a = s.account(num(p, "accId"));
			if (a == null) return fail(1, "account does not exist");
			for (long id : ids(p.get("deviceIds"))) {
				WebStore.Device d = s.device(id);
				if (d == null) return fail(2, "device does not exist");
				if (s.bind(a.accName, d.serial, null) == 3) return fail(3, "device already bound");
			}
			return ok("bind success");
		}
		case "device/getDeviceStatus":
			return deviceStatus(p);
		case "device/queryDeviceInfoList":
			return deviceInfoList(p);
		case "alarm/getAlarmInfo":
			return alarms(p);
		case "alarm/deleteAlarm": {
			List<Long> del = ids(p.get("alarmIds"));
			if (del.isEmpty()) return fail(1, "no alarm selected");
			s.db.alarms.removeIf(al -> del.contains(al.id));
			return ok("delete success");
		}
		case "cloudFile/getCloudFileList":
			return cloudFiles(p, base);
		case "cloudFile/deleteCloudFile": {
			List<Long> del = ids(p.get("cloudFileIds"));
			if (del.isEmpty()) return fail(1, "no file selected");
			s.db.cloudFiles.removeIf(f -> del.contains(f.id) && String.valueOf(f.fileType).equals(p.get("type")));
			return ok("delete success");
		}
		case "upload/saveCloudFile": {
			WebStore.Account a = s.account(num(p, "accountId"));
			byte[] data = files.get("file");
			if (a == null) return fail(1, "account does not exist");
			if (data == null || data.length == 0) return fail(1, "no file");
			WebStore.CloudFile f = new WebStore.CloudFile();
			f.id = s.newId();
			f.accountId = a.id;
			f.fileType = 1;
			String fn = p.getOrDefault("file.filename", f.id + ".jpg");
			f.fileName = "pic/" + fn;
			f.beginTime = f.endTime = timeOf(p.get("timestamp"));
			f.data = data;
			f.fileSize = data.length;
			s.db.cloudFiles.add(f);
			return ok("upload success");
		}
		case "share/queryVideoList":
			return videoList(p, base);
		case "share/queryShareVideoList": {
			long acc = num(p, "accId");
			List<WebStore.Share> all = new ArrayList<>();
			for (WebStore.Share sh : s.db.shares) if (sh.accId == acc && String.valueOf(sh.shareTo).equals(p.get("shareTo"))) all.add(sh);
			all.sort(Comparator.comparing((WebStore.Share sh) -> sh.start).reversed());
			int page = (int) Math.max(1, num(p, "pageNum")), size = (int) num(p, "pageSize");
			JsonObject r = ok("ok");
			r.add("recordList", shares(WebStore.page(all, page, size), acc, base));
			r.add("pageBean", WebStore.pageBean(page, size, all.size()));
			return r;
		}
		case "upload/saveShareVideo":
			return saveShare(p, files, base);
		case "share/shareWeixin":
		case "share/shareWeixinWithThumbnail":
			return shareWeixin(op.endsWith("Thumbnail"), p, files, base);
		case "share/delShareVideo": {
			List<Long> del = ids(p.get("shareIds"));
			if (del.isEmpty()) return fail(1, "no share selected");
			s.db.shares.removeIf(sh -> del.contains(sh.id));
			return ok("delete success");
		}
		case "share/operaShareVideo":
			return operaShare(p);
		case "share/queryVideoInfo": {
			WebStore.Share sh = share(num(p, "shareId"));
			if (sh == null) return fail(1, "share does not exist");
			JsonObject msg = new JsonObject();
			msg.addProperty("id", String.valueOf(sh.id));
			msg.addProperty("isCollected", sh.collectedBy.contains(num(p, "accountId")) ? 1 : 0);
			msg.addProperty("isLiked", 0);
			JsonObject r = ok("ok");
			r.add("msg", msg);
			return r;
		}
		case "order/getCloudStoragePackageList": {
			JsonObject r = ok("ok");
			JsonArray list = new JsonArray();
			for (WebStore.Package k : s.db.packages) list.add(com.google.gson.JsonParser.parseString(new com.google.gson.Gson().toJson(k)));
			r.add("recordList", list);
			return r;
		}
		case "order/getCloudStorageStatus":
			return cloudStatus(p);
		case "order/switchCloud": {
			WebStore.Device d = s.device(num(p, "deviceId"));
			WebStore.Account a = s.account(num(p, "accountId"));
			if (d == null || a == null || !a.accName.equals(d.owner)) return fail(4, "no permission");
			if (!s.cloudActive(d)) return fail(1, "cloud storage service not bought or expired");
			d.cloud.cloudSwitch = num(p, "status") == 1 ? 1 : 0;
			return ok("ok");
		}
		case "order/payServiceOrder": {
			WebStore.Package k = null;
			for (WebStore.Package x : s.db.packages) if (x.id == num(p, "packageId")) k = x;
			if (k == null || s.device(num(p, "deviceId")) == null || s.account(num(p, "accountId")) == null) return fail(1, "invalid order");
			WebStore.Order o = new WebStore.Order();
			o.tradeNo = "T" + s.newId();
			o.accountId = num(p, "accountId");
			o.deviceId = num(p, "deviceId");
			o.packageId = k.id;
			o.count = (int) num(p, "count");
			o.channel = (int) num(p, "channel");
			s.orders.put(o.tradeNo, o);
			JsonObject d = new JsonObject();
			d.addProperty("tradeNo", o.tradeNo);
			d.addProperty("orderInfo", "out_trade_no=" + o.tradeNo + "&total_fee=" + k.fee * Math.max(1, o.count));
			// partnerid is fixed at "0" in this stub. In WeChat Pay it is the merchant number that
			// WeChat Pay assigns.
			d.addProperty("partnerid", "0");
			// The prepay id here is this server's own notify address for the order. WeChat Pay
			// instead issues the prepay id from its order call, and its own servers post the paid
			// notice to the merchant's notify URL.
			d.addProperty("prepayid", base + "/stub/wxpay/notify/" + o.tradeNo);
			d.addProperty("noncestr", Long.toHexString(o.tradeNo.hashCode()));
			d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			d.addProperty("package", "Sign=WXPay");
			// The sign is an HMAC-SHA1 of the trade number alone, which paid() checks again.
			// WeChat Pay's app-payment sign instead covers the appid, partnerid, prepayid,
			// noncestr, timestamp and package fields with the merchant's API key.
			d.addProperty("sign", hmac(o.tradeNo));
			JsonObject r = ok("order created, not paid");
			r.add("datas", d);
			return r;
		}
		case "order/confirmServiceOrder": {
			WebStore.Order o = s.orders.get(p.get("tradeNo"));
			if (o == null) return fail(1, "order does not exist");
			return o.paid ? ok("order paid") : fail(1, "order not paid");
		}
		case "order/validateAlipayResult":
			return fail(1, "order not paid");
		default:
			return fail(404, "unknown service " + op);
		}
	}

	boolean codeMatches(String tel, String code) {
		String c = store.codes.get(tel);
		return c != null && c.equals(code);
	}

	/** "yyyyMMddHHmmss..." from a file name, as a time; otherwise now. */
	static String timeOf(String stamp) {
		if (stamp != null && stamp.matches("\\d{14}.*")) {
			return stamp.substring(0, 4) + "-" + stamp.substring(4, 6) + "-" + stamp.substring(6, 8) + " " + stamp.substring(8, 10) + ":" + stamp.substring(10, 12) + ":" + stamp.substring(12, 14);
		}
		return WebStore.now();
	}

	WebStore.Share share(long id) {
		for (WebStore.Share sh : store.db.shares) if (sh.id == id) return sh;
		return null;
	}

	JsonObject cameraRecord(WebStore.Device d, int cid, String name) {
		JsonObject o = new JsonObject();
		WebStore.Channel c = store.channel(d, cid);
		o.addProperty("deviceName", name);
		o.addProperty("deviceType", cid == 0 || d.type == 1 ? d.type : 3);
		o.addProperty("serialNum", cid == 0 || d.type == 1 ? d.serial : d.serial + "_" + cid);
		o.addProperty("deviceId", cid == 0 ? d.id : WebStore.childId(d, cid));
		o.addProperty("cloudStatus", store.cloudActive(d) && d.cloud.cloudSwitch == 1 ? "on" : "off");
		o.addProperty("deviceStatus", d.on ? "on" : "off");
		o.addProperty("online", d.online && (c == null || c.online) ? "yes" : "no");
		o.addProperty("orgnId", 0);
		o.addProperty("orgnName", "");
		o.addProperty("deviceNodeid", d.id + "_" + cid);
		o.addProperty("url", "");
		return o;
	}

	JsonObject cameraList(Map<String, String> p) {
		WebStore.Account a = store.account(num(p, "accountId"));
		if (a == null) return fail(1, "account does not exist");
		JsonArray list = new JsonArray();
		for (WebStore.Device d : store.db.devices) {
			if (!d.users.contains(a.accName)) continue;
			JsonObject rec = cameraRecord(d, d.type == 1 ? 1 : 0, d.name);
			JsonArray children = new JsonArray();
			if (d.type != 1) for (WebStore.Channel c : d.channels) children.add(cameraRecord(d, c.cid, c.name));
			rec.add("children", children);
			list.add(rec);
		}
		JsonObject r = ok("ok");
		r.add("recordList", list);
		return r;
	}

	JsonObject deviceUsers(Map<String, String> p) {
		WebStore.Device d = store.device(num(p, "deviceId"));
		WebStore.Account me = store.account(num(p, "accId"));
		if (d == null) return fail(1, "device does not exist");
		if (me == null || !d.users.contains(me.accName)) return fail(4, "no permission");
		JsonArray list = new JsonArray();
		for (String u : d.users) {
			WebStore.Account a = store.account(u);
			if (a == null) continue;
			JsonObject o = new JsonObject();
			o.addProperty("accountId", a.id);
			o.addProperty("deviceId", d.id);
			o.addProperty("accountName", a.accName);
			o.addProperty("manageAuth", u.equals(d.owner) ? 1 : 0);
			o.addProperty("nickName", a.nickName);
			o.addProperty("accIcon", a.icon);
			list.add(o);
		}
		JsonObject r = ok("ok");
		JsonObject msg = new JsonObject();
		msg.add("recordList", list);
		msg.add("pageBean", WebStore.pageBean(1, 0, list.size()));
		r.add("msg", msg);
		return r;
	}

	/** type 2: deviceNum is a node id "id_cid"; type 3 (and others): a web device id. */
	JsonObject deviceStatus(Map<String, String> p) {
		String num = p.getOrDefault("deviceNum", "");
		WebStore.Device d = null;
		int[] cid = {0};
		if (num.matches("\\d+_\\d+")) {
			d = store.device(Long.parseLong(num.substring(0, num.indexOf('_'))));
			cid[0] = Integer.parseInt(num.substring(num.indexOf('_') + 1));
		} else if (num.matches("\\d+")) {
			d = store.deviceOfWebId(Long.parseLong(num), cid);
		}
		JsonArray msg = new JsonArray();
		if (d == null) {
			JsonObject r = fail(1, "device does not exist");
			r.add("msg", msg);
			return r;
		}
		WebStore.Channel c = store.channel(d, cid[0]);
		JsonObject o = new JsonObject();
		o.addProperty("online", d.online && (c == null || c.online) ? "yes" : "no");
		o.addProperty("deviceStatus", d.on ? "on" : "off");
		msg.add(o);
		JsonObject r = ok("ok");
		r.add("msg", msg);
		return r;
	}

	JsonObject deviceInfoList(Map<String, String> p) {
		WebStore.Account a = store.account(num(p, "accId"));
		List<JsonObject> all = new ArrayList<>();
		for (WebStore.Device d : store.db.devices) {
			if (a != null && !d.users.contains(a.accName)) continue;
			if (given(p, "serialNum") && !d.serial.equalsIgnoreCase(p.get("serialNum"))) continue;
			if (given(p, "deviceId") && d.id != num(p, "deviceId")) continue;
			if (given(p, "deviceType") && d.type != num(p, "deviceType")) continue;
			all.add(cameraRecord(d, d.type == 1 ? 1 : 0, d.name));
		}
		int page = (int) Math.max(1, num(p, "pageNum")), size = (int) num(p, "pageSize");
		JsonArray list = new JsonArray();
		for (JsonObject o : WebStore.page(all, page, size)) list.add(o);
		JsonObject msg = new JsonObject();
		msg.add("recordList", list);
		msg.add("pageBean", WebStore.pageBean(page, size, all.size()));
		JsonObject r = ok("ok");
		r.add("msg", msg);
		return r;
	}

	/** Alarms of the devices that the current person uses, optionally of one device (web id). */
	JsonObject alarms(Map<String, String> p) {
		WebStore.Account a = store.account(num(p, "currentPersonId"));
		if (a == null) a = store.account(p.getOrDefault("accountName", ""));
		if (a == null) return fail(1, "account does not exist");
		List<WebStore.Alarm> all = new ArrayList<>();
		for (WebStore.Alarm al : store.db.alarms) {
			WebStore.Device d = store.device(al.device);
			if (d == null || !d.users.contains(a.accName)) continue;
			if (given(p, "deviceId") && WebStore.childId(d, al.cid) != num(p, "deviceId") && d.id != num(p, "deviceId")) continue;
			if (given(p, "serialNum") && !d.serial.equalsIgnoreCase(p.get("serialNum"))) continue;
			if (given(p, "createBeginTime") && al.time.compareTo(p.get("createBeginTime")) < 0) continue;
			if (given(p, "createEndTime") && al.time.compareTo(p.get("createEndTime")) > 0) continue;
			all.add(al);
		}
		Comparator<WebStore.Alarm> byTime = Comparator.comparing(al -> al.time);
		all.sort(p.getOrDefault("orderBy", "").contains("asc") ? byTime : byTime.reversed());
		int page = (int) Math.max(1, num(p, "pageNum")), size = (int) num(p, "pageSize");
		JsonArray list = new JsonArray();
		for (WebStore.Alarm al : WebStore.page(all, page, size)) {
			WebStore.Device d = store.device(al.device);
			WebStore.Channel c = store.channel(d, al.cid);
			JsonObject o = new JsonObject();
			o.addProperty("id", al.id);
			o.addProperty("accountId", a.id);
			o.addProperty("deviceId", WebStore.childId(d, al.cid));
			o.addProperty("serialNum", d.serial);
			o.addProperty("deviceName", c == null || d.type == 1 ? d.name : d.name + "_" + c.name);
			o.addProperty("alarmTime", al.time);
			o.addProperty("alarmDuration", String.valueOf(al.duration));
			o.addProperty("alarmType", al.type);
			o.addProperty("alarmStatus", al.status);
			o.addProperty("alarmContext", al.context);
			o.addProperty("fileSize", 0);
			o.addProperty("alarmLevel", 1);
			o.addProperty("lastPushtime", al.time);
			o.addProperty("handlePersonId", 0);
			o.addProperty("handlePersonName", "");
			o.addProperty("remark", "");
			o.addProperty("deviceNodeid", d.id + "_" + al.cid);
			list.add(o);
		}
		JsonObject msg = new JsonObject();
		msg.add("recordList", list);
		msg.add("pageBean", WebStore.pageBean(page, size, all.size()));
		JsonObject r = ok("ok");
		r.add("msg", msg);
		return r;
	}

	boolean uses(WebStore.Account a, long webDeviceId) {
		int[] cid = {0};
		WebStore.Device d = store.deviceOfWebId(webDeviceId, cid);
		return a != null && d != null && d.users.contains(a.accName);
	}

	JsonObject cloudFiles(Map<String, String> p, String base) {
		List<WebStore.CloudFile> all = new ArrayList<>();
		WebStore.Account a = store.account(num(p, "accountId"));
		for (WebStore.CloudFile f : store.db.cloudFiles) {
			if (given(p, "fileId")) {
				if (f.id != num(p, "fileId")) continue;
			} else {
				if (a == null || !(f.accountId == a.id || (f.deviceId != 0 && uses(a, f.deviceId)))) continue;
				if (given(p, "deviceId") && f.deviceId != num(p, "deviceId")) continue;
			}
			String ft = p.getOrDefault("fileType", "");
			if (ft.matches("\\d+") && f.fileType != Integer.parseInt(ft)) continue;
			if (given(p, "beginTime") && f.beginTime.compareTo(p.get("beginTime")) < 0) continue;
			if (given(p, "endTime") && f.beginTime.compareTo(p.get("endTime")) > 0) continue;
			all.add(f);
		}
		Comparator<WebStore.CloudFile> byTime = Comparator.comparing(f -> f.beginTime);
		all.sort(p.getOrDefault("orderBy", "").contains("asc") ? byTime : byTime.reversed());
		int page = (int) Math.max(1, num(p, "pageNum")), size = (int) num(p, "pageSize");
		JsonArray list = new JsonArray();
		for (WebStore.CloudFile f : WebStore.page(all, page, size)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", f.id);
			o.addProperty("accountId", f.accountId);
			o.addProperty("deviceId", f.deviceId);
			o.addProperty("beginTime", f.beginTime);
			o.addProperty("endTime", f.endTime);
			o.addProperty("fileName", f.fileName);
			o.addProperty("fileSize", f.fileSize);
			o.addProperty("fileUrl", base + fileUrl(f));
			o.addProperty("bucketName", "stand-in");
			list.add(o);
		}
		JsonObject msg = new JsonObject();
		msg.add("pageBean", WebStore.pageBean(page, size, all.size()));
		msg.add("recordList", list);
		JsonObject r = ok("ok");
		r.add("msg", msg);
		return r;
	}

	static String fileUrl(WebStore.CloudFile f) {
		return "/stub/files/cloud/" + f.id + "/" + f.fileName.substring(f.fileName.lastIndexOf('/') + 1);
	}

	/** The bytes behind a URL this stand-in handed out, or null. */
	byte[] file(String key) {
		if (key.startsWith("cloud/")) {
			String[] k = key.split("/");
			for (WebStore.CloudFile f : store.db.cloudFiles) if (String.valueOf(f.id).equals(k[1])) return f.data;
		} else if (key.startsWith("share/")) {
			WebStore.Share sh = share(Long.parseLong(key.replaceAll("\\D", "")));
			return sh == null ? null : sh.thumb != null ? sh.thumb : WebStore.jpeg(sh.shareName);
		}
		return store.icons.get(key);
	}

	String hls(WebStore.Share sh) {
		if (sh.sourceType == 0) {
			int[] cid = {0};
			WebStore.Device d = store.deviceOfWebId(sh.sourceId, cid);
			return d == null ? "" : "http://hls.media-stream.example:8000/" + d.id + "_" + cid[0] + ".m3u8";
		}
		return "";
	}

	JsonArray shares(List<WebStore.Share> list, long viewer, String base) {
		JsonArray arr = new JsonArray();
		for (WebStore.Share sh : list) {
			WebStore.Account owner = store.account(sh.accId);
			JsonObject o = new JsonObject();
			o.addProperty("id", sh.id);
			o.addProperty("shareCollection", sh.collectedBy.size());
			o.addProperty("shareDesc", sh.shareDesc);
			o.addProperty("shareLevel", 0);
			o.addProperty("shareLikeCount", sh.likes);
			o.addProperty("shareName", sh.shareName);
			o.addProperty("sharePv", sh.pv);
			o.addProperty("shareStarttime", sh.start);
			o.addProperty("shareTags", sh.shareTags);
			o.addProperty("shareType", sh.shareType);
			o.addProperty("shareUrl", base + "/stub/files/share/" + sh.id + ".jpg");
			o.addProperty("shareThumb", base + "/stub/files/share/" + sh.id + ".jpg");
			o.addProperty("hls", hls(sh));
			o.addProperty("accNickName", owner == null ? "" : owner.nickName);
			o.addProperty("sourceType", sh.sourceType);
			o.addProperty("isCollected", sh.collectedBy.contains(viewer) ? 1 : 0);
			o.addProperty("sourceId", sh.sourceId);
			o.addProperty("accId", sh.accId);
			o.addProperty("expired", sh.expired);
			o.addProperty("shareTo", sh.shareTo);
			arr.add(o);
		}
		return arr;
	}

	/**
	 * shareType 0: live shares of devices, 1: shared recordings, 2: what accId collected.
	 * searchType 0: keyWord lists categories ("1,2"); 3: keyWord is text in name, tags or
	 * description. orderBy name "2" sorts by views, otherwise by time.
	 */
	JsonObject videoList(Map<String, String> p, String base) {
		long acc = num(p, "accId");
		String kw = p.getOrDefault("keyWord", "");
		List<WebStore.Share> all = new ArrayList<>();
		for (WebStore.Share sh : store.db.shares) {
			if (sh.shareTo != 0 && !"2".equals(p.get("shareType"))) continue;
			switch (p.getOrDefault("shareType", "")) {
			case "0": if (sh.sourceType != 0) continue; break;
			case "1": if (sh.sourceType != 1) continue; break;
			case "2": if (!sh.collectedBy.contains(acc)) continue; break;
			default:
			}
			if (given(p, "shareAccountId") && sh.accId != num(p, "shareAccountId")) continue;
			if ("0".equals(p.get("searchType")) && !kw.isEmpty() && !("," + kw + ",").contains("," + sh.shareType + ",")) continue;
			if ("3".equals(p.get("searchType")) && !(sh.shareName + " " + sh.shareTags + " " + sh.shareDesc).toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT))) continue;
			all.add(sh);
		}
		Comparator<WebStore.Share> order = p.getOrDefault("orderBy", "").contains("\"name\":\"2\"")
				? Comparator.comparingInt((WebStore.Share sh) -> sh.pv) : Comparator.comparing((WebStore.Share sh) -> sh.start);
		all.sort(order.reversed());
		int page = (int) Math.max(1, num(p, "pageNum")), size = (int) num(p, "pageSize");
		JsonObject msg = new JsonObject();
		msg.add("recordList", shares(WebStore.page(all, page, size), acc, base));
		msg.add("pageBean", WebStore.pageBean(page, size, all.size()));
		JsonObject r = ok("ok");
		r.add("msg", msg);
		return r;
	}

	JsonObject saveShare(Map<String, String> p, Map<String, byte[]> files, String base) {
		WebStore.Account a = store.account(num(p, "accountId"));
		if (a == null) return fail(1, "account does not exist");
		WebStore.Share sh = new WebStore.Share();
		sh.sourceType = (int) num(p, "sourceType");
		if (sh.sourceType == 0) {
			sh.sourceId = num(p, "deviceId");
			if (!uses(a, sh.sourceId)) return fail(1, "device is not bound to this account");
		} else {
			sh.sourceId = num(p, "fileId");
			boolean found = false;
			for (WebStore.CloudFile f : store.db.cloudFiles) found |= f.id == sh.sourceId;
			if (!found) return fail(1, "file does not exist");
		}
		sh.id = store.newId();
		sh.accId = a.id;
		sh.shareTo = (int) num(p, "shareTo");
		sh.shareType = (int) num(p, "shareType");
		sh.shareName = p.getOrDefault("shareName", "");
		sh.shareTags = p.getOrDefault("shareTags", "");
		sh.shareDesc = p.getOrDefault("shareDesc", "");
		sh.shareStatus = (int) num(p, "shareStatus");
		sh.expired = num(p, "expired");
		sh.start = WebStore.now();
		byte[] t = files.get("file");
		sh.thumb = t == null || t.length == 0 ? null : t;
		store.db.shares.add(sh);
		return ok("share success");
	}

	JsonObject shareWeixin(boolean withThumb, Map<String, String> p, Map<String, byte[]> files, String base) {
		WebStore.Account a = store.account(num(p, "accountId"));
		if (a == null) return fail(1, "account does not exist");
		long dev = num(p, "deviceId");
		if (!uses(a, dev)) return fail(1, "device is not bound to this account");
		WebStore.Share sh = new WebStore.Share();
		sh.id = store.newId();
		sh.accId = a.id;
		sh.sourceId = dev;
		sh.shareTo = 1;
		sh.shareType = 1;
		int[] cid = {0};
		sh.shareName = store.deviceOfWebId(dev, cid).name;
		sh.expired = num(p, "expired");
		sh.start = WebStore.now();
		byte[] t = files.get("file");
		sh.thumb = t == null || t.length == 0 ? null : t;
		store.db.shares.add(sh);
		String hls = hls(sh);
		JsonObject r = ok("share success");
		if (withThumb) {
			JsonObject d = new JsonObject();
			d.addProperty("hls", hls);
			d.addProperty("shareId", sh.id);
			d.addProperty("url", "http://hlsplayer.camcloud.example/hls.htm?hls=" + hls);
			r.add("datas", d);
		} else {
			r.addProperty("datas", hls);
		}
		return r;
	}

	/** type 2: a view; 3: collect; 4: un-collect. */
	JsonObject operaShare(Map<String, String> p) {
		WebStore.Share sh = share(num(p, "shareId"));
		if (sh == null) return fail(1, "share does not exist");
		long acc = num(p, "accountId");
		switch ((int) num(p, "type")) {
		case 2:
			sh.pv++;
			return ok("ok");
		case 3:
			if (store.account(acc) == null) return fail(1, "account does not exist");
			if (!sh.collectedBy.add(acc)) return fail(1, "already collected");
			return ok("collect success");
		case 4:
			if (!sh.collectedBy.remove(acc)) return fail(1, "not collected");
			return ok("cancel collect success");
		default:
			return fail(1, "unknown operation");
		}
	}

	JsonObject cloudStatus(Map<String, String> p) {
		WebStore.Device d = store.device(num(p, "deviceId"));
		if (d == null) return fail(1, "device does not exist");
		boolean active = store.cloudActive(d);
		JsonObject o = new JsonObject();
		o.addProperty("cloudSwitch", d.cloud == null ? 0 : d.cloud.cloudSwitch);
		o.addProperty("expireStatus", d.cloud != null && !active ? 1 : 0);
		o.addProperty("expireTips", "");
		o.addProperty("message", "");
		o.addProperty("serviceStatus", active ? 1 : 0);
		o.addProperty("deviceId", d.id);
		o.addProperty("deviceNodeid", d.id + "_" + (d.type == 1 ? 1 : 0));
		o.addProperty("serialNum", d.serial);
		o.addProperty("expireTime", d.cloud == null ? "" : d.cloud.expireTime);
		o.addProperty("reserveDays", d.cloud == null ? 0 : d.cloud.reserveDays);
		o.addProperty("serviceDays", d.cloud == null ? 0 : d.cloud.serviceDays);
		JsonObject r = ok("ok");
		r.add("datas", o);
		return r;
	}

	// ---- internal endpoints (JSON in, JSON out)

	JsonObject internal(String op, JsonObject in) throws Exception {
		if (op.equals("reset")) {
			store = new WebStore(seed);
			return result(0);
		}
		if (op.startsWith("wxpay/notify/")) return result(paid(op.substring("wxpay/notify/".length()), str(in, "sign")) ? 0 : 1);
		{
			WebStore s = store;
			String account = str(in, "account");
			switch (op) {
			case "platform/login": {
				WebStore.Account a = s.account(account);
				if (a == null || !s.passwordMatches(a, str(in, "password"))) return result(1);
				a.lastLogin = WebStore.now();
				JsonObject r = result(0);
				r.addProperty("userId", a.id);
				r.addProperty("account", a.accName);
				r.addProperty("nick", a.nickName);
				return r;
			}
			case "platform/devices": {
				JsonArray arr = new JsonArray();
				for (WebStore.Device d : s.db.devices) if (d.users.contains(account)) arr.add(s.platformDeviceJson(d));
				JsonObject r = result(0);
				r.add("devices", arr);
				return r;
			}
			case "platform/user":
				return result(s.account(account) == null ? 1 : 0);
			case "platform/bind":
				return result(s.account(account) == null ? 1 : s.bind(account, str(in, "serial"), str(in, "name")));
			case "platform/rename":
				return result(s.rename(account, in.get("id").getAsLong(), in.has("cid") ? in.get("cid").getAsInt() : 0, str(in, "name")));
			case "platform/switch":
				return result(s.switchOn(account, in.get("id").getAsLong(), in.get("on").getAsBoolean()));
			case "platform/feedback":
				s.feedback.add(new String[] {account, str(in, "text")});
				return result(0);
			case "media": {
				// the cloud videos' URLs (below this server) and lengths, for the host's media player
				JsonArray arr = new JsonArray();
				java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(WebStore.TIME, Locale.US);
				for (WebStore.CloudFile c : s.db.cloudFiles) {
					if (c.fileType != 0) continue;
					JsonObject o = new JsonObject();
					o.addProperty("url", fileUrl(c));
					o.addProperty("ms", f.parse(c.endTime).getTime() - f.parse(c.beginTime).getTime());
					arr.add(o);
				}
				JsonObject r = result(0);
				r.add("videos", arr);
				return r;
			}
			default:
				return result(404);
			}
		}
	}

	/**
	 * WeChat Pay's notice that a WeChat order was paid, carrying the sign this server made for it:
	 * the order is paid and its camera's cloud service runs the package's days x count longer,
	 * from the current expiry while that is still ahead, otherwise from now.
	 */
	boolean paid(String tradeNo, String sign) throws Exception {
		WebStore.Order o = store.orders.get(tradeNo);
		// The notice is checked only for its trade number, its WeChat channel and this server's
		// sign of that trade number. A real WeChat Pay notice carries its own signed payment
		// details, such as the paid amount and the result.
		if (o == null || o.channel != 2 || !hmac(tradeNo).equals(sign)) return false;
		if (o.paid) return true;
		o.paid = true;
		WebStore.Device d = store.device(o.deviceId);
		for (WebStore.Package k : store.db.packages) {
			if (k.id != o.packageId || d == null) continue;
			if (d.cloud == null) d.cloud = new WebStore.Cloud();
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(WebStore.TIME, Locale.US);
			java.util.Calendar c = java.util.Calendar.getInstance();
			if (store.cloudActive(d)) c.setTime(f.parse(d.cloud.expireTime));
			c.add(java.util.Calendar.DAY_OF_MONTH, k.serviceDays * Math.max(1, o.count));
			d.cloud.expireTime = f.format(c.getTime());
			d.cloud.reserveDays = k.reservedDays;
			d.cloud.serviceDays = k.serviceDays;
		}
		return true;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonObject result(int r) {
		JsonObject o = new JsonObject();
		o.addProperty("result", r);
		return o;
	}
}
