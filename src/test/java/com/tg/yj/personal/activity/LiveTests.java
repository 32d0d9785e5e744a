package com.tg.yj.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.CameraListRequest;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the live-view and recording tests share: Bob (seeded account 13800000000, camera 1001
 * "Living room" and recorder 2001) signed in as the login screen does it (web API, then the
 * platform through MsgService, which the screens bind to), and his device list loaded as the
 * Device tab loads it.
 */
final class LiveTests {
	static final String BOB = "13800000000";

	private LiveTests() {
	}

	static MsgService signIn(Application app) throws Exception {
		StubServers.useWeb(app);
		StubServers.resetWeb();
		JSONObject msg = new JSONObject(HttpUtil.login(BOB, "123456", "test")).getJSONObject("msg");
		UserInfo user = new UserInfo();
		user.setId(msg.getLong("id"));
		user.setAccount(BOB);
		user.setAccName(BOB);
		TgApplication.setCurrentUser(user);

		MsgService service = Robolectric.buildService(MsgService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class),
				service.onBind(null));
		// a screen's callback is in place as soon as it binds, as on a device whose main thread is free
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
		final int[] result = { Integer.MIN_VALUE };
		LoginRequest request = new LoginRequest();
		String[] address = StubServers.webAddress().split(":");
		request.setServerIP(address[0]);
		request.setServerPort((short) Integer.parseInt(address[1]));
		request.setUser(BOB);
		request.setPwd("123456");
		request.setRequestCallback(new RequestCallback() {
			@Override
			public void onPostExecute(int res) {
				result[0] = res;
			}
		});
		service.doLogin(request);
		waitUntil(() -> result[0] != Integer.MIN_VALUE);
		assertEquals(0, result[0]);

		CameraListRequest list = new CameraListRequest();
		list.setAccountId(user.getId());
		list.setClientId("test");
		DeviceListUtils.parseLoginJson(new JSONObject(HttpUtil.getCameraList(list)), 1);
		return service;
	}

	/** Runs the main looper (where platform and web replies land) until the condition holds. */
	static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}

	/** The screen that from started last. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " not started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
