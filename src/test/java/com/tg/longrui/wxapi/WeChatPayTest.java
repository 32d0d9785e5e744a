package com.tg.longrui.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.net.request.PayServiceOrderRequest;
import com.tg.yj.personal.utils.WecatPayUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying a cloud-storage order with WeChat, as PayActivity does, when the web stand-in refuses
 * the order (CloudStorageTest pays through the screens).
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

	private Application app;
	private WecatPayUtil util;
	/**
	 * A one-element array, so the anonymous callback can record the response while the field
	 * itself stays final.
	 */
	private final WXPayEntryActivity.WXResp[] resp = new WXPayEntryActivity.WXResp[1];

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		StubServers.useWeb(app);
		StubServers.resetWeb();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		util = WecatPayUtil.getUtil(screen, new WecatPayUtil.CallBack() {
			@Override
			public void payResult(WXPayEntryActivity.WXResp wxResp, String traderNo) {
				resp[0] = wxResp;
			}
		});
	}

	@After
	public void tearDown() {
		// Releases the util after every test, so the next setUp's getUtil call starts from a fresh
		// state.
		util.onDestroy();
	}

	private static PayServiceOrderRequest order(int packageId) {
		PayServiceOrderRequest order = new PayServiceOrderRequest();
		order.accountId = 1;
		order.deviceId = 1001;
		order.packageId = packageId;
		order.count = 1;
		order.goodsType = 1;
		return order;
	}

	@Test
	public void anOrderTheServerRefusesShowsItsMessageAndNeverReachesWeChat() throws Exception {
		util.payUseWecat(order(99));
		// Waits for the toast for up to 150 rounds of 20 ms each, about 3 s. Each round idles the
		// main looper so that posted work, such as showing the toast, runs. The loop stops as soon
		// as any toast appears.
		for (int i = 0; i < 150 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("invalid order", ShadowToast.getTextOfLatestToast());
		// No started activity means WeChat was never launched for this order.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(resp[0]);
	}
}
