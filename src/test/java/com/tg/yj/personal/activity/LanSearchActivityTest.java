package com.tg.yj.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.inet.LanTestNet;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.utils.DeviceListUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import stub.web.WebStandIn;

/**
 * Adding a camera found on the LAN (run through stubs/lan/test.sh): the stand-in devices of
 * stubs/lan/devices.txt answer the search; the account, on a web stand-in of its own, already
 * has the camera IPCVS10001.
 */
@RunWith(RobolectricTestRunner.class)
public class LanSearchActivityTest {

	/**
	 * One account with id 1 and one device whose owner and users are that account, so the search
	 * screen should treat serial IPCVS10001 as already bound.
	 */
	private static final String SEED = "{\"accounts\": [{\"id\": 1, \"accName\": \"13800000000\", \"password\": \"123456\"}],"
			+ " \"devices\": [{\"id\": 10001, \"serial\": \"IPCVS10001\", \"name\": \"Hall\", \"type\": 1, \"online\": true, \"on\": true,"
			+ " \"owner\": \"13800000000\", \"users\": [\"13800000000\"], \"channels\": [{\"cid\": 1, \"name\": \"Hall\"}]}]}";

	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		LanTestNet.requireAppNamespace();
		Path seed = Files.createTempFile("lan-seed", ".json");
		Files.write(seed, SEED.getBytes(StandardCharsets.UTF_8));
		web = new WebStandIn(seed);
		HttpUtil.setWebIP("127.0.0.1:" + web.start(0));
		UserInfo user = new UserInfo();
		user.setId(1);
		user.setAccount("13800000000");
		// Id and account match the seeded account, so requests made for the current user reach the
		// seeded device.
		TgApplication.setCurrentUser(user);
		// Emptied so a device list left in this static holder by an earlier test cannot change
		// which rows count as bound.
		DeviceListUtils.clearList();
	}

	@After
	public void tearDown() {
		web.stop();
		// HttpUtil's web address is set through a static setter, so it is pointed back at the
		// shared stub for the tests that follow.
		HttpUtil.setWebIP(StubServers.webAddress());
	}

	@Test
	public void foundDevicesListWithoutPlusForTheBoundOneAndPlusGoesOnToNaming() throws Exception {
		LanSearchActivity search = Robolectric.buildActivity(LanSearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.lv_device);
		int expected = LanTestNet.devices().size();
		// Search replies arrive asynchronously: each pass runs 20 ms of main-looper work and
		// sleeps 20 ms for background threads, for up to 10 s; the assertEquals below reports any
		// shortfall.
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < expected && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertEquals(expected, list.getAdapter().getCount());

		View bound = row(list, "IPCVS10001");
		// The bound row's tv_03 shows the IP address of LanTestNet's first device.
		assertEquals(LanTestNet.device(0).ip, ((TextView) bound.findViewById(R.id.tv_03)).getText().toString());
		assertEquals(View.GONE, bound.findViewById(R.id.iv_add_device).getVisibility());
		View router = row(list, "AS30001");
		assertEquals(View.VISIBLE, router.findViewById(R.id.iv_add_device).getVisibility());

		// Confirming the dialog must start DeviceNameActivity with the row's serial, type and id
		// as extras.
		router.findViewById(R.id.iv_add_device).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_delete_confirm).performClick();
		Intent name = shadowOf(search).getNextStartedActivity();
		assertEquals(DeviceNameActivity.class.getName(), name.getComponent().getClassName());
		assertEquals("AS30001", name.getStringExtra("qr_code"));
		assertEquals(6, name.getIntExtra("device_type", 0));
		assertEquals(30001L, name.getLongExtra("device_id", 0));
	}

	/** The row whose serial text ends with serial. */
	private static View row(ListView list, String serial) {
		// Builds each row through the adapter with no recycled view instead of reading the
		// ListView's children, so rows need not be laid out; endsWith allows text before the
		// serial, and no match fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_serial_number)).getText().toString().endsWith(serial)) {
				return row;
			}
		}
		throw new AssertionError("no row for " + serial);
	}
}
