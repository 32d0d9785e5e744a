/*
 * Exercises the live view OfficeActivity after LiveTests.signIn has logged Bob in through the web
 * API and MsgService and loaded his device list. open looks up a loaded camera by id and channel
 * and builds the activity with the extras a Device tab row passes. openPlaying then waits until
 * the loading text is hidden, which these tests take as the stream playing. Outcomes are read back
 * through views, through files in FileUtils' user and device folders, and through the latest
 * toast, whose text after a fixed prefix is a saved file's path. tearDown pauses the activity
 * opened last.
 */
package com.tg.yj.personal.activity;

import static com.tg.yj.personal.activity.LiveTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.FileUtils;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * A camera's live view (OfficeActivity, opened as a Device tab row opens it) on the platform
 * stand-in's stream of Bob's camera 1001 "Living room".
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeActivityTest {
	private Application app;
	private ActivityController<OfficeActivity> controller;
	private OfficeActivity office;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each test starts signed in with the device list loaded, which open reads its extras
		// from.
		LiveTests.signIn(app);
	}

	@After
	public void tearDown() {
		// A test that fails before open leaves controller null; open reassigns it, so only the
		// last activity opened is paused here.
		if (controller != null) {
			controller.pause();
		}
	}

	/** Opens the live view with the extras a Device tab row gives. */
	private void open(long ipcId, int cid) {
		// The id is passed as a string, built as "" + 1001 giving "1001"; the lookup reads the
		// list loaded by signIn.
		DeviceInfo info = DeviceListUtils.getCameraInfoById("" + ipcId, cid);
		Intent intent = new Intent(app, OfficeActivity.class);
		intent.putExtra("ipc_id", info.getIpcid());
		intent.putExtra("cid", info.getCid());
		intent.putExtra("ipc_name", info.getDeviceName());
		intent.putExtra("is_live", true);
		controller = Robolectric.buildActivity(OfficeActivity.class, intent).setup();
		office = controller.get();
	}

	private void openPlaying() {
		open(1001, 1);
		// A hidden loading text is the sign that playback has begun.
		waitUntil(() -> office.findViewById(R.id.tv_player_loadText).getVisibility() == View.GONE);
	}

	private String loadText() {
		return ((TextView) office.findViewById(R.id.tv_player_loadText)).getText().toString();
	}

	private static String toast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		// With no toast yet the text is null; mapping it to "" lets the startsWith checks inside
		// waitUntil return false instead of throwing.
		return text == null ? "" : text.toString();
	}

	private static File newest(String dir, String suffix) {
		File newest = null;
		// Keeps the file with the latest modified time among those ending in suffix; >= lets a
		// later-listed file with an equal time win, and null comes back when none match.
		for (File f : new File(dir).listFiles()) {
			if (f.getName().endsWith(suffix) && (newest == null || f.lastModified() >= newest.lastModified())) {
				newest = f;
			}
		}
		return newest;
	}

	@Test
	public void watchesTheCameraLive() throws Exception {
		openPlaying();
		assertEquals("Living room", ((TextView) office.findViewById(R.id.tv_head_title_center)).getText().toString());
		assertEquals(View.GONE, office.findViewById(R.id.iv_player_loading).getVisibility());
		// the stream's 320x240 pictures reach the view's renderer
		VideoGlSurfaceView.MyRenderer renderer = ((VideoGlSurfaceView) office.findViewById(R.id.vgs_player_surface))
				.getMyRenderer();
		// The renderer's width field is private and read by reflection; it reaching 320 shows a
		// 320x240 picture was handed to the renderer.
		Field width = VideoGlSurfaceView.MyRenderer.class.getDeclaredField("width");
		width.setAccessible(true);
		waitUntil(() -> width.getInt(renderer) == 320);

		// leaving: the last picture becomes the device row's thumbnail
		office.onBackPressed();
		// The thumbnail is written after onBackPressed returns, so the test waits for the file to
		// appear under this fixed name in the device folder.
		File thumbnail = new File(FileUtils.getDevicePath(app, false), "10011.bmp");
		waitUntil(thumbnail::isFile);
	}

	@Test
	public void offlineCameraAndRefusedStreamShowTheirTips() {
		// the recorder's channel Yard is offline: no request, the offline tip
		open(2001, 2);
		assertEquals(app.getString(R.string.tip_camera_offline), loadText());
		// Paused before controller is replaced by the next open, since tearDown only pauses the
		// latest one.
		controller.pause();

		// the camera goes off after the list was loaded: the platform refuses the stream
		StubServers.post("/stub/platform/switch", "{\"account\":\"" + LiveTests.BOB + "\",\"id\":1001,\"on\":false}");
		open(1001, 1);
		waitUntil(() -> loadText().equals(app.getString(R.string.tip_play_fail)));
		assertEquals(View.VISIBLE, office.findViewById(R.id.tv_player_loadText).getVisibility());
	}

	@Test
	public void snapshotGoesToTheUsersPictures() {
		openPlaying();
		office.findViewById(R.id.ib_take_photo).performClick();
		String tip = app.getString(R.string.tip_image_save_to);
		waitUntil(() -> toast().startsWith(tip));
		// The toast text after the prefix is the saved picture's path.
		File picture = new File(toast().substring(tip.length()));
		assertTrue(picture.isFile() && picture.length() > 0);
		assertEquals(new File(FileUtils.getUserPath(app, false)), picture.getParentFile());
		assertTrue(picture.getName().endsWith(".bmp"));
	}

	@Test
	public void recordingLeavesAnMp4InTheUsersVideos() throws Exception {
		openPlaying();
		CheckBox record = (CheckBox) office.findViewById(R.id.cb_record_video);
		record.performClick();
		assertTrue(record.isChecked());
		assertEquals(View.VISIBLE, office.findViewById(R.id.tv_record_time).getVisibility());
		String dir = FileUtils.getUserPath(app, true);
		// Waits until a non-empty .mp4 exists in the user's video folder, then records 300 ms
		// longer before stopping.
		waitUntil(() -> newest(dir, ".mp4") != null && newest(dir, ".mp4").length() > 0);
		Thread.sleep(300);
		record.performClick();
		String tip = app.getString(R.string.tip_record_save_to);
		waitUntil(() -> toast().startsWith(tip));
		File video = new File(toast().substring(tip.length()));
		assertEquals(new File(dir), video.getParentFile());
		// The file name ends with the camera name, "Living room".
		assertTrue(video.getName().endsWith("Living room.mp4") && video.length() > 0);
		assertFalse(record.isChecked());
		assertEquals(View.GONE, office.findViewById(R.id.tv_record_time).getVisibility());
	}

	@Test
	public void soundOffAndSpeakerFromTheMenu() throws Exception {
		// A one-element array lets the lambda count AudioTrack writes through Robolectric's shadow
		// listener.
		final int[] written = { 0 };
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written[0]++;
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			openPlaying();
			waitUntil(() -> written[0] > 0);

			AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
			// Set on first so that the click turning it off can be seen.
			audio.setSpeakerphoneOn(true);
			CheckBox speaker = (CheckBox) office.findViewById(R.id.cb_hands_free);
			speaker.performClick();
			assertFalse(speaker.isChecked());
			assertFalse(audio.isSpeakerphoneOn());

			CheckBox sound = (CheckBox) office.findViewById(R.id.cb_menu_sound);
			assertTrue(sound.isChecked());
			sound.performClick();
			assertFalse(PlayVideoUtil.getInstance().getSoundStatus());
			// The first 100 ms lets writes already under way finish; after that the count must
			// stay still for 300 ms while sound is off.
			Thread.sleep(100);
			int before = written[0];
			Thread.sleep(300);
			assertEquals(before, written[0]);
		} finally {
			// The listener and the PlayVideoUtil singleton's sound switch outlive this test, so
			// both are restored even if an assertion fails.
			ShadowAudioTrack.removeAudioDataListener(listener);
			PlayVideoUtil.getInstance().switchSound(true);
		}
	}

	@Test
	public void playsTheSdCardForATimeWindow() throws Exception {
		open(1001, 1);
		// SD card mode hides the live panel; the SD panel's controls appear later, so the test
		// waits for tv_play.
		office.findViewById(R.id.btn_sd_card).performClick();
		assertEquals(View.GONE, office.findViewById(R.id.ll_office_live).getVisibility());
		View sd = office.findViewById(R.id.fl_office_sdcard);
		waitUntil(() -> sd.findViewById(R.id.tv_play) != null);
		sd.findViewById(R.id.tv_play).performClick();
		// the last hour: its length and the position come from the stream's notifications
		TextView end = (TextView) sd.findViewById(R.id.tv_menu_progress_end);
		// "01:00:00" is the hour played; the seek bar's maximum of 3600 steps matches it, and
		// progress reaching 1 shows a position notification arrived.
		waitUntil(() -> end.getText().toString().equals("01:00:00"));
		SeekBar bar = (SeekBar) sd.findViewById(R.id.sb_menu_progress);
		waitUntil(() -> bar.getProgress() >= 1);
		assertEquals(3600, bar.getMax());

		sd.findViewById(R.id.ib_menu_take_photo).performClick();
		// The SD panel's toasts use image_save_to and record_save_to, not the live view's tip_
		// strings.
		String saved = app.getString(R.string.image_save_to);
		waitUntil(() -> toast().startsWith(saved));
		File picture = new File(toast().substring(saved.length()));
		assertTrue(picture.isFile() && picture.getParent().equals(FileUtils.getUserPath(app, false)));

		sd.findViewById(R.id.cb_menu_record_video).performClick();
		// the recording time shows once the recording has started
		waitUntil(() -> sd.findViewById(R.id.tv_player_record_time).getVisibility() == View.VISIBLE);
		Thread.sleep(300);
		sd.findViewById(R.id.cb_menu_record_video).performClick();
		String recorded = app.getString(R.string.record_save_to);
		waitUntil(() -> toast().startsWith(recorded));
		File video = new File(toast().substring(recorded.length()));
		assertTrue(video.length() > 0 && video.getParent().equals(FileUtils.getUserPath(app, true)));
	}

	@Test
	public void leadsToTheLookBackScreenOfThisCamera() {
		open(1001, 1);
		// The look-back screen gets camera 1001 both as ipc_id and as deviceId, with channel 1 and
		// the camera's name.
		office.findViewById(R.id.iv_video_loog_back).performClick();
		Intent intent = LiveTests.started(office, VideoLookBackAcitivity.class);
		assertEquals(1001L, intent.getLongExtra("ipc_id", 0));
		assertEquals(1, intent.getIntExtra("cid", 0));
		assertEquals(1001L, intent.getLongExtra("deviceId", 0));
		assertEquals("Living room", intent.getStringExtra("ipc_name"));
	}
}
