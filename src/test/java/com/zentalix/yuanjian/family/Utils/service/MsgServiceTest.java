/*
 * Drives MsgService and PersonManager the way the screens do, against the local web server started
 * in setUp. Each test logs in through login(), which waits until the request callback sets a
 * result. Later requests go through the PersonManager singleton and report back through their own
 * callbacks or through the MainCallbackImp registered in setUp, which records "devices", "files N"
 * and "error N" into events. waitFor idles the main looper between checks so callbacks posted
 * there run. The tests that start playback stop it in a finally block.
 */
package com.zentalix.yuanjian.family.Utils.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.entity.CameraInfo;
import com.tg.yj.personal.utils.IPCListUtils;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.constant.VideoType;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.req.SendVideoListRequest;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * MsgService and PersonManager as the screens use them, against the platform stand-in
 * (libTGClientSDK) and the web API stand-in's store (seeded account 13800000000 with the
 * online camera 1001).
 */
@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {
	private static final String ACCOUNT = "13800000000", PASSWORD = "123456";
	private MsgService service;
	/**
	 * Tests only check membership with contains, so order and repeats don't matter.
	 */
	private final List<String> events = new ArrayList<String>();

	private final MainCallbackImp callback = new MainCallbackImp() {
		@Override
		public void onError(int error) {
			events.add("error " + error);
		}

		@Override
		public void onGetDeviceList(JSONObject json) {
			// The JSON is parsed into IPCListUtils before the event is recorded, so once "devices"
			// appears the camera list is already filled.
			IPCListUtils.parseLoginJson(json);
			events.add("devices");
		}

		@Override
		public void onGetASQuery(JSONObject json) {
			// N is the length of fileList; for example, "files 2" means two recordings in the
			// queried window.
			events.add("files " + json.optJSONArray("fileList").length());
		}
	};

	@Before
	public void setUp() throws Exception {
		// The web server starts before the service is built, so the service can reach it from its
		// first request.
		StubServers.startWeb();
		service = Robolectric.buildService(MsgService.class).create().get();
		service.setCallback(callback);
	}

	/**
	 * Checks up to 500 times, 10 ms apart (about 5 s). The final idle and check let a callback
	 * posted on the last pass still count, while a timeout fails here.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.call());
	}

	private int login(String password) throws Exception {
		// MIN_VALUE marks "no answer yet", because 0 is a valid result (success) and other codes
		// are errors.
		final int[] result = { Integer.MIN_VALUE };
		LoginRequest request = new LoginRequest();
		request.setServerIP("127.0.0.1");
		// setServerPort takes a short, so the port is narrowed to 16 bits.
		request.setServerPort((short) StubServers.WEB_PORT);
		request.setUser(ACCOUNT);
		request.setPwd(password);
		request.setRequestCallback(new RequestCallback() {
			@Override
			public void onPostExecute(int res) {
				result[0] = res;
			}
		});
		service.doLogin(request);
		waitFor(() -> result[0] != Integer.MIN_VALUE);
		return result[0];
	}

	/**
	 * Returns at once: result[0] stays -1 until callBack runs, so callers wait on it.
	 */
	private int[] play(long nid, VideoGlSurfaceView view) {
		final int[] result = { -1 };
		StreamParams params = new StreamParams();
		params.setNid(nid);
		params.setCid(1);
		params.setPlayType(0);
		PlayVideoUtil.getInstance().requestStream(params, new CallBackInterface() {
			@Override
			public void callBack(int res) {
				result[0] = res;
			}

			@Override
			public void callBackProgress(String key, int value) {
			}
		}, view);
		return result;
	}

	@Test
	public void deviceListReachesTheRegisteredCallback() throws Exception {
		assertEquals(0, login(PASSWORD));
		// IPCListUtils is reset after login so the list checked below is the one this request
		// fills.
		IPCListUtils.destroy();

		PersonManager.getPersonManager().doGetDeviceList(null);
		waitFor(() -> events.contains("devices"));

		List<Long> ids = new ArrayList<Long>();
		for (CameraInfo info : IPCListUtils.getCameraList()) {
			ids.add(info.getId());
		}
		assertTrue(ids.toString(), ids.contains(1001L) && ids.contains(2001L));
	}

	@Test
	public void streamFramesReachTheRendererAndASnapshotIsWritten() throws Exception {
		assertEquals(0, login(PASSWORD));
		final int[] rendered = { 0 };
		// Overrides requestRender to count frames handed to the renderer in place of drawing them.
		final int[] result = play(1001, new VideoGlSurfaceView(RuntimeEnvironment.getApplication()) {
			@Override
			public void requestRender() {
				rendered[0]++;
			}
		});
		try {
			waitFor(() -> result[0] != -1 && rendered[0] > 0);
			// Any nonzero result is accepted here; the sound test below requires a positive one.
			assertNotEquals(0, result[0]);
			assertEquals(320, PlayVideoUtil.width);
			assertEquals(240, PlayVideoUtil.height);

			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot/1001.bmp");
			final int[] snapshot = { Integer.MIN_VALUE };
			SnapshotRequest request = new SnapshotRequest();
			request.setFullFileName(file.getPath());
			request.setRequestCallback(new RequestCallback() {
				@Override
				public void onPostExecute(int res) {
					snapshot[0] = res;
				}
			});
			PersonManager.getPersonManager().doSnapshot(request);
			waitFor(() -> snapshot[0] != Integer.MIN_VALUE);
			assertEquals(0, snapshot[0]);
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			// 26 bytes cover the 14-byte BMP file header and the info header up to the height
			// field.
			byte[] header = new byte[26];
			in.readFully(header);
			in.close();
			assertEquals("BM", new String(header, 0, 2, "US-ASCII"));
			// The width is little-endian at offset 18; for example, 320 = 0x0140 is stored as 0x40
			// then 0x01.
			assertEquals(320, header[18] & 0xff | (header[19] & 0xff) << 8);
		} finally {
			PlayVideoUtil.getInstance().stopPlay();
		}
	}

	@Test
	public void soundPlaysAgainAfterItIsSwitchedOffAndOn() throws Exception {
		assertEquals(0, login(PASSWORD));
		final int[] result = play(1001, new VideoGlSurfaceView(RuntimeEnvironment.getApplication()));
		final int[] written = { 0 };
		// Counts every AudioTrack write seen by Robolectric.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written[0]++;
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			waitFor(() -> result[0] > 0 && written[0] > 0);
			PlayVideoUtil.getInstance().switchSound(false);
			PlayVideoUtil.getInstance().switchSound(true);
			// Resetting after the switch means only writes made after sound is back on can satisfy
			// the next wait.
			written[0] = 0;
			waitFor(() -> written[0] > 0);
		} finally {
			// The listener is registered statically, so it is removed to keep it from counting
			// writes in later tests.
			ShadowAudioTrack.removeAudioDataListener(listener);
			PlayVideoUtil.getInstance().stopPlay();
		}
	}

	@Test
	public void videoListAndItsErrorCode() throws Exception {
		assertEquals(0, login(PASSWORD));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// The query window is the last hour, formatted with Locale.US so the digits don't depend
		// on the default locale.
		long now = System.currentTimeMillis();

		SendVideoListRequest request = new SendVideoListRequest();
		request.setDeviceid(1001);
		request.setCid(1);
		request.setStarttime(format.format(new Date(now - 3600 * 1000)));
		request.setEndtime(format.format(new Date(now)));
		request.setType(VideoType.VIDEO_TYPE_FORMAT.getType());
		PersonManager.getPersonManager().doSendVideoListReq(request);
		// Either two or three files are accepted for the format type.
		waitFor(() -> events.contains("files 2") || events.contains("files 3"));

		request.setType(VideoType.VIDEO_TYPE_ALARM.getType());
		PersonManager.getPersonManager().doSendVideoListReq(request);
		// The alarm type is expected to come back through onError with code 1.
		waitFor(() -> events.contains("error 1"));
	}
}
