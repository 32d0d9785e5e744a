/*
 * Drives the Square's players under Robolectric. A test taps a share in the host's lists and
 * builds the started PlayLiveVideoActivity or PlayURLVideoActivity from the captured intent. It
 * then attaches a surface through SquareKit and polls with until for the shadow MediaPlayer to
 * play. A ShadowMediaPlayer create listener registered in setUp records each MediaPlayer created,
 * so player() is the newest one, and tests that expect a replacement compare instances. Results
 * are checked on screen and through HttpUtil queries for view counts and collect state. Each test
 * runs between SquareKit.login and SquareKit.logout.
 */
package com.tg.yj.personal.activity;

import static com.tg.yj.personal.SquareKit.inRow;
import static com.tg.yj.personal.SquareKit.texts;
import static com.tg.yj.personal.SquareKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.SquareKit;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.QueryVideoInfoRequest;
import com.tg.yj.personal.request.VideoListRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The URL players as the Square starts them, against the web stand-in; the host's media player
 * plays the stand-in's URLs and the test files registered with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	/**
	 * Registered with SquareKit.media before a test plays it, and compared with the shadow
	 * player's data source once it is playing.
	 */
	private static final String CAT_STREAM = "http://hls.media-stream.example:8000/1001_1.m3u8";

	/**
	 * Filled by the create listener in creation order. JUnit makes a new PlayersTest for each
	 * test, so the list starts empty every time.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		SquareKit.login();
		// The listener sees each player the activities make, including the one made on replay or
		// on return, which tests tell apart by identity.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		SquareKit.logout();
	}

	private MediaPlayer player() {
		// Throws IndexOutOfBoundsException while no player exists, which is why the wait
		// conditions check players.isEmpty() first.
		return players.get(players.size() - 1);
	}

	/** Square → Live → a tap on the share showing text: the player's intent. */
	/** PlayURLVideoActivity opened on a 10 s local recording. */
	private static ActivityController<PlayURLVideoActivity> openLocalRecording() {
		// Only the path is used. SquareKit.media registers it as 10000 ms long, which is where the
		// 00:10 total on the time label comes from.
		String path = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "20170301101010000cam1.mp4").getPath();
		SquareKit.media(path, 10000);
		// Only EXTRA_LOCAL_VIDEO_PATH is set. setup() runs the lifecycle through resume, so the
		// controller's activity is resumed when returned.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayURLVideoActivity.class)
				.putExtra(PlayURLVideoActivity.EXTRA_LOCAL_VIDEO_PATH, path);
		return Robolectric.buildActivity(PlayURLVideoActivity.class, intent).setup();
	}

	private static Intent tapLive(MainActivity host, String text) {
		ListView sections = (ListView) host.findViewById(R.id.lv_live);
		// The live list fills asynchronously, so the row is clicked only once both sections are
		// present.
		until("the live sections", () -> sections.getAdapter().getCount() == 2);
		inRow(sections, text, R.id.layout_video1).performClick();
		// The Square starts the player for a result, so the intent comes from the for-result
		// queue; the same intent is later handed back to receiveResult.
		return shadowOf(host).getNextStartedActivityForResult().intent;
	}

	/**
	 * Reads sharePv for the share from page 1 of up to 50 entries. It returns -1 when the share is
	 * not listed or the request or parsing throws, so until keeps polling instead of failing.
	 */
	private static int hits(int shareId) {
		try {
			VideoListRequest all = new VideoListRequest();
			all.setShareType("");
			all.setPageNum(1);
			all.setPageSize(50);
			JSONArray list = new JSONObject(HttpUtil.queryVideoList(all)).getJSONObject("msg").getJSONArray("recordList");
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getInt("id") == shareId) {
					return list.getJSONObject(i).getInt("sharePv");
				}
			}
		} catch (Exception e) {
			// not yet
		}
		return -1;
	}

	private static boolean collected(int shareId) throws Exception {
		QueryVideoInfoRequest query = new QueryVideoInfoRequest();
		query.setShareId("" + shareId);
		query.setAccountId("1");
		query.setClientId("test");
		// Asks for share info as account 1 with client id "test"; isCollected equal to 1 is true
		// and any other value is false. Exceptions reach the test.
		return new JSONObject(HttpUtil.queryVideoInfo(query)).getJSONObject("msg").getInt("isCollected") == 1;
	}

	private static int icon(View image) {
		// Gives the resource id the drawable was created from, which tells the collected and
		// uncollected icons apart.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aLiveShareFromTheSquarePlaysCountsTheViewAndComesBackOneHigher() {
		SquareKit.media(CAT_STREAM, 60000);
		MainActivity host = SquareKit.square();
		Intent play = tapLive(host, "Our cat");
		// Robolectric records started activities without launching them, so the player is built
		// from the captured intent.
		PlayLiveVideoActivity live = Robolectric.buildActivity(PlayLiveVideoActivity.class, play).setup().get();
		// The surface is created here and destroyed before the result goes back; playback is
		// awaited only after it exists.
		SquareKit.surface(live, R.id.paly_surfaceView, true);
		until("the stream to play", () -> !players.isEmpty() && player().isPlaying());
		assertEquals(DataSource.toDataSource(CAT_STREAM), shadowOf(player()).getDataSource());
		assertEquals(View.GONE, live.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.tv_not_online).getVisibility());
		// The screen shows 13 at once, while the web API's sharePv for share 1 reaches 13 only
		// after the view is counted, hence the poll that follows.
		assertEquals("13", ((TextView) live.findViewById(R.id.tv_live_play_times)).getText().toString());
		until("the view to be counted", () -> hits(1) == 13);

		// Back finishes the player. Its result code and intent are then passed to the host by hand
		// through receiveResult.
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(live.isFinishing());
		SquareKit.surface(live, R.id.paly_surfaceView, false);
		shadowOf(host).receiveResult(play, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
		// Idling the main looper lets the host apply the result to its list before the row's count
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13", ((TextView) inRow(host.findViewById(R.id.lv_live), "Our cat", R.id.tv_pv1)).getText().toString());
	}

	@Test
	public void aCameraSwitchedOffShowsItsStateInsteadOfTheStream() {
		// Turns camera 1001 of SquareKit.ME off before the Square opens; no surface is attached,
		// because the state text is expected instead of playback.
		StubServers.post("/stub/platform/switch", "{\"account\":\"" + SquareKit.ME + "\",\"id\":1001,\"on\":false}");
		MainActivity host = SquareKit.square();
		PlayLiveVideoActivity live = Robolectric.buildActivity(PlayLiveVideoActivity.class, tapLive(host, "Our cat")).setup().get();
		TextView state = (TextView) live.findViewById(R.id.tv_not_online);
		until("the camera's state", () -> state.isShown());
		assertEquals(live.getString(R.string.cam_off), state.getText().toString());
	}

	/** The view's count (type 2) shares the request with a tap on collect: it has to end first. */
	private static boolean counting() {
		// Scans each live thread's stack for a frame inside PlayLiveVideoActivity's nested
		// ShareVideoTask; it returns true while any such frame exists.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().endsWith("PlayLiveVideoActivity$ShareVideoTask")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theCollectButtonFlipsTheShareThroughTheWebApi() throws Exception {
		SquareKit.media(CAT_STREAM, 60000);
		MainActivity host = SquareKit.square();
		PlayLiveVideoActivity live = Robolectric.buildActivity(PlayLiveVideoActivity.class, tapLive(host, "Our cat")).setup().get();
		View collect = live.findViewById(R.id.paly_collect);
		// Clicking waits until the button shows, the count has reached 13 and no ShareVideoTask
		// frame remains on any stack.
		until("the share's state and view count", () -> collect.isShown() && hits(1) == 13 && !counting());
		assertEquals(R.drawable.palyvideo_uncollected1, icon(collect));

		// Each click flips the state. The icon change is awaited before the web API is asked, and
		// the second click reverses the first.
		collect.performClick();
		until("collected", () -> icon(collect) == R.drawable.palyvideo_collected1);
		assertTrue(collected(1));
		collect.performClick();
		until("un-collected", () -> icon(collect) == R.drawable.palyvideo_uncollected1);
		assertFalse(collected(1));
	}

	@Test
	public void aSharedCloudClipPlaysItsFileWithTheSeekBar() {
		// The file is registered for 10000 ms, which becomes the seek bar's max.
		String file = "http://" + StubServers.webAddress() + "/stub/files/cloud/2/rec_091000.mp4";
		SquareKit.media(file, 10000);
		MainActivity host = SquareKit.square();
		// Switches to the splendid list and waits until a row with that text exists before
		// clicking its ll_item.
		host.findViewById(R.id.txt_splendid).performClick();
		View list = host.findViewById(R.id.lv_splendid);
		until("the splendid list", () -> !texts(list, "快看视频吧").isEmpty());
		inRow(list, "快看视频吧", R.id.ll_item).performClick();
		Intent play = shadowOf(host).getNextStartedActivityForResult().intent;
		// The default of -1 makes a missing extra fail this check.
		assertEquals(1, play.getIntExtra(PlayLiveVideoActivity.SHARE_TYPE, -1));

		PlayLiveVideoActivity clip = Robolectric.buildActivity(PlayLiveVideoActivity.class, play).setup().get();
		SquareKit.surface(clip, R.id.paly_surfaceView, true);
		until("the file to play", () -> !players.isEmpty() && player().isPlaying());
		assertEquals(DataSource.toDataSource(file), shadowOf(player()).getDataSource());
		SeekBar seek = (SeekBar) clip.findViewById(R.id.seekbar);
		assertEquals(View.VISIBLE, seek.getVisibility());
		assertEquals(10000, seek.getMax());
		// Calls the listener directly as a user drag (fromUser true) to 6000 ms; after idling, the
		// player's position is 6000.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 6000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6000, player().getCurrentPosition());
		SquareKit.surface(clip, R.id.paly_surfaceView, false);
	}

	@Test
	public void aLocalRecordingPlaysPausesSeeksAndReplaysWithoutShare() {
		ActivityController<PlayURLVideoActivity> controller = openLocalRecording();
		PlayURLVideoActivity local = controller.get();
		// A local recording opens with the share button gone.
		assertEquals(View.GONE, local.findViewById(R.id.paly_share).getVisibility());
		SquareKit.surface(local, R.id.paly_surfaceView, true);
		until("the file to play", () -> !players.isEmpty() && player().isPlaying());
		TextView time = (TextView) local.findViewById(R.id.paly_time);
		assertEquals("00:00:00/00:10", time.getText().toString());

		View play = local.findViewById(R.id.paly_pause);
		// The first click pauses and shows palyvideo_stop1; the second resumes.
		play.performClick();
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.palyvideo_stop1, icon(play));
		play.performClick();
		assertTrue(player().isPlaying());

		SeekBar seek = (SeekBar) local.findViewById(R.id.seekbar);
		// Seeking to 5000 of 10000 ms updates the label at once. Idling 6 s then runs playback
		// past the end, so the player stops and the stop icon returns.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 5000, true);
		assertEquals("00:05/00:10", time.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.palyvideo_stop1, icon(play));

		// At the end a tap plays it again from the start, on a new player.
		MediaPlayer finished = player();
		// A tap after completion makes a new MediaPlayer, found by identity against the finished
		// one, that starts under 1000 ms.
		play.performClick();
		until("the replay", () -> player() != finished && player().isPlaying());
		assertTrue(player().getCurrentPosition() < 1000);
		controller.pause().stop().destroy();
	}

	@Test
	public void aLocalRecordingLeftForTheHomeScreenGoesOnWhereItWas() {
		ActivityController<PlayURLVideoActivity> controller = openLocalRecording();
		PlayURLVideoActivity local = controller.get();
		SquareKit.surface(local, R.id.paly_surfaceView, true);
		until("the file to play", () -> !players.isEmpty() && player().isPlaying());
		SeekBar seek = (SeekBar) local.findViewById(R.id.seekbar);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 5000, true);
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer before = player();
		// Leaving for the home screen: pause and stop, then the surface is destroyed as the system
		// would do it.
		controller.pause().stop();
		SquareKit.surface(local, R.id.paly_surfaceView, false);
		// On restart and resume a new surface arrives. The activity then makes a new player, which
		// must be at or past the 5000 ms seek point.
		controller.restart().resume();
		SquareKit.surface(local, R.id.paly_surfaceView, true);
		until("the file to play again", () -> player() != before && player().isPlaying());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player().getCurrentPosition() >= 5000);
		controller.pause().stop().destroy();
	}

	@Test
	public void whatPlaysIsSharedToWeChatAndMoments() {
		SquareKit.media(CAT_STREAM, 60000);
		MainActivity host = SquareKit.square();
		ActivityController<PlayLiveVideoActivity> controller = Robolectric.buildActivity(PlayLiveVideoActivity.class, tapLive(host, "Our cat")).setup();
		PlayLiveVideoActivity live = controller.get();
		SquareKit.surface(live, R.id.paly_surfaceView, true);
		until("the stream to play", () -> !players.isEmpty() && player().isPlaying());

		// Adds the landscape qualifier and applies the configuration change, after which the
		// landscape header's share button shows.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		View share = live.findViewById(R.id.iv_landscape_head_title_right);
		assertTrue(share.isShown());
		// The expected EXTRA_TEXT is the fixed player page address followed by CAT_STREAM.
		String link = "http://hlsplayer.example/hls.htm?hls=" + CAT_STREAM;
		// For each target, opening the share dialog pauses playback. The dialog entry then starts
		// an intent to the same package, with share_media WEIXIN for the chat entry and
		// WEIXIN_CIRCLE for the moments entry.
		for (int target : new int[] {R.id.ll_share_weichat, R.id.ll_share_wechat_moments}) {
			share.performClick();
			assertFalse(player().isPlaying());
			ShadowDialog.getLatestDialog().findViewById(target).performClick();
			Intent weChat = shadowOf(live).getNextStartedActivity();
			assertEquals("com.tencent.mm", weChat.getPackage());
			assertEquals(link, weChat.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(target == R.id.ll_share_weichat ? "WEIXIN" : "WEIXIN_CIRCLE", weChat.getStringExtra("share_media"));
		}
		SquareKit.surface(live, R.id.paly_surfaceView, false);
	}
}
