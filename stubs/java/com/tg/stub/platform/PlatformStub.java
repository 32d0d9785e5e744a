/*
 * Stand-in for the platform client library behind TGClientSDK (libTGClientSDK, reached through
 * stubs/native/TGClientSDK) and for the platform server it talks to; neither can be had.
 *
 * The accounts and devices are those of the web API stand-in: a login posts to
 * http://serverIP:serverPort/stub/platform/login, serverIP and serverPort being the LoginRequest's
 * (the platform address the login uses), and every later call of that login uses the same host
 * (/stub/platform/devices, user, bind, rename, switch, feedback). Kept here, in this process: the
 * logins, the guard status of devices, the calls between logged-in users and the streams. A
 * stream is a generated I420 picture (colour bars with a moving white bar) at 12.5 frames/s and
 * silent 8 kHz 16-bit PCM audio every 40 ms until stopped; a playback stream reports its time
 * and ends with its time range. A device is taken to record all the time, in half-hour files.
 * In an accepted call, the real stream of the other side's user id is that side's media: asking
 * for it gives the other side the handle to send on (8224), and stopping it ends that handle
 * (-233 / 8223). Its audio frames arrive as sent; each video frame, which is not decoded here,
 * arrives as a generated picture. The bytes of the frames handed to the app are counted
 * (handedBytes), as the phone's received traffic.
 */
package com.tg.stub.platform;

import com.zentalix.yuanjian.family.Utils.callback.DecCallBack;
import com.zentalix.yuanjian.family.Utils.callback.MsgCallBack;
import com.zentalix.yuanjian.family.Utils.callback.TGNotify;
import com.zentalix.yuanjian.family.Utils.callback.YuvCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class PlatformStub {
	public static final int WIDTH = 320, HEIGHT = 240;
	private static final int TICK_MS = 40;
	private static final int AUDIO_FRAME = 101, VIDEO_FRAME = 1;
	private static final long FILE_SECONDS = 1800;
	/** The bytes of the streams' frames handed to the app so far. */
	public static final AtomicLong handedBytes = new AtomicLong();

	private static final class Session {
		int handle;
		String base, account, nick;
		long userId, nodeId;
		MsgCallBack callback;
	}

	private static final class Meeting {
		int id, channel, mode;
		Session caller, callee;
		volatile boolean accepted;
		List<Integer> sendHandles = new ArrayList<Integer>();

		Session peer(Session s) {
			return s == caller ? callee : caller;
		}
	}

	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
	private static final Map<Integer, Meeting> meetings = new HashMap<Integer, Meeting>();
	/** A call's send handles, each with the stream its frames go to. */
	private static final Map<Integer, Stream> sendStreams = new HashMap<Integer, Stream>();
	private static final Map<Long, Integer> guard = new HashMap<Long, Integer>();
	private static int lastId = 0;

	private PlatformStub() {
	}

	private static synchronized int nextId() {
		return ++lastId;
	}

	private static synchronized Session session(int handle) {
		return sessions.get(handle);
	}

	// ---- messages and the platform server ----

	private static String message(int errCode, int msgType, Object data) {
		try {
			JSONObject json = new JSONObject().put("errCode", errCode).put("msgType", msgType);
			if (data != null) {
				json.put("data", data);
			}
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(Session s, int errCode, int msgType, Object data) {
		if (s.callback != null) {
			s.callback.onCallback(message(errCode, msgType, data), s.handle);
		}
	}

	private static JSONObject post(String base, String path, JSONObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(base + "/stub/platform/" + path).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				text.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(text.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			System.err.println("platform stand-in: " + path + ": " + e);
			return null;
		}
	}

	private static JSONObject post(Session s, String path, Object... keysAndValues) {
		JSONObject body = new JSONObject();
		try {
			body.put("account", s.account);
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return post(s.base, path, body);
	}

	private static int result(JSONObject reply) {
		return reply == null ? -1 : reply.optInt("result", -1);
	}

	private static boolean flag(JSONObject json, String key) {
		Object v = json.opt(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue() != 0;
		}
		return v != null && Arrays.asList("true", "yes", "on", "1").contains(v.toString());
	}

	private static JSONArray devices(Session s) {
		JSONObject reply = post(s, "devices");
		return result(reply) == 0 ? reply.optJSONArray("devices") : null;
	}

	private static JSONObject device(Session s, long id) {
		JSONArray list = devices(s);
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.optJSONObject(i).optLong("id") == id) {
				return list.optJSONObject(i);
			}
		}
		return null;
	}

	// ---- login ----

	public static int Init() {
		return 0;
	}

	public static int Destroy() {
		List<Stream> all;
		synchronized (PlatformStub.class) {
			all = new ArrayList<Stream>(streams.values());
			streams.clear();
			sessions.clear();
			meetings.clear();
			sendStreams.clear();
		}
		for (Stream stream : all) {
			stream.stop();
		}
		return 0;
	}

	public static int Login(String ip, short port, String user, String pwd, long nodeId, int type, MsgCallBack cb) {
		String base = "http://" + ip + ":" + (port & 0xffff);
		JSONObject reply;
		try {
			reply = post(base, "login", new JSONObject().put("account", user).put("password", pwd));
		} catch (JSONException e) {
			return -1;
		}
		if (reply == null) {
			return -1;
		}
		if (reply.optInt("result", 1) != 0) {
			return -2;
		}
		Session s = new Session();
		s.handle = nextId();
		s.base = base;
		s.account = reply.optString("account", user);
		s.nick = reply.optString("nick");
		s.userId = reply.optLong("userId");
		s.nodeId = nodeId;
		s.callback = cb;
		List<Session> kicked = new ArrayList<Session>();
		synchronized (PlatformStub.class) {
			for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
				Session old = it.next();
				if (old.account.equals(s.account)) {
					it.remove();
					if (old.nodeId != nodeId) {
						kicked.add(old);
					}
				}
			}
			sessions.put(s.handle, s);
		}
		for (Session old : kicked) {
			send(old, -9, 59910, null);
		}
		send(s, -1228, 59927, new JSONArray().put(object("ConnectStates", 1)));
		return s.handle;
	}

	public static int Logout(int handle) {
		Session s = session(handle);
		if (s == null) {
			return -1;
		}
		for (Meeting m : meetingsOf(s)) {
			StopMeeting(handle, m.channel, s.userId, m.peer(s).account);
		}
		synchronized (PlatformStub.class) {
			sessions.remove(handle);
		}
		return 0;
	}

	private static JSONObject object(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	// ---- devices ----

	public static int GetDeviceList(int handle) {
		Session s = session(handle);
		if (s == null) {
			return -1;
		}
		JSONArray list = devices(s);
		if (list == null) {
			send(s, -1, 8292, null);
			return -1;
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject d = list.optJSONObject(i);
			long id = d.optLong("id");
			JSONArray channels = new JSONArray();
			JSONArray in = d.optJSONArray("channels");
			for (int j = 0; in != null && j < in.length(); j++) {
				JSONObject c = in.optJSONObject(j);
				channels.put(object("cid", c.optInt("cid"), "name", c.optString("name"),
						"online", flag(c, "online") ? 1 : 0));
			}
			Integer armed;
			synchronized (PlatformStub.class) {
				armed = guard.get(id);
			}
			out.put(object("id", id, "serial", d.optString("serial"), "name", d.optString("name"),
					"type", d.optInt("type"), "online", flag(d, "online") ? 1 : 0,
					"on", flag(d, "on") ? 1 : 0, "guardstatus", armed == null ? 0 : armed,
					"channels", channels));
		}
		send(s, 0, 8292, new JSONArray().put(object("JSON", object("devices", out))));
		return 0;
	}

	public static int AddUserDevice(int handle, String serial, String name, long nodeId, int chn, int type) {
		Session s = session(handle);
		return s == null ? -1 : result(post(s, "bind", "serial", serial, "name", name, "type", type));
	}

	public static int ModifyDeviceName(int handle, long nodeId, int chn, String name) {
		Session s = session(handle);
		return s == null ? -1 : result(post(s, "rename", "id", nodeId, "cid", chn, "name", name));
	}

	public static int SwitchCamera(int handle, long ipcId, int cid, int turnOff) {
		Session s = session(handle);
		return s == null ? -1 : result(post(s, "switch", "id", ipcId, "on", turnOff == 0));
	}

	/** cmd 1 arm, 2 disarm, 3 reboot (the device comes back on), 4 shut down. */
	public static int DeviceControl(int handle, long nodeId, int channel, int cmd) {
		Session s = session(handle);
		if (s == null || device(s, nodeId) == null) {
			return -1;
		}
		if (cmd == 1 || cmd == 2) {
			synchronized (PlatformStub.class) {
				guard.put(nodeId, cmd == 1 ? 1 : 0);
			}
			return 0;
		}
		if (cmd == 3 || cmd == 4) {
			return result(post(s, "switch", "id", nodeId, "on", cmd == 3));
		}
		return -1;
	}

	public static int Feedback(int handle, String backtype, String time, String version, String content) {
		Session s = session(handle);
		return s == null ? -1 : result(post(s, "feedback", "text", content));
	}

	// ---- recordings ----

	private static SimpleDateFormat timeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	private static long seconds(String time) {
		try {
			return timeFormat().parse(time).getTime() / 1000;
		} catch (ParseException | NullPointerException e) {
			return -1;
		}
	}

	/**
	 * Answers with message 8333 when a page is asked for, else 273: the device's half-hour files
	 * in the range (up to now), or errCode 1 when there are none. Alarm recordings (type 1) are
	 * never made here.
	 */
	public static int QueryVideoList(int handle, long deviceId, int cid, int pageIndex, int pageSize,
			String startTime, String endTime, int type) {
		Session s = session(handle);
		if (s == null) {
			return -1;
		}
		int msgType = pageSize > 0 ? 8333 : 273;
		long start = seconds(startTime), end = Math.min(seconds(endTime), System.currentTimeMillis() / 1000);
		if (device(s, deviceId) == null || start < 0) {
			send(s, -1, msgType, null);
			return -1;
		}
		JSONArray files = new JSONArray();
		if (type != 1) {
			SimpleDateFormat format = timeFormat();
			for (long t = start - start % FILE_SECONDS; t < end; t += FILE_SECONDS) {
				long from = Math.max(t, start), to = Math.min(t + FILE_SECONDS, end);
				files.put(object("fileid", t / FILE_SECONDS, "filesize", (to - from) * 25,
						"recordtype", 2, "starttime", format.format(new Date(from * 1000)),
						"endtime", format.format(new Date(to * 1000))));
			}
		}
		if (pageSize > 0) {
			JSONArray page = new JSONArray();
			for (int i = Math.max(pageIndex - 1, 0) * pageSize; i < files.length() && page.length() < pageSize; i++) {
				page.put(files.opt(i));
			}
			files = page;
		}
		if (files.length() == 0) {
			send(s, 1, msgType, null);
		} else {
			send(s, 0, msgType, object("fileList", files));
		}
		return 0;
	}

	// ---- streams ----

	private static int start(int handle, long ipcId, long seconds, DecCallBack dec, YuvCallBack yuv,
			TGNotify notify, int context) {
		Session s = session(handle);
		if (s == null) {
			return -1;
		}
		JSONObject d = device(s, ipcId);
		if (d == null) {
			return -2;
		}
		if (!flag(d, "online") || !flag(d, "on")) {
			return -3;
		}
		Stream stream = new Stream(nextId(), seconds, dec, yuv, notify, context);
		synchronized (PlatformStub.class) {
			streams.put(stream.handle, stream);
		}
		stream.start();
		return stream.handle;
	}

	public static int StartRealStream(int handle, long ipcId, int cid, int resolution, DecCallBack dec,
			YuvCallBack yuv, TGNotify notify, int context) {
		Session s = session(handle);
		if (s != null) {
			for (Meeting m : meetingsOf(s)) {
				if (m.accepted && m.peer(s).userId == ipcId) {
					return watch(m, s, dec, yuv, notify, context);
				}
			}
		}
		return start(handle, ipcId, 0, dec, yuv, notify, context);
	}

	/** s's stream of the other side's media in call m; the other side gets the handle to send it on. */
	private static int watch(Meeting m, Session s, DecCallBack dec, YuvCallBack yuv, TGNotify notify, int context) {
		Stream stream = new Stream(nextId(), 0, dec, yuv, notify, context);
		stream.sender = m.peer(s);
		stream.sendHandle = nextId();
		synchronized (PlatformStub.class) {
			streams.put(stream.handle, stream);
			m.sendHandles.add(stream.sendHandle);
			sendStreams.put(stream.sendHandle, stream);
		}
		send(stream.sender, 0, 8224, object("streamhandle", String.valueOf(stream.sendHandle)));
		return stream.handle;
	}

	public static int StartVodPlay(int handle, long ipcId, int cid, int recordType, String startTime,
			String endTime, DecCallBack dec, YuvCallBack yuv, TGNotify notify, int context) {
		long seconds = seconds(endTime) - seconds(startTime);
		if (seconds <= 0 || seconds(startTime) < 0) {
			return -4;
		}
		return start(handle, ipcId, seconds, dec, yuv, notify, context);
	}

	public static int StartVodFile(int handle, long ipcId, long fileId, int hwnd, DecCallBack dec,
			YuvCallBack yuv, TGNotify notify, int context) {
		return start(handle, ipcId, FILE_SECONDS, dec, yuv, notify, context);
	}

	public static int StartCloudVod(int handle, long ipcId, long fileId, int hwnd, DecCallBack dec,
			YuvCallBack yuv, TGNotify notify, int context) {
		return start(handle, ipcId, FILE_SECONDS, dec, yuv, notify, context);
	}

	private static synchronized Stream stream(int handle) {
		return streams.get(handle);
	}

	/** A call's stream ends its send handle, and its sender is told unless the call has ended. */
	public static int StopStream(int handle) {
		Stream stream;
		boolean sending;
		synchronized (PlatformStub.class) {
			stream = streams.remove(handle);
			sending = stream != null && sendStreams.remove(stream.sendHandle) != null;
		}
		if (stream == null) {
			return -1;
		}
		stream.stop();
		if (sending) {
			send(stream.sender, -233, 8223, null);
		}
		return 0;
	}

	public static int SeekVod(int handle, int percent, String seekTime) {
		Stream stream = stream(handle);
		if (stream == null || stream.seconds == 0) {
			return -1;
		}
		stream.positionMs = stream.seconds * 10 * Math.max(0, Math.min(percent, 100));
		return 0;
	}

	public static int Snapshot(int handle, String fileName, int playType) {
		Stream stream = stream(handle);
		byte[] yuv = stream == null ? null : stream.lastPicture;
		if (yuv == null || fileName == null) {
			return -1;
		}
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, WIDTH, HEIGHT, argb(yuv), 0, WIDTH);
		String name = fileName.toLowerCase(Locale.US);
		String format = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "jpg" : name.endsWith(".png") ? "png" : "bmp";
		File file = new File(fileName);
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			return ImageIO.write(image, format, file) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	/** A WIDTH x HEIGHT I420 picture as ARGB pixels, row by row (also the host's decoder in AppStart). */
	public static int[] argb(byte[] yuv) {
		int[] pixels = new int[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int c = (y / 2) * (WIDTH / 2) + x / 2;
				double l = 1.164 * ((yuv[y * WIDTH + x] & 0xff) - 16);
				double u = (yuv[WIDTH * HEIGHT + c] & 0xff) - 128;
				double v = (yuv[WIDTH * HEIGHT * 5 / 4 + c] & 0xff) - 128;
				pixels[y * WIDTH + x] = 0xff000000 | clip(l + 1.596 * v) << 16 | clip(l - 0.391 * u - 0.813 * v) << 8 | clip(l + 2.018 * u);
			}
		}
		return pixels;
	}

	private static int clip(double value) {
		return (int) Math.max(0, Math.min(255, value));
	}

	/** The recording is the stream's pictures as they come, raw I420 one after another. */
	public static int StartRecord(int handle, String fileName, int playType) {
		Stream stream = stream(handle);
		if (stream == null || fileName == null) {
			return -1;
		}
		File file = new File(fileName);
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			stream.record(new FileOutputStream(file));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** The length of a recording of this many bytes: its pictures, one every other tick (12.5 frames/s). */
	public static long recordingMs(long bytes) {
		return bytes / (WIDTH * HEIGHT * 3 / 2) * 2 * TICK_MS;
	}

	public static int StopRecord(int handle) {
		Stream stream = stream(handle);
		return stream != null && stream.record(null) ? 0 : -1;
	}

	private static final class Stream implements Runnable {
		final int handle, context;
		final long seconds;
		final DecCallBack dec;
		final YuvCallBack yuv;
		final TGNotify notify;
		volatile boolean running = true;
		volatile long positionMs;
		volatile byte[] lastPicture;
		/** For a call's stream: the side whose media it is, and the handle that side sends on. */
		Session sender;
		int sendHandle;
		private int received;
		private OutputStream recording;
		private Thread thread;

		Stream(int handle, long seconds, DecCallBack dec, YuvCallBack yuv, TGNotify notify, int context) {
			this.handle = handle;
			this.seconds = seconds;
			this.dec = dec;
			this.yuv = yuv;
			this.notify = notify;
			this.context = context;
		}

		void start() {
			thread = new Thread(this, "platform-stream-" + handle);
			thread.setDaemon(true);
			thread.start();
		}

		void stop() {
			running = false;
			if (thread != null && thread != Thread.currentThread()) {
				try {
					thread.join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			record(null);
		}

		/** Starts writing pictures to out, or with null ends the recording; false if none ran. */
		synchronized boolean record(OutputStream out) {
			boolean was = recording != null;
			if (was) {
				try {
					recording.close();
				} catch (IOException e) {
					System.err.println("platform stand-in: recording: " + e);
				}
			}
			recording = out;
			return was;
		}

		private synchronized void write(byte[] picture) {
			if (recording != null) {
				try {
					recording.write(picture);
				} catch (IOException e) {
					System.err.println("platform stand-in: recording: " + e);
					record(null);
				}
			}
		}

		private void tell(String key, int value) {
			if (notify != null) {
				notify.onNotify(handle, key, value, context);
			}
		}

		/** Gives the frameNo-th picture. */
		private void picture(int frameNo, long pts) {
			byte[] picture = PlatformStub.picture(frameNo);
			lastPicture = picture;
			write(picture);
			if (dec != null) {
				dec.onDecCallback(handle, VIDEO_FRAME, frameNo, picture.length, pts, context);
			}
			hand(picture, picture.length, VIDEO_FRAME, frameNo, WIDTH, HEIGHT, pts);
		}

		/** Hands the app a frame, counted as received traffic. */
		private void hand(byte[] data, int len, int type, int no, int width, int height, long pts) {
			handedBytes.addAndGet(len);
			yuv.onYuvCallback(handle, data, len, type, no, 0, width, height, pts, context);
		}

		/** A frame the sender sent: audio (type 101) as it is, anything else as the next picture. */
		void receive(byte[] data, int len, int type, int sequence, long pts) {
			if (!running) {
				return;
			}
			if (type == AUDIO_FRAME) {
				hand(Arrays.copyOf(data, len), len, AUDIO_FRAME, sequence, 16, 1, pts);
			} else {
				synchronized (this) {
					picture(received++, pts);
				}
			}
		}

		public void run() {
			byte[] silence = new byte[8000 * 2 * TICK_MS / 1000];
			int frameNo = 0;
			if (seconds > 0) {
				tell("file_time", (int) seconds);
			}
			long next = System.currentTimeMillis();
			for (int tick = 0; running; tick++) {
				long pts = positionMs * 1000;
				if (tick % 2 == 0) {
					picture(frameNo++, pts);
				}
				hand(silence, silence.length, AUDIO_FRAME, tick, 16, 1, pts);
				long before = positionMs;
				positionMs += TICK_MS;
				if (seconds > 0 && positionMs / 1000 != before / 1000) {
					tell("play_file_time", (int) (positionMs / 1000));
				}
				if (seconds > 0 && positionMs >= seconds * 1000) {
					tell("play_finished", 1);
					break;
				}
				next += TICK_MS;
				long wait = next - System.currentTimeMillis();
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}

		private static final byte[] BARS = colourBars();

		/** Seven vertical bars (white, yellow, cyan, green, magenta, red, blue) in I420. */
		private static byte[] colourBars() {
			int[][] yuvBars = { { 235, 128, 128 }, { 210, 16, 146 }, { 170, 166, 16 }, { 145, 54, 34 },
					{ 106, 202, 222 }, { 81, 90, 240 }, { 41, 240, 110 } };
			byte[] picture = new byte[WIDTH * HEIGHT * 3 / 2];
			int u = WIDTH * HEIGHT, v = u + u / 4;
			for (int y = 0; y < HEIGHT; y++) {
				for (int x = 0; x < WIDTH; x++) {
					int[] c = yuvBars[x * yuvBars.length / WIDTH];
					picture[y * WIDTH + x] = (byte) c[0];
					if (y % 2 == 0 && x % 2 == 0) {
						int i = (y / 2) * (WIDTH / 2) + x / 2;
						picture[u + i] = (byte) c[1];
						picture[v + i] = (byte) c[2];
					}
				}
			}
			return picture;
		}
	}

	/** A stream's frameNo-th picture: the colour bars with a white bar moved on by frameNo (I420). */
	public static byte[] picture(int frameNo) {
		byte[] picture = Stream.BARS.clone();
		int bar = (frameNo * 4) % WIDTH;
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = bar; x < Math.min(bar + 8, WIDTH); x++) {
				picture[y * WIDTH + x] = (byte) 235;
			}
		}
		return picture;
	}

	// ---- calls between two logged-in users ----

	private static synchronized List<Meeting> meetingsOf(Session s) {
		List<Meeting> list = new ArrayList<Meeting>();
		for (Meeting m : meetings.values()) {
			if (m.caller == s || m.callee == s) {
				list.add(m);
			}
		}
		return list;
	}

	private static Meeting meeting(Session s, String peerAccount, int id) {
		for (Meeting m : meetingsOf(s)) {
			if (m.id == id || m.peer(s).account.equals(peerAccount)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * The callee (the logged-in user of account username) gets message 12289; when nobody is
	 * logged in with it, the caller gets the response status 5 (offline), or 6 where the web
	 * stand-in holds no such account.
	 */
	public static int StartMeeting(int handle, int channel, long fromUserId, String username, int mode) {
		Session s = session(handle);
		if (s == null) {
			return -1;
		}
		Session callee = null;
		synchronized (PlatformStub.class) {
			for (Session other : sessions.values()) {
				if (other.account.equals(username) && other != s) {
					callee = other;
				}
			}
		}
		if (callee == null) {
			int status = result(post(s, "user", "account", username)) == 0 ? 5 : 6;
			send(s, 0, 12290, object("username", username, "channel", channel, "userid", 0, "status", status));
			return 0;
		}
		Meeting m = new Meeting();
		m.id = nextId();
		m.channel = channel;
		m.mode = mode;
		m.caller = s;
		m.callee = callee;
		synchronized (PlatformStub.class) {
			meetings.put(m.id, m);
		}
		send(callee, 0, 12289, object("username", s.account, "channel", channel, "userid", s.userId,
				"context", m.id, "status", mode));
		return 0;
	}

	/**
	 * Relays the response (12290). The first acceptance (0) opens the call to the sides' streams;
	 * a refusal (1) or busy (2) before that ends the call.
	 */
	public static int SendMeetingResp(int handle, int channel, int status, long userId, String username, int context) {
		Session s = session(handle);
		Meeting m = s == null ? null : meeting(s, username, context);
		if (m == null) {
			return -1;
		}
		Session peer = m.peer(s);
		send(peer, 0, 12290, object("username", s.account, "channel", m.channel, "userid", s.userId,
				"status", status));
		if (!m.accepted && (status == 1 || status == 2)) {
			end(m);
		} else if (!m.accepted && status == 0) {
			m.accepted = true;
		}
		return 0;
	}

	private static synchronized void end(Meeting m) {
		meetings.remove(m.id);
		for (Integer h : m.sendHandles) {
			sendStreams.remove(h);
		}
	}

	/** The other side gets 12291. */
	public static int StopMeeting(int handle, int channel, long userId, String username) {
		Session s = session(handle);
		Meeting m = s == null ? null : meeting(s, username, -1);
		if (m == null) {
			return -1;
		}
		end(m);
		send(m.peer(s), 0, 12291, object("username", s.account, "channel", m.channel, "userid", s.userId));
		return 0;
	}

	/**
	 * Takes a frame of this side's media in a call and hands it to the stream of it; type is the
	 * video's key flag, or 101 for audio. -1 once the stream or the call has ended.
	 */
	public static int SendRealStream(int handle, byte[] data, int len, int type,
			int sequence, int headerSize, long pts) {
		Stream stream;
		synchronized (PlatformStub.class) {
			stream = sendStreams.get(handle);
		}
		if (stream == null || len < 0 || len > data.length) {
			return -1;
		}
		stream.receive(data, len, type, sequence, pts);
		return 0;
	}
}
