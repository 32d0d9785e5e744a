/*
 * Checks that a WeChat share which no installed app can take shows a failure toast and withdraws a
 * share record from the web API store. setUp points the app at the local web server, resets that
 * store and builds a bare Activity. The test then polls the share list until its count moves from
 * two.
 */
package com.tg.yj.personal.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.ShareVideoListRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A share to WeChat that fails, through the helper the video, album and device screens share with. */
@RunWith(RobolectricTestRunner.class)
public class WeiChatShareUtilsTest {

	private Activity screen;

	@Before
	public void setUp() {
		StubServers.useWeb(RuntimeEnvironment.getApplication());
		StubServers.resetWeb();
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void aShareWeChatCantTakeIsWithdrawnFromTheServer() throws Exception {
		// No app on this device takes the hand-off, as when WeChat is not installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WeiChatShareUtils share = new WeiChatShareUtils(screen);
		share.setShareId(1);
		share.shareVideo(SHARE_MEDIA.WEIXIN, "http://hlsplayer.example/hls.htm?hls=b.m3u8");

		// The toast text is the platform's enum name "WEIXIN" followed directly by the
		// share_failure string.
		assertEquals("WEIXIN" + screen.getString(R.string.share_failure), ShadowToast.getTextOfLatestToast());
		ShareVideoListRequest mine = new ShareVideoListRequest();
		mine.setAccId("1");
		mine.setShareTo(0);
		mine.setPageNum(1);
		mine.setPageSize(10);
		// left starts at 2, and the loop runs only while it stays there: up to 150 tries 20 ms
		// apart, about 3 s. Each try idles the main looper so queued callbacks run. The assertion
		// then expects exactly one record left.
		int left = 2;
		for (int i = 0; i < 150 && left == 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			left = new JSONObject(HttpUtil.queryShareVideoList(mine)).getJSONArray("recordList").length();
		}
		assertEquals(1, left);
	}
}
