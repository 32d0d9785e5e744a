package com.tg.yj.personal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** Sharing to WeChat through the share SDK, as the video, album and device screens do. */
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
	public void aVideoLinkGoesToWeChatMomentsAndTheSuccessIsShown() {
		new WeiChatShareUtils(screen).shareVideo(SHARE_MEDIA.WEIXIN_CIRCLE, "http://hlsplayer.example/hls.htm?hls=a.m3u8");

		Intent handOff = shadowOf(screen).getNextStartedActivity();
		assertNotNull("nothing handed to WeChat", handOff);
		assertEquals("com.tencent.mm", handOff.getPackage());
		assertEquals("WEIXIN_CIRCLE", handOff.getStringExtra("share_media"));
		assertEquals("http://hlsplayer.example/hls.htm?hls=a.m3u8", handOff.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("WEIXIN_CIRCLE" + screen.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShareWeChatCantTakeIsWithdrawnFromTheServer() throws Exception {
		// No app on this device takes the hand-off, as when WeChat is not installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WeiChatShareUtils share = new WeiChatShareUtils(screen);
		share.setShareId(1);
		share.shareVideo(SHARE_MEDIA.WEIXIN, "http://hlsplayer.example/hls.htm?hls=b.m3u8");

		assertEquals("WEIXIN" + screen.getString(R.string.share_failure), ShadowToast.getTextOfLatestToast());
		ShareVideoListRequest mine = new ShareVideoListRequest();
		mine.setAccId("1");
		mine.setShareTo(0);
		mine.setPageNum(1);
		mine.setPageSize(10);
		int left = 2;
		for (int i = 0; i < 150 && left == 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			left = new JSONObject(HttpUtil.queryShareVideoList(mine)).getJSONArray("recordList").length();
		}
		assertEquals(1, left);
	}
}
