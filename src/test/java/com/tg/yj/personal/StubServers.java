package com.tg.yj.personal;

import android.content.Context;

import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.utils.PreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import stub.web.WebStandIn;

/**
 * For tests: runs the web API stand-in (stubs/server/java/stub/web) once per JVM on 127.0.0.1 and
 * points the app at it the way the login screen's address panel does.
 */
public final class StubServers {

	/** Port of the web stand-in on 127.0.0.1: -Dstub.web.port, default 18080. */
	public static final int WEB_PORT = Integer.getInteger("stub.web.port", 18080);

	private static boolean started;

	private StubServers() {
	}

	/**
	 * Starts the web stand-in in this JVM (daemon threads) unless it already runs; a stand-in
	 * already serving on WEB_PORT (another process, another class loader) is used as it is.
	 * Returns its address "127.0.0.1:port".
	 */
	public static synchronized String startWeb() {
		if (!started) {
			System.setProperty("java.awt.headless", "true");
			try {
				new WebStandIn(Paths.get(System.getProperty("stub.seed", "stubs/seed.json"))).start(WEB_PORT);
			} catch (BindException e) {
				// already serving on that port
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			started = true;
		}
		return webAddress();
	}

	public static String webAddress() {
		return "127.0.0.1:" + WEB_PORT;
	}

	/**
	 * startWeb(), then the app's own setting: pref login_web_ip_addr and HttpUtil.setWebIP.
	 */
	public static String useWeb(Context context) {
		String address = startWeb();
		PreferencesHelper.getInstance(context).put("login_web_ip_addr", address);
		HttpUtil.setWebIP(address);
		return address;
	}

	/** Reloads the seed, so the store forgets what earlier tests changed. */
	public static void resetWeb() {
		post("/stub/reset", "{}");
	}

	/** POSTs JSON to the web stand-in (e.g. "/stub/platform/devices") and returns the reply. */
	public static String post(String path, String json) {
		startWeb();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + webAddress() + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bo.write(buf, 0, n);
				}
			}
			return new String(bo.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
