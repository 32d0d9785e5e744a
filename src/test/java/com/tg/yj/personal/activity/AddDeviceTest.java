package com.tg.yj.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tg.yj.personal.activity.LiveTests.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.AppStart;
import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.fragment.DeviceFragment;
import com.tg.yj.personal.zxing.CaptureActivity;
import com.tg.yj.personal.zxing.camera.open.OpenCamera;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adding a device (Add device → scan, type the serial, sound-wave Wi-Fi set-up → name and bind)
 * on the web and platform stand-ins' seed: Bob (13800000000) may bind the unbound IPC1002 and
 * LVS2002. The host's camera stands in for the phone's: a test hands it a preview frame holding
 * a QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	/**
	 * The seed account that the binding tests log in as; it serves as both account and account
	 * name.
	 */
	private static final String BOB = "13800000000";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		StubServers.useWeb(app);
		StubServers.resetWeb();
		AppStart.addCameras();
		// The host's media player knows the prompts in res/raw as 1 s sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		StubServers.resetWeb();
	}

	// ---- jobs

	@Test
	public void aScannedSerialNamedGarageIsBoundAndListed() {
		// Binding goes through the platform, so the platform session must exist before the naming
		// screen sends its request.
		login();
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		add.findViewById(R.id.layout_carcorder).performClick();
		CaptureActivity capture = next(add, CaptureActivity.class);
		// The scan lands on the naming screen, which carries the serial as qr_code.
		DeviceNameActivity name = open(scan(capture, "LVS2002"), DeviceNameActivity.class);
		assertEquals("LVS2002", name.getIntent().getStringExtra("qr_code"));
		((EditText) name.findViewById(R.id.et_device_name)).setText("Garage");
		name.findViewById(R.id.btn_finish).performClick();
		// After binding, the naming screen returns to the main screen with device=refresh and
		// shows the success tip.
		Intent back = waitForStart(name);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("refresh", back.getStringExtra("device"));
		assertEquals(app.getString(R.string.addevice_tip_success), ShadowToast.getTextOfLatestToast());

		// The Device tab, as MainActivity shows it, lists the new recorder.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DeviceFragment tab = new DeviceFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		ListView recorders = (ListView) tab.getView().findViewById(R.id.lv_carcorder);
		waitUntil(() -> names(recorders).contains("Garage"));
	}

	@Test
	public void theScreenSManualEntryTakesATypedSerialOnToTheWifiSetUp() {
		// With is_sound_add set, manual entry goes through SerialActivity, and the typed serial is
		// passed to the Wi-Fi set-up as qr_code.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(app, CaptureActivity.class).putExtra("is_sound_add", true)).setup().get();
		capture.findViewById(R.id.tv_handle_input).performClick();
		SerialActivity serial = next(capture, SerialActivity.class);
		((EditText) serial.findViewById(R.id.et_device_name)).setText("IPC1002");
		serial.findViewById(R.id.btn_finish).performClick();
		Intent wifi = shadowOf(serial).getNextStartedActivity();
		assertEquals(SetWifiActivity.class.getName(), wifi.getComponent().getClassName());
		assertEquals("IPC1002", wifi.getStringExtra("qr_code"));
	}

	@Test
	public void namingTellsAlreadyBoundAndNoSuchDeviceAndStays() {
		login();
		// LVS2001 is reported as already bound and LVS9999 as not existing; both toasts come from
		// server replies, so each is awaited, and the screen stays open.
		DeviceNameActivity name = naming("LVS2001", "Again");
		waitUntil(() -> app.getString(R.string.addevice_tip_device_binded).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(name.isFinishing());

		naming("LVS9999", "Nothing");
		waitUntil(() -> app.getString(R.string.addevice_tip_device_not_exist).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void soundWaveSetUpPlaysTheNetworkThreeTimesThenGoesOnToNaming() {
		// The connected network's SSID fills the SSID field of the Wi-Fi screen.
		onWifi("Home");
		CloudDeviceActivity cloud = Robolectric.buildActivity(CloudDeviceActivity.class).setup().get();
		cloud.findViewById(R.id.layout_device_hk).performClick();
		CheckDeviceActivity check = next(cloud, CheckDeviceActivity.class);
		check.findViewById(R.id.btn_check_device).performClick();
		CaptureActivity capture = next(check, CaptureActivity.class);
		SetWifiActivity setWifi = open(scan(capture, "IPC1002"), SetWifiActivity.class);
		assertEquals("Home", text(setWifi, R.id.et_wifi_ssid));
		((EditText) setWifi.findViewById(R.id.et_wifi_pwd)).setText("12345678");
		setWifi.findViewById(R.id.btn_wifi_next).performClick();
		DeviceNearActivity near = next(setWifi, DeviceNearActivity.class);
		near.findViewById(R.id.btn_device_next).performClick();
		SendSoundActivity sound = next(near, SendSoundActivity.class);

		// What reaches the sound-wave player (which then plays through the host's AudioTrack).
		final List<String> plays = new ArrayList<String>();
		// Wraps the screen's player so each text is recorded before it is handed to the real
		// player.
		final VoicePlayer player = sound.voicePlayer;
		sound.voicePlayer = new VoicePlayer() {
			@Override
			public void play(String text, int playCount, int muteInterval) {
				plays.add(text);
				player.play(text, playCount, muteInterval);
			}
		};
		// The expected tones are computed with the same encoder from the SSID and password typed
		// in.
		String tones = DataEncoder.encodeSSIDWiFi("Home", "12345678");
		// Timing traced on the main looper: the first play comes on the click, the second at 4 s,
		// the third at 8 s, and after that there are no more. The next button stays hidden until a
		// further 22 s have passed, 30 s after the click.
		sound.findViewById(R.id.iv_circle).performClick();
		assertEquals(Arrays.asList(tones), plays);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(Arrays.asList(tones, tones), plays);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(Arrays.asList(tones, tones, tones), plays);
		assertEquals(View.GONE, sound.findViewById(R.id.btn_next).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
		assertEquals(View.VISIBLE, sound.findViewById(R.id.btn_next).getVisibility());

		sound.findViewById(R.id.btn_next).performClick();
		// The finish screen leads on to naming with the serial carried through as qr_code.
		SendSoundFinishActivity finish = next(sound, SendSoundFinishActivity.class);
		finish.findViewById(R.id.btn_finish).performClick();
		Intent name = shadowOf(finish).getNextStartedActivity();
		assertEquals(DeviceNameActivity.class.getName(), name.getComponent().getClassName());
		assertEquals("IPC1002", name.getStringExtra("qr_code"));
	}

	// ---- rules and branches the jobs rest on

	@Test
	public void framesWithoutACodeKeepTheScanGoing() throws Exception {
		// Five preview frames with no code. After each one the looper is idled for 20 ms and the
		// thread sleeps 50 ms so decoding can finish. None of them may start a screen, and a frame
		// with a code still works afterwards.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		surfaceUp(capture);
		Camera camera = camera(capture);
		for (int i = 0; i < 5; i++) {
			shadowOf(camera).invokePreviewCallback(AppStart.frame(camera, null));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(capture).getNextStartedActivity());
		assertEquals("LVS2002", scan(capture, "LVS2002").getStringExtra("qr_code"));
	}

	@Test
	public void wifiSetUpRemembersThePasswordOnlyWhenAskedAndItsListPicksTheNetwork() {
		onWifi("Home");
		// A single scan result, an Office network at -60 dBm, is what the network list dialog will
		// show.
		ScanResult office = new ScanResult();
		office.SSID = "Office";
		office.level = -60;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(office));

		SetWifiActivity first = Robolectric.buildActivity(SetWifiActivity.class).setup().get();
		((EditText) first.findViewById(R.id.et_wifi_pwd)).setText("secret12");
		first.findViewById(R.id.btn_wifi_next).performClick();

		SetWifiActivity second = Robolectric.buildActivity(SetWifiActivity.class).setup().get();
		assertEquals("secret12", text(second, R.id.et_wifi_pwd));
		second.findViewById(R.id.tv_switch_wifi).performClick();
		Dialog wifiList = ShadowDialog.getLatestDialog();
		ListView networks = (ListView) wifiList.findViewById(R.id.lv_wifi);
		assertEquals("Office", text(networks.getAdapter().getView(0, null, networks), R.id.list_item_tv_wifi_name));
		// Picking a row closes the dialog and puts that network in the SSID field.
		shadowOf(networks).performItemClick(0);
		assertFalse(wifiList.isShowing());
		assertEquals("Office", text(second, R.id.et_wifi_ssid));
		((CheckBox) second.findViewById(R.id.cb_wifi_save_pwd)).setChecked(false);
		second.findViewById(R.id.btn_wifi_next).performClick();

		SetWifiActivity third = Robolectric.buildActivity(SetWifiActivity.class).setup().get();
		assertEquals("", text(third, R.id.et_wifi_pwd));
	}

	@Test
	public void helpDialogsShowTheHintsOfTheirStep() {
		// Each help dialog shows only the hint block of its step, and the close icon dismisses it.
		CheckDeviceActivity check = Robolectric.buildActivity(CheckDeviceActivity.class).setup().get();
		check.findViewById(R.id.txt_device_error).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.check_device_error), ((TextView) help.findViewById(R.id.tv_dialog_title)).getText().toString());
		assertEquals(View.VISIBLE, help.findViewById(R.id.ll_not_light).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.ll_not_sound).getVisibility());

		SetWifiActivity setWifi = Robolectric.buildActivity(SetWifiActivity.class).setup().get();
		setWifi.findViewById(R.id.tv_connect_error).performClick();
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_not_connect).getVisibility());

		SendSoundActivity sound = Robolectric.buildActivity(SendSoundActivity.class).setup().get();
		sound.findViewById(R.id.iv_head_title_right).performClick();
		help = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, help.findViewById(R.id.ll_not_sound).getVisibility());
		help.findViewById(R.id.iv_close).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void afterAWifiChangeTheLastStepGoesBackToTheRefreshedList() {
		// With changeWifi set, the last step returns to the main screen with device=refresh
		// instead of going to naming.
		SendSoundFinishActivity finish = Robolectric.buildActivity(SendSoundFinishActivity.class,
				new Intent(app, SendSoundFinishActivity.class).putExtra("changeWifi", true)).setup().get();
		finish.findViewById(R.id.btn_finish).performClick();
		Intent main = shadowOf(finish).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("refresh", main.getStringExtra("device"));
		assertTrue(finish.isFinishing());
	}

	// ---- helpers

	/** Logs Bob in to the platform, as the login screen does, and makes him current. */
	private void login() {
		UserInfo user = new UserInfo();
		user.setId(1);
		user.setAccount(BOB);
		user.setAccName(BOB);
		TgApplication.setCurrentUser(user);
		// Starts at -100 so the wait cannot pass before the callback reports; the wait ends only
		// on result 0.
		final int[] result = {-100};
		LoginRequest request = new LoginRequest();
		String[] address = StubServers.webAddress().split(":");
		request.setServerIP(address[0]);
		request.setServerPort((short) Integer.parseInt(address[1]));
		request.setUser(BOB);
		request.setPwd("123456");
		request.setRequestCallback(new RequestCallback() {
			@Override
			public void onPostExecute(int r) {
				result[0] = r;
			}
		});
		PersonManager.getPersonManager().doLogin(request);
		waitUntil(() -> result[0] == 0);
	}

	/**
	 * Builds the naming screen for a serial, types the name and confirms; it returns without
	 * waiting for the reply.
	 */
	private DeviceNameActivity naming(String serial, String deviceName) {
		DeviceNameActivity name = Robolectric.buildActivity(DeviceNameActivity.class,
				new Intent(app, DeviceNameActivity.class).putExtra("qr_code", serial)).setup().get();
		((EditText) name.findViewById(R.id.et_device_name)).setText(deviceName);
		name.findViewById(R.id.btn_finish).performClick();
		return name;
	}

	/** The phone is on the Wi-Fi network ssid. */
	private void onWifi(String ssid) {
		// Both the connectivity service, with an active connected Wi-Fi network, and the Wi-Fi
		// manager's connection info are set, so either one reads the SSID.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	/** The capture screen's preview surface comes up (the camera opens and starts). */
	private static void surfaceUp(CaptureActivity capture) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// Iterates over a copy of the list, so callbacks that add or remove callbacks while
		// running do not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	/** The host camera the capture screen opened. */
	private static Camera camera(CaptureActivity capture) {
		// Reflection reaches the capture screen's private cameraManager and its camera field for
		// the Camera that was opened.
		return ((OpenCamera) ReflectionHelpers.getField(
				ReflectionHelpers.getField(capture, "cameraManager"), "camera")).getCamera();
	}

	/** The camera shows a QR code of text, frame after frame, until the screen goes on; returns where to. */
	private static Intent scan(CaptureActivity capture, String text) {
		surfaceUp(capture);
		Camera camera = camera(capture);
		final Intent[] started = {null};
		try {
			// AppStart.frame may throw a checked exception, which is rethrown as an
			// AssertionError. The same frame is sent on every poll until the capture screen starts
			// a screen, and then the screen must be finishing.
			final byte[] frame = AppStart.frame(camera, text);
			waitUntil(() -> {
				shadowOf(camera).invokePreviewCallback(frame);
				return (started[0] = shadowOf(capture).getNextStartedActivity()) != null;
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertTrue(capture.isFinishing());
		return started[0];
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Builds every row through the adapter and reads its tv_camera text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tv_camera)).getText().toString());
		}
		return names;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen that from started last, built and resumed (waiting for it if need be). */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		return open(waitForStart(from), type);
	}

	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Fails with the screen's name when nothing was started, and checks that the intent
		// targets that class before building and resuming it.
		assertNotNull(type.getSimpleName() + " not started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent waitForStart(Activity from) {
		final Intent[] started = {null};
		// Each poll removes the next started intent; the first one found is returned.
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}
}
