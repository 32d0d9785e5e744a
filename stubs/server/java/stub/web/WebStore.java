// Stand-in for the camera cloud's web API data, shared with the platform stand-in: see the class comment below.
package stub.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the web API's data (accounts, bound devices, alarms, shares, cloud files, cloud
 * storage): the one store that the web API stand-in and the platform stand-in both work on. It is
 * loaded from stubs/seed.json and kept in memory. Callers synchronize on it.
 */
public class WebStore {

	static class Account {
		long id;
		String accName, password, nickName = "", email = "", icon = "";
		int sex, age, level = 1;
		String lastLogin = "";
		transient String pwdMd5;
	}

	static class Channel { int cid; String name; boolean online = true; }

	static class Cloud { int cloudSwitch; String expireTime = ""; int reserveDays; int serviceDays; }

	static class Device {
		long id;
		String serial, name, owner;
		int type;
		boolean online, on;
		List<String> users = new ArrayList<>();
		List<Channel> channels = new ArrayList<>();
		Cloud cloud;
	}

	static class Alarm { long id, device; int cid, duration, type, status; String time, context = ""; }

	static class CloudFile {
		long id, accountId, deviceId, fileSize;
		int fileType;
		String fileName, beginTime, endTime;
		transient byte[] data;
	}

	static class Share {
		long id, accId, sourceId, expired;
		int sourceType, shareTo, shareType, shareStatus = 1, pv, likes;
		String shareName = "", shareTags = "", shareDesc = "", start;
		Set<Long> collectedBy = new LinkedHashSet<>();
		transient byte[] thumb;
	}

	static class Package {
		long id, categoryId;
		String packageName, packageTag, packageDesc, createTime = "";
		int fee, reservedDays, serviceDays, state;
	}

	static class Order { String tradeNo; long accountId, deviceId, packageId; int count, channel, startType; boolean paid; }

	static class Seed {
		List<Account> accounts = new ArrayList<>();
		List<Device> devices = new ArrayList<>();
		List<Alarm> alarms = new ArrayList<>();
		List<CloudFile> cloudFiles = new ArrayList<>();
		List<Share> shares = new ArrayList<>();
		List<Package> packages = new ArrayList<>();
	}

	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	Seed db;
	/** Validate codes sent by putIdentifyCode, by telephone. */
	final Map<String, String> codes = new HashMap<>();
	final Map<String, byte[]> icons = new HashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	final List<String[]> feedback = new ArrayList<>();
	long nextId = 10000;

	WebStore(Path seedFile) throws Exception {
		try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
			db = new Gson().fromJson(r, Seed.class);
		}
		for (Account a : db.accounts) {
			a.pwdMd5 = md5(a.password);
			a.password = null;
		}
		for (Alarm a : db.alarms) a.time = when(a.time);
		for (CloudFile f : db.cloudFiles) {
			f.beginTime = when(f.beginTime);
			f.endTime = when(f.endTime);
			f.data = f.fileType == 1 ? jpeg(f.fileName) : ("stand-in recording " + f.fileName).getBytes(StandardCharsets.UTF_8);
			f.fileSize = f.data.length;
		}
		for (Share s : db.shares) s.start = when(s.start);
		for (Device d : db.devices) if (d.cloud != null) d.cloud.expireTime = when(d.cloud.expireTime);
	}

	/** Resolves the seed's "today[+-N] HH:mm:ss" to a date; other text is kept. */
	static String when(String t) {
		Matcher m = Pattern.compile("today([+-]\\d+)? (.*)").matcher(t == null ? "" : t);
		if (!m.matches()) return t;
		Calendar c = Calendar.getInstance();
		if (m.group(1) != null) c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " " + m.group(2);
	}

	/** A small picture (JPEG) with the name written on it, for seeded cloud pictures. */
	static byte[] jpeg(String text) {
		try {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new java.awt.Color(0x3a6ea5));
			g.fillRect(0, 0, 160, 120);
			g.setColor(java.awt.Color.WHITE);
			g.drawString(text, 4, 64);
			g.dispose();
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String now() { return new SimpleDateFormat(TIME, Locale.US).format(new Date()); }

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	long newId() { return ++nextId; }

	// ---- look-ups

	Account account(String name) {
		for (Account a : db.accounts) if (a.accName.equals(name)) return a;
		return null;
	}

	Account account(long id) {
		for (Account a : db.accounts) if (a.id == id) return a;
		return null;
	}

	Device device(long id) {
		for (Device d : db.devices) if (d.id == id) return d;
		return null;
	}

	Device deviceBySerial(String serial) {
		for (Device d : db.devices) if (d.serial.equalsIgnoreCase(serial)) return d;
		return null;
	}

	/** The web API's id of one channel: a camera's own id, or device id * 100 + cid. */
	static long childId(Device d, int cid) { return d.type == 1 ? d.id : d.id * 100 + cid; }

	/** Finds the device for a web id of a device or of one of its channels; cid[0] gets the channel (0 = the device). */
	Device deviceOfWebId(long webId, int[] cid) {
		Device d = device(webId);
		if (d != null) {
			cid[0] = d.type == 1 ? 1 : 0;
			return d;
		}
		d = device(webId / 100);
		if (d != null && d.type != 1) {
			for (Channel c : d.channels) if (c.cid == webId % 100) { cid[0] = c.cid; return d; }
		}
		return null;
	}

	Channel channel(Device d, int cid) {
		for (Channel c : d.channels) if (c.cid == cid) return c;
		return null;
	}

	boolean passwordMatches(Account a, String pwd) {
		return pwd != null && (a.pwdMd5.equalsIgnoreCase(pwd) || a.pwdMd5.equals(md5(pwd)));
	}

	// ---- JSON views

	JsonObject accountJson(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("accName", a.accName);
		o.addProperty("accStatus", 1);
		o.addProperty("accAllowloginnum", 5);
		o.addProperty("accLastlogin", a.lastLogin);
		o.addProperty("accPhone", a.accName);
		o.addProperty("accEmail", a.email);
		o.addProperty("accNickName", a.nickName);
		o.addProperty("accAge", a.age);
		o.addProperty("accSex", a.sex);
		o.addProperty("accIcon", a.icon);
		o.addProperty("accLevel", a.level);
		o.addProperty("accExpiredate", "");
		o.addProperty("childAccNum", 0);
		o.addProperty("maxAccNum", 5);
		o.addProperty("maxDeviceNum", 20);
		int n = 0;
		for (Device d : db.devices) if (d.users.contains(a.accName)) n++;
		o.addProperty("currDeviceNum", n);
		o.addProperty("maxCamNum", 20);
		return o;
	}

	/** One entry of the platform's device list (the shape /stub/platform/devices gives). */
	JsonObject platformDeviceJson(Device d) {
		JsonObject o = new JsonObject();
		o.addProperty("id", d.id);
		o.addProperty("serial", d.serial);
		o.addProperty("name", d.name);
		o.addProperty("type", d.type);
		o.addProperty("online", d.online);
		o.addProperty("on", d.on);
		o.addProperty("owner", d.owner);
		JsonArray users = new JsonArray();
		for (String u : d.users) users.add(u);
		o.add("users", users);
		JsonArray chs = new JsonArray();
		for (Channel c : d.channels) {
			JsonObject co = new JsonObject();
			co.addProperty("cid", c.cid);
			co.addProperty("name", c.name);
			co.addProperty("online", c.online);
			chs.add(co);
		}
		o.add("channels", chs);
		return o;
	}

	boolean cloudActive(Device d) {
		return d.cloud != null && d.cloud.expireTime.compareTo(now()) > 0;
	}

	static JsonObject pageBean(int page, int size, int count) {
		JsonObject p = new JsonObject();
		int pages = size <= 0 ? (count > 0 ? 1 : 0) : (count + size - 1) / size;
		p.addProperty("currentPage", page);
		p.addProperty("pageCount", pages);
		p.addProperty("pageSize", size);
		p.addProperty("recordCount", count);
		p.addProperty("beginPageIndex", pages > 0 ? 1 : 0);
		p.addProperty("endPageIndex", pages);
		return p;
	}

	/** The records of page (1-based) of size; size 0 gives all. */
	static <T> List<T> page(List<T> all, int page, int size) {
		if (size <= 0) return all;
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	// ---- platform operations (the platform stand-in calls these through /stub/platform/*)

	int bind(String account, String serial, String name) {
		Device d = deviceBySerial(serial);
		if (d == null) return 2;
		if (d.users.contains(account)) return 3;
		if (d.owner == null) {
			d.owner = account;
			if (name != null && !name.isEmpty()) {
				d.name = name;
				if (d.type == 1 && !d.channels.isEmpty()) d.channels.get(0).name = name;
			}
		}
		d.users.add(account);
		return 0;
	}

	int rename(String account, long id, int cid, String name) {
		Device d = device(id);
		if (d == null) return 2;
		if (!account.equals(d.owner)) return 4;
		Channel c = channel(d, cid);
		if (d.type == 1 || cid == 0 || c == null) {
			d.name = name;
			if (d.type == 1 && !d.channels.isEmpty()) d.channels.get(0).name = name;
		} else {
			c.name = name;
		}
		return 0;
	}

	int switchOn(String account, long id, boolean on) {
		Device d = device(id);
		if (d == null) return 2;
		if (!d.users.contains(account)) return 4;
		d.on = on;
		return 0;
	}

	/** Removes the account from the device's users; the owner leaving frees the device. */
	void unbind(Device d, String account) {
		d.users.remove(account);
		if (account.equals(d.owner)) {
			d.owner = null;
			d.users.clear();
		}
	}
}
