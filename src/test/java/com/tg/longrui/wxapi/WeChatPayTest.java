package com.tg.longrui.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
 * Paying a cloud-storage order with WeChat, as PayActivity does: WecatPayUtil gets the order
 * from the web stand-in and asks WeChat; WeChat's answer comes back through WXPayEntryActivity
 * and the pay-result broadcast to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

	private Application app;
	private WecatPayUtil util;
	private final WXPayEntryActivity.WXResp[] resp = new WXPayEntryActivity.WXResp[1];
	private final String[] tradeNo = new String[1];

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
				tradeNo[0] = traderNo;
			}
		});
	}

	@After
	public void tearDown() {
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

	/** Runs the main looper until WeChat is asked to pay, or the order task has had its time. */
	private Intent waitForWeChat() throws Exception {
		Intent started = null;
		for (int i = 0; i < 150 && started == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(app).getNextStartedActivity();
		}
		return started;
	}

	@Test
	public void weChatsUnpaidAnswerReachesTheCallerWithTheServersTradeNumber() throws Exception {
		util.payUseWecat(order(1));
		Intent answer = waitForWeChat();
		assertNotNull("WeChat was not asked to pay", answer);
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());

		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(entry.isFinishing());
		assertNotNull("no pay result", resp[0]);
		assertEquals(5, resp[0].getType());
		assertEquals(-2, resp[0].errCode);
		assertTrue(tradeNo[0], tradeNo[0].startsWith("T"));
	}

	@Test
	public void anOrderTheServerRefusesShowsItsMessageAndNeverReachesWeChat() throws Exception {
		util.payUseWecat(order(99));
		for (int i = 0; i < 150 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("invalid order", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(resp[0]);
	}
}
