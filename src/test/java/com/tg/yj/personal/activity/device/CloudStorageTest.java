/*
 * Robolectric tests that log in as the account seeded by StubServers, fill the camera list, and go
 * from a camera's settings to its cloud page, the buy sheet, PayActivity and WXPayEntryActivity,
 * checking screen text and the server's status through HttpUtil. setUp resets the web data and
 * sets the logged-in user. tearDown clears the WeChat paid flag, destroys whatever activities a
 * test built from the last opened back to the first, then resets the web again. Work that ends on
 * other threads is awaited with waitUntil, which drains the main looper and polls.
 */
package com.tg.yj.personal.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tg.longrui.wxapi.WXPayEntryActivity;
import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.activity.DeviceSetActivity;
import com.tg.yj.personal.activity.PayActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.net.request.PayServiceOrderRequest;
import com.tg.yj.personal.request.CameraListRequest;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.view.DialogBuyCloudSev;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * A camera's cloud storage (DeviceCloudSevActivity, opened from the cloud row of the camera's
 * settings), buying a package (DialogBuyCloudSev) and paying for it (PayActivity, WeChat Pay),
 * logged in to the web stand-in as the seeded Bob. Camera 1001 has 30 days of service left with
 * the cloud switch on; camera 1002, once bound, has none. The packages are 7-day (fee 990 a month,
 * 9900 a year) and 30-day (2990, 29900). The pay stand-ins answer unpaid; only when a test sets
 * WeChat's stand-in to paid does it tell the stand-in server, which then confirms that order.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {

	/**
	 * The controllers are kept in fields so tearDown can destroy whichever of them a test built;
	 * unbuilt ones stay null.
	 */
	private Application app;
	private ActivityController<DeviceSetActivity> settings;
	private ActivityController<DeviceCloudSevActivity> cloud;
	private ActivityController<PayActivity> pay;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// HttpUtil is pointed at the web and the data reset before login, so each test starts from
		// the seeded data.
		StubServers.useWeb(app);
		StubServers.resetWeb();
		try {
			// The login reply carries the account id under msg.id, and the screens act as the user
			// set here.
			JSONObject reply = new JSONObject(HttpUtil.login("13800000000", "123456", "test"));
			UserInfo user = new UserInfo();
			user.setId(reply.getJSONObject("msg").getLong("id"));
			user.setAccount("13800000000");
			TgApplication.setCurrentUser(user);
		} catch (Exception e) {
			// Turns a checked failure into a test failure.
			throw new AssertionError(e);
		}
	}

	@After
	public void tearDown() {
		// The static flag is cleared first so a paid answer cannot carry into the next test.
		WXAPIFactory.answersPaid = false;
		if (pay != null) {
			pay.pause().stop().destroy();
		}
		// The cloud page is skipped if it is already destroyed, so it is not destroyed twice.
		if (cloud != null && !cloud.get().isDestroyed()) {
			cloud.pause().stop().destroy();
		}
		if (settings != null) {
			settings.pause().stop().destroy();
		}
		StubServers.resetWeb();
	}

	// ---- jobs

	@Test
	public void showsTheCamerasCloudStatusAndItsPackages() throws Exception {
		DeviceCloudSevActivity screen = open(1001);
		assertEquals(app.getString(R.string.normal_used), text(screen, R.id.tv_could_sev_status));
		assertEquals("IPC1001", text(screen, R.id.tv_serial_num));
		// The first ten characters are the yyyy-MM-dd date part the tip shows.
		String expiry = status(1001).getString("expireTime").substring(0, 10);
		assertEquals(String.format(app.getString(R.string.provide_sev_expire_tip), expiry), text(screen, R.id.tv_service_tip));
		assertEquals(app.getString(R.string.renew_service), text(screen, R.id.btn_provide_sev));
		assertTrue(((CheckBox) screen.findViewById(R.id.cb_cloud)).isChecked());

		Dialog buy = openBuyDialog(screen);
		// The sheet starts on the 7-day monthly package: fee 990 / 100 = 9.9.
		assertEquals("9.9", text(buy, R.id.tv_price));
		// The start-type choice shows because this camera already has a service.
		assertEquals(View.VISIBLE, buy.findViewById(R.id.ll_effective_type).getVisibility());
	}

	@Test
	public void theCloudSwitchTurnsStorageOff() throws Exception {
		DeviceCloudSevActivity screen = open(1001);
		screen.findViewById(R.id.cb_cloud).performClick();
		// The success toast marks the server call as finished, so the checkbox and status can be
		// read.
		waitUntil(() -> app.getString(R.string.set_successfully).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((CheckBox) screen.findViewById(R.id.cb_cloud)).isChecked());
		assertEquals(0, status(1001).getInt("cloudSwitch"));
	}

	@Test
	public void thirtyDaysForThreeMonthsTotalsThePackageFeeAndGoesToPay() {
		DeviceCloudSevActivity screen = open(1001);
		Dialog buy = openBuyDialog(screen);
		buy.findViewById(R.id.btn_product_30).performClick();
		buy.findViewById(R.id.btn_plan_month).performClick();
		// Two taps take the count from 1 to 3.
		buy.findViewById(R.id.tv_pay_count_add).performClick();
		buy.findViewById(R.id.tv_pay_count_add).performClick();
		assertEquals("3", text(buy, R.id.tv_pay_count));
		assertEquals("29.9", text(buy, R.id.tv_price));
		// 29.9 × 3 = 89.7.
		assertEquals("¥89.7", text(buy, R.id.tv_total_money));
		buy.findViewById(R.id.effective_1).performClick();
		buy.findViewById(R.id.ll_dialog_sure).performClick();

		ShadowActivity.IntentForResult toPay = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), toPay.intent.getComponent().getClassName());
		// The cloud page waits for the payment result under request code 1000.
		assertEquals(1000, toPay.requestCode);
		assertEquals(89.7, toPay.intent.getDoubleExtra(PayActivity.EXTRA_TOTAL_MONEY, 0), 0.001);
		PayServiceOrderRequest order = (PayServiceOrderRequest) toPay.intent.getSerializableExtra(PayActivity.EXTRA_REQUEST);
		assertEquals(3, order.packageId);
		assertEquals(3, order.count);
		assertEquals(1001, order.deviceId);
		assertEquals(1, order.accountId);
		assertEquals(0, order.startType);
		assertEquals(1, order.goodsType);
	}

	@Test
	public void payingWithWeChatEndsUnpaidAndTheServiceStaysAsItWas() throws Exception {
		// The expiry is read before paying so it can be compared afterwards.
		String expiry = status(1001).getString("expireTime");
		PayActivity payScreen = payThreeMonthsOf30Days();
		assertEquals("¥89.7", text(payScreen, R.id.tv_total_money));
		ListView methods = (ListView) payScreen.findViewById(R.id.mListView);
		// WeChat is the only method and is checked by default.
		assertEquals(1, methods.getAdapter().getCount());
		View weChat = methods.getAdapter().getView(0, null, methods);
		assertEquals(app.getString(R.string.text_wecat_pay), text(weChat, R.id.tv_pay_name));
		assertTrue(((CheckBox) weChat.findViewById(R.id.check_box)).isChecked());

		answerFromWeChat(payScreen);
		assertEquals(app.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
		// After an unpaid answer the pay screen stays open.
		assertFalse(payScreen.isFinishing());
		assertEquals(expiry, status(1001).getString("expireTime"));
	}

	/** Paid (set by the test): WeChat tells the server, the order is confirmed, the page shows 90 more days. */
	@Test
	public void aPaidOrderIsConfirmedAndTheCloudPageReloadsWithTheLongerService() throws Exception {
		String expiry = status(1001).getString("expireTime");
		PayActivity payScreen = payThreeMonthsOf30Days();
		// Set only now, so it is the order made by the next tap that is answered as paid.
		WXAPIFactory.answersPaid = true;
		answerFromWeChat(payScreen);
		waitUntil(payScreen::isFinishing);
		assertEquals(app.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());

		// The pay screen's result is handed to the cloud page by hand, which makes the page
		// reload.
		shadowOf(cloud.get()).receiveResult(payScreen.getIntent(), shadowOf(payScreen).getResultCode(),
				shadowOf(payScreen).getResultIntent());
		// Expected tip: the old expiry's date plus 3 × 30 = 90 days, formatted with US digits as
		// the tip shows it.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar until = Calendar.getInstance();
		until.setTime(day.parse(expiry));
		until.add(Calendar.DAY_OF_MONTH, 90);
		String tip = String.format(app.getString(R.string.provide_sev_expire_tip), day.format(until.getTime()));
		waitUntil(() -> tip.equals(text(cloud.get(), R.id.tv_service_tip)));
	}

	// ---- branches

	@Test
	public void withoutAServiceTheScreenOffersToBuyAndTheSwitchIsLocked() {
		// Binds camera 1002 to the account first, so the camera list includes it.
		StubServers.post("/stub/platform/bind", "{\"account\":\"13800000000\",\"serial\":\"IPC1002\",\"name\":\"Porch\"}");
		DeviceCloudSevActivity screen = open(1002);
		assertEquals(app.getString(R.string.un_provide), text(screen, R.id.tv_could_sev_status));
		assertEquals(app.getString(R.string.provide_service), text(screen, R.id.btn_provide_sev));
		// Without a service the cloud switch cannot be clicked.
		assertFalse(screen.findViewById(R.id.cb_cloud).isClickable());
		Dialog buy = openBuyDialog(screen);
		// With no current service there is nothing to start after, so the start-type choice is
		// hidden.
		assertEquals(View.GONE, buy.findViewById(R.id.ll_effective_type).getVisibility());
	}

	@Test
	public void aYearlyPlanIsBoughtOneAtATime() {
		Dialog buy = openBuyDialog(open(1001));
		// On the yearly plan the add tap leaves the count at 1, and the 7-day yearly fee gives
		// 9900 / 100 = ¥99.
		buy.findViewById(R.id.btn_plan_year).performClick();
		buy.findViewById(R.id.tv_pay_count_add).performClick();
		assertEquals("1", text(buy, R.id.tv_pay_count));
		assertEquals("¥99", text(buy, R.id.tv_total_money));
	}

	// ---- helpers

	/**
	 * The Device tab's camera list, the camera's settings, and its cloud row once the settings
	 * have its status: the cloud page, with its packages loaded.
	 */
	private DeviceCloudSevActivity open(long cameraId) {
		// The account's camera list is loaded into DeviceListUtils for account 1, so the settings
		// screen can find the camera by ipcId.
		CameraListRequest request = new CameraListRequest();
		request.setAccountId(1);
		request.setClientId("test");
		try {
			DeviceListUtils.parseLoginJson(new JSONObject(HttpUtil.getCameraList(request)), 1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		settings = Robolectric.buildActivity(DeviceSetActivity.class, new Intent(app, DeviceSetActivity.class)
				.putExtra("ipcId", cameraId).putExtra("cId", 1)).setup();
		DeviceSetActivity set = settings.get();
		// The cloud row gets text once the settings screen has the camera's cloud status; tapping
		// earlier may not open the cloud page.
		waitUntil(() -> !text(set, R.id.tv_cloud_service).isEmpty());
		set.findViewById(R.id.tv_cloud_service).performClick();
		Intent toCloud;
		// The settings screen may start other activities too; these are skipped until the cloud
		// page's intent, and the test fails if none is left.
		do {
			toCloud = shadowOf(set).getNextStartedActivity();
			assertNotNull("the cloud page was not opened", toCloud);
		} while (!DeviceCloudSevActivity.class.getName().equals(toCloud.getComponent().getClassName()));
		cloud = Robolectric.buildActivity(DeviceCloudSevActivity.class, toCloud).setup();
		DeviceCloudSevActivity screen = cloud.get();
		// The package list has loaded once the buy sheet exists.
		waitUntil(() -> field(screen, "buyDialog") != null);
		return screen;
	}

	private Dialog openBuyDialog(DeviceCloudSevActivity screen) {
		screen.findViewById(R.id.btn_provide_sev).performClick();
		// The latest dialog must be the buy sheet and be showing.
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(buy instanceof DialogBuyCloudSev);
		assertTrue(buy.isShowing());
		return buy;
	}

	private PayActivity payThreeMonthsOf30Days() {
		DeviceCloudSevActivity screen = open(1001);
		Dialog buy = openBuyDialog(screen);
		buy.findViewById(R.id.btn_product_30).performClick();
		buy.findViewById(R.id.tv_pay_count_add).performClick();
		buy.findViewById(R.id.tv_pay_count_add).performClick();
		buy.findViewById(R.id.ll_dialog_sure).performClick();
		// PayActivity is built from the intent the cloud page started for a result.
		pay = Robolectric.buildActivity(PayActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
		return pay.get();
	}

	/** Pay: the order is made, WeChat is asked, and its answer comes back through WXPayEntryActivity. */
	private void answerFromWeChat(PayActivity payScreen) {
		// The queue is emptied so the next started activity is WeChat's answer.
		shadowOf(app).clearNextStartedActivities();
		payScreen.findViewById(R.id.btn_sure_pay).performClick();
		// A one-element array lets the lambda keep the intent it found.
		Intent[] answer = new Intent[1];
		waitUntil(() -> (answer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
		// Setting up WXPayEntryActivity with WeChat's intent delivers the answer; the idle that
		// follows runs what it posts.
		assertNotNull(Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup().get());
		idle();
	}

	private static JSONObject status(long deviceId) throws Exception {
		// The status fields sit under "datas" in the server's JSON reply.
		return new JSONObject(HttpUtil.getCloudStorageStatus(deviceId)).getJSONObject("datas");
	}

	/**
	 * Reads a private field by reflection and throws if no field of that name is declared.
	 */
	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Up to 250 rounds of draining the main looper, checking, then sleeping 20 ms (about 5 s),
	 * with a last check failing as "timed out"; the sleeps give other threads time to post their
	 * results.
	 */
	private static void waitUntil(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 250; i++) {
				idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
			assertTrue("timed out", condition.call());
		} catch (Exception e) {
			// An exception from the condition also fails the test.
			throw new AssertionError(e);
		}
	}
}
