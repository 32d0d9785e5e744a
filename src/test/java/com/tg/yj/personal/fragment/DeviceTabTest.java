/*
 * Exercises the device list fragment and the screens reached from its rows, using the web and
 * platform servers that StubServers answers for and their two seeded accounts, BOB and ANN. Most
 * tests log an account in through PersonManager, attach a fresh DeviceFragment to a plain
 * FragmentActivity (MainActivity in the rename test), and wait for the first refresh to end. They
 * then click row views built from the adapters and follow each started intent by building the next
 * screen with Robolectric. Server replies land on the main looper, so waitUntil pumps it in short
 * steps until a condition holds or ten seconds pass. setUp and tearDown reset the server data, and
 * tearDown also logs out.
 */
package com.tg.yj.personal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.SquareKit;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.activity.AlarmListActivity;
import com.tg.yj.personal.activity.DeviceInfoActivity;
import com.tg.yj.personal.activity.DeviceNearActivity;
import com.tg.yj.personal.activity.DeviceRenameActivity;
import com.tg.yj.personal.activity.DeviceSetActivity;
import com.tg.yj.personal.activity.DeviceWifiActivity;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.activity.SetUserActivity;
import com.tg.yj.personal.activity.SetWifiActivity;
import com.tg.yj.personal.activity.VideoShareActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.MessageEntity;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.DeviceUsersRequest;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.DeviceRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The Device tab (DeviceFragment in a plain FragmentActivity, as MainActivity hosts it, or in
 * MainActivity where a screen goes back to it) and the screens its rows lead to, on the web and
 * platform stand-ins' seeded accounts: Bob owns camera
 * 1001 "Living room" and recorder 2001 "Recorder" (channels Door, online, and Yard, offline),
 * which Ann uses too, then the LAN's "Office NVR", "Office router" and "Office camera".
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

	/**
	 * login gives BOB user id 1 and any other account id 2.
	 */
	private static final String BOB = "13800000000";
	private static final String ANN = "13900000000";

	/**
	 * host and tab are set by openTab or by the rename test. The view, list and row helpers read
	 * them, so those helpers only work after one of these has run.
	 */
	private Application app;
	private FragmentActivity host;
	private DeviceFragment tab;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Points web calls at StubServers and restores the seeded data. BOB's stored messages are
		// then deleted, so unread dots come only from messages a test adds.
		StubServers.useWeb(app);
		StubServers.resetWeb();
		DatabaseStore.getInstance(app).deleteAllMessageByAccount(BOB);
	}

	/** Other tests count on the seed: the stand-in forgets what these tests changed. */
	@After
	public void tearDown() {
		// Logs out of SquareKit, which among these tests only the rename test logs into.
		SquareKit.logout();
		StubServers.resetWeb();
	}

	// ---- jobs

	@Test
	public void listsCamerasAndRecordersWithChannelsAndBadges() {
		// lv_device must hold 2 entries and lv_carcorder 3, with the recorder first. The empty
		// panel stays hidden.
		openTab(BOB, "123456");
		assertEquals(View.GONE, view(R.id.ll_not_device).getVisibility());
		ListAdapter cloud = list(R.id.lv_device).getAdapter();
		assertEquals(2, cloud.getCount());
		View camera = row(R.id.lv_device, 0);
		assertEquals("Living room", text(camera, R.id.tv_camera));
		assertEquals(app.getString(R.string.online), text(camera, R.id.tv_online));

		assertEquals(3, list(R.id.lv_carcorder).getAdapter().getCount());
		View recorder = row(R.id.lv_carcorder, 0);
		assertEquals("Recorder", text(recorder, R.id.tv_camera));
		ListView channels = (ListView) recorder.findViewById(R.id.lv_lvs_channel);
		assertEquals(2, channels.getAdapter().getCount());
		View door = channels.getAdapter().getView(0, null, channels);
		View yard = channels.getAdapter().getView(1, null, channels);
		// Each channel row shows the recorder name, an underscore and the channel name, with its
		// own online state.
		assertEquals("Recorder_Door", text(door, R.id.tv_camera));
		assertEquals(app.getString(R.string.online), text(door, R.id.tv_online));
		assertEquals("Recorder_Yard", text(yard, R.id.tv_camera));
		assertEquals(app.getString(R.string.not_online), text(yard, R.id.tv_online));
	}

	@Test
	public void anAccountWithoutDevicesSeesTheNoDevicePanel() throws Exception {
		// Ann leaves the recorder, her only device, through the app's own unbind call.
		login(ANN, "654321");
		// accId "2" is the user id that login gives ANN. A result of 0 is success, the same value
		// the platform callbacks here are awaited for.
		DeviceUsersRequest leave = new DeviceUsersRequest();
		leave.setAccId("2");
		leave.setDeviceId("2001");
		leave.setClientId("test");
		assertEquals(0, new JSONObject(HttpUtil.deleteBindDevice(leave)).getInt("result"));
		openTab(ANN, "654321");
		// With no devices left, the no-device panel is shown and the list container is gone.
		assertEquals(View.VISIBLE, view(R.id.ll_not_device).getVisibility());
		assertEquals(View.GONE, view(R.id.ll_device_list).getVisibility());
	}

	@Test
	public void unreadEventShowsADotUntilTheEventsButtonOpensTheAlarms() {
		// Stores one unread message for ipc id 1001 (the camera) and one for 2001 (the recorder).
		// msgId reuses the id, cast to int.
		for (long id : new long[] {1001, 2001}) {
			MessageEntity message = new MessageEntity();
			message.msgId = (int) id;
			message.account = BOB;
			message.title = "alarm";
			message.time = "2024-05-01 08:00:00";
			DeviceInfo alarmed = new DeviceInfo();
			alarmed.setIpcid(id);
			message.msgObject = alarmed;
			DatabaseStore.getInstance(app).addMessage(message);
		}

		openTab(BOB, "123456");
		View camera = row(R.id.lv_device, 0);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_read).getVisibility());
		assertEquals(View.VISIBLE, row(R.id.lv_carcorder, 0).findViewById(R.id.iv_read).getVisibility());
		// The second recorder-list row has no message, so its dot is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row(R.id.lv_carcorder, 1).findViewById(R.id.iv_read).getVisibility());

		// ll_event opens AlarmListActivity for 1001 and marks that camera's messages read. A
		// freshly built row loses its dot, and only the recorder's message stays unread.
		camera.findViewById(R.id.ll_event).performClick();
		Intent alarms = shadowOf(host).getNextStartedActivity();
		assertEquals(AlarmListActivity.class.getName(), alarms.getComponent().getClassName());
		assertEquals(1001, alarms.getIntExtra("EXTRA_DEVICE_ID", 0));
		assertEquals(View.INVISIBLE, row(R.id.lv_device, 0).findViewById(R.id.iv_read).getVisibility());
		assertEquals(1, DatabaseStore.getInstance(app).hasUnReadMessage(BOB).size());
	}

	@Test
	public void renameFromDeviceInfoLandsOnTheRefreshedDeviceTab() throws Exception {
		// In the main screen, which the rename brings back with "device"="refresh".
		SquareKit.login();
		// login makes BOB current. MainActivity is then built and the Device tab picked, with
		// executePendingTransactions so the fragment can be found by its class-name tag.
		login(BOB, "123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		host = main.get();
		host.findViewById(R.id.tab_device).performClick();
		host.getSupportFragmentManager().executePendingTransactions();
		tab = (DeviceFragment) host.getSupportFragmentManager().findFragmentByTag(DeviceFragment.class.getName());
		// The recorder list fills only after the server answers, so the row click waits for it.
		waitUntil(() -> list(R.id.lv_carcorder).getAdapter().getCount() > 0);
		// ll_chat opens DeviceInfoActivity with the recorder's name and serial.
		row(R.id.lv_carcorder, 0).findViewById(R.id.ll_chat).performClick();
		DeviceInfoActivity info = next(host, DeviceInfoActivity.class);
		assertEquals("Recorder", text(info, R.id.tv_device_name));
		assertEquals("LVS2001", text(info, R.id.tv_serial_number));

		info.findViewById(R.id.iv_device_name).performClick();
		DeviceRenameActivity rename = next(info, DeviceRenameActivity.class);
		((EditText) rename.findViewById(R.id.et_device_name)).setText("Shed NVR");
		rename.findViewById(R.id.btn_finish).performClick();
		// The rename screen starts MainActivity only after its server reply, so the test polls for
		// the intent.
		Intent back = waitForStart(rename);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("refresh", back.getStringExtra("device"));
		// CLEAR_TOP hands it to the instance below, as its launch mode keeps it.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		host.findViewById(R.id.tab_square).performClick(); // the refresh shows the Device tab from any tab
		main.newIntent(back);
		assertFalse(tab.isHidden());
		waitUntil(() -> "Shed NVR".equals(text(row(R.id.lv_carcorder, 0), R.id.tv_camera)));
	}

	@Test
	public void settingsShowTheOwnerEverythingAndSwitchTheCameraOff() {
		// As owner, BOB sees the users row and the on/off switch, and cloud service reads
		// normal_used once loaded.
		openTab(BOB, "123456");
		DeviceSetActivity set = openSettings();
		assertEquals(View.VISIBLE, set.findViewById(R.id.ll_user).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.ll_device_switch).getVisibility());
		waitUntil(() -> app.getString(R.string.normal_used).equals(text(set, R.id.tv_cloud_service)));

		// Toggling the switch waits for set_successfully. headerRefreshing then reloads the list,
		// so the camera row shows close_status.
		set.findViewById(R.id.cb_device_switch).performClick();
		waitUntil(() -> app.getString(R.string.set_successfully).equals(ShadowToast.getTextOfLatestToast()));
		tab.headerRefreshing();
		waitUntil(() -> app.getString(R.string.close_status).equals(text(row(R.id.lv_device, 0), R.id.tv_online)));
	}

	@Test
	public void usersListTheOwnerFirstAndTheOwnerRemovesAnotherUser() {
		// The recorder's users screen lists the owner first, with the admin label and no delete
		// icon, and the header also reads admin for BOB.
		openTab(BOB, "123456");
		row(R.id.lv_carcorder, 0).findViewById(R.id.ll_set).performClick();
		DeviceSetActivity set = next(host, DeviceSetActivity.class);
		waitUntil(() -> set.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
		set.findViewById(R.id.iv_set_user).performClick();
		SetUserActivity users = next(set, SetUserActivity.class);
		ListView list = (ListView) users.findViewById(R.id.lv_user);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View owner = list.getAdapter().getView(0, null, list);
		View other = list.getAdapter().getView(1, null, list);
		assertEquals(BOB, text(owner, R.id.tv_02));
		assertEquals(app.getString(R.string.set_user_admin), text(owner, R.id.tv_type));
		assertEquals(View.INVISIBLE, owner.findViewById(R.id.iv_delete).getVisibility());
		assertEquals(ANN, text(other, R.id.tv_02));
		assertEquals(app.getString(R.string.set_user_admin), text(users, R.id.tv_admin));

		// Removing ANN asks for confirmation, after which the list drops from 2 to 1.
		other.findViewById(R.id.iv_delete).performClick();
		confirm();
		waitUntil(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void theSoleUserUnbindsTheCameraAndItLeavesTheList() {
		// BOB is the camera's only user, so unbinding succeeds and returns to MainActivity with
		// device=refresh.
		openTab(BOB, "123456");
		DeviceSetActivity set = openSettings();
		set.findViewById(R.id.btn_common_unbind).performClick();
		confirm();
		Intent back = waitForStart(set);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("refresh", back.getStringExtra("device"));
		tab.headerRefreshing();
		// After the refresh, lv_device loses one entry while lv_carcorder keeps its 3.
		waitUntil(() -> list(R.id.lv_device).getAdapter().getCount() == 1);
		assertEquals(3, list(R.id.lv_carcorder).getAdapter().getCount());
	}

	@Test
	public void changeWifiLeadsIntoTheSoundWaveSetUpWithChangeWifi() {
		// Reports an active Wi-Fi connection named Home. DeviceWifiActivity shows it as current
		// and SetWifiActivity pre-fills it.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("Home");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		openTab(BOB, "123456");
		DeviceSetActivity set = openSettings();
		set.findViewById(R.id.iv_set_wifi).performClick();
		DeviceWifiActivity deviceWifi = next(set, DeviceWifiActivity.class);
		assertEquals("Home", text(deviceWifi, R.id.tv_current_wifi));

		deviceWifi.findViewById(R.id.btn_change_wifi).performClick();
		SetWifiActivity setWifi = next(deviceWifi, SetWifiActivity.class);
		assertEquals("Home", text(setWifi, R.id.et_wifi_ssid));
		((EditText) setWifi.findViewById(R.id.et_wifi_pwd)).setText("12345678");
		setWifi.findViewById(R.id.btn_wifi_next).performClick();
		// Next passes ssid, password and changeWifi=true to DeviceNearActivity, the flag that
		// marks a change rather than a first setup.
		Intent near = shadowOf(setWifi).getNextStartedActivity();
		assertEquals(DeviceNearActivity.class.getName(), near.getComponent().getClassName());
		assertEquals("Home", near.getStringExtra("ssid"));
		assertEquals("12345678", near.getStringExtra("password"));
		assertTrue(near.getBooleanExtra("changeWifi", false));
	}

	@Test
	public void shareACameraToWeChatOrTheSquare() {
		openTab(BOB, "123456");
		// The share sheet's first option sends an ACTION_SEND text with an http link to one fixed
		// package. It is awaited because it follows a server reply.
		row(R.id.lv_device, 0).findViewById(R.id.ll_share).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.ll_share_weichat).performClick();
		Intent weChat = waitForStart(host);
		assertEquals(Intent.ACTION_SEND, weChat.getAction());
		assertEquals("com.tencent.mm", weChat.getPackage());
		assertTrue(weChat.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://"));

		row(R.id.lv_device, 0).findViewById(R.id.ll_share).performClick();
		// The second option reopens the sheet and starts VideoShareActivity for camera 1001, with
		// imagePath "0".
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_device_video).performClick();
		Intent square = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoShareActivity.class.getName(), square.getComponent().getClassName());
		assertEquals("0", square.getStringExtra("imagePath"));
		assertEquals(1001L, square.getLongExtra("deviceId", 0));
	}

	@Test
	public void theShareTipShowsOnceOverAFilledList() {
		// device_first true makes setShare(true) show the tip. tv_know hides it and stores false,
		// so the second setShare opens no new dialog.
		PreferencesHelper.getInstance(app).put("device_first", true);
		openTab(BOB, "123456");
		tab.setShare(true);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		tip.findViewById(R.id.tv_know).performClick();
		assertFalse(tip.isShowing());
		assertFalse(PreferencesHelper.getInstance(app).getBoolean("device_first", true));
		tab.setShare(true);
		assertEquals(tip, ShadowDialog.getLatestDialog());
	}

	// ---- branches the jobs rest on

	@Test
	public void renameWithoutOwnershipShowsTheNoPermissionTip() {
		// Ann becomes a user (not the owner) of Bob's camera through the platform's bind call.
		login(ANN, "654321");
		// -100 marks "no reply yet", since 0 is the success value.
		final int[] bound = {-100};
		DeviceRequest bind = new DeviceRequest();
		// Binds by serial IPC1001 with type 1, which puts camera 1001 "Living room" on ANN's list
		// as a shared device.
		bind.setSerrialNum("IPC1001");
		bind.setDeviceName("Living room");
		bind.setDeviceType(1);
		bind.setRequestCallback(new RequestCallback() {
			@Override
			public void onPostExecute(int result) {
				bound[0] = result;
			}
		});
		PersonManager.getPersonManager().doAddUserDevice(bind);
		waitUntil(() -> bound[0] == 0);

		openTab(ANN, "654321");
		row(R.id.lv_device, 0).findViewById(R.id.ll_chat).performClick();
		DeviceInfoActivity info = next(host, DeviceInfoActivity.class);
		info.findViewById(R.id.iv_device_name).performClick();
		DeviceRenameActivity rename = next(info, DeviceRenameActivity.class);
		((EditText) rename.findViewById(R.id.et_device_name)).setText("Mine");
		rename.findViewById(R.id.btn_finish).performClick();
		// Without ownership the rename is refused with no_rename_permission, and the screen stays
		// open.
		waitUntil(() -> app.getString(R.string.no_rename_permission).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(rename.isFinishing());
	}

	@Test
	public void aSharedUserSeesOnlyUnbindAndCannotUnbindWhileOthersRemain() {
		// As a shared user of the recorder, ANN gets neither the users row nor the switch. Unbind
		// is shown but is refused with unbind_user while BOB still uses the device.
		openTab(ANN, "654321");
		row(R.id.lv_carcorder, 0).findViewById(R.id.ll_set).performClick();
		DeviceSetActivity set = next(host, DeviceSetActivity.class);
		waitUntil(() -> set.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, set.findViewById(R.id.ll_user).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.ll_device_switch).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.btn_common_unbind).getVisibility());
		set.findViewById(R.id.btn_common_unbind).performClick();
		assertEquals(app.getString(R.string.unbind_user), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceInfoFromTheRoutersSettingsShowsTheRouter() {
		openTab(BOB, "123456");
		// Row 2 of the recorder list is the router. DeviceInfoActivity opened from its settings
		// names it.
		row(R.id.lv_carcorder, 2).findViewById(R.id.ll_set).performClick();
		DeviceSetActivity set = next(host, DeviceSetActivity.class);
		waitUntil(() -> set.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
		set.findViewById(R.id.iv_set_info).performClick();
		DeviceInfoActivity info = next(set, DeviceInfoActivity.class);
		assertEquals("Office router", text(info, R.id.tv_device_name));
	}

	// ---- helpers

	/** Logs the account in to the platform, as the login screen does, and makes it current. */
	private void login(String account, String password) {
		// The user id must match the one the web side knows: 1 for BOB, 2 for anyone else.
		UserInfo user = new UserInfo();
		user.setId(BOB.equals(account) ? 1 : 2);
		user.setAccount(account);
		user.setAccName(account);
		TgApplication.setCurrentUser(user);
		final int[] result = {-100};
		LoginRequest request = new LoginRequest();
		// webAddress() is read as "host:port", and the port is passed as a short.
		String[] address = StubServers.webAddress().split(":");
		request.setServerIP(address[0]);
		request.setServerPort((short) Integer.parseInt(address[1]));
		request.setUser(account);
		request.setPwd(password);
		request.setRequestCallback(new RequestCallback() {
			@Override
			public void onPostExecute(int r) {
				result[0] = r;
			}
		});
		PersonManager.getPersonManager().doLogin(request);
		// Returns only once the callback reports 0. Any other result keeps waiting until the
		// timeout fails the test.
		waitUntil(() -> result[0] == 0);
	}

	/** Logs in and shows the Device tab with its first refresh done. */
	private void openTab(String account, String password) {
		// A new host and fragment are made on every call. The tag is the class name, the same tag
		// the rename test looks up in MainActivity.
		login(account, password);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		tab = new DeviceFragment();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, tab, DeviceFragment.class.getName()).commitNow();
		// The pull-to-refresh header hides when the list request has been answered.
		waitUntil(() -> ((ViewGroup) view(R.id.pull_to_refresh_view)).getChildAt(0).getVisibility() == View.GONE);
	}

	/**
	 * Opens settings for the first cloud device. ll_show becoming visible marks that the settings
	 * have loaded.
	 */
	private DeviceSetActivity openSettings() {
		row(R.id.lv_device, 0).findViewById(R.id.ll_set).performClick();
		DeviceSetActivity set = next(host, DeviceSetActivity.class);
		waitUntil(() -> set.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
		return set;
	}

	private void confirm() {
		// Clicks the confirm button of the most recent dialog, used for both user removal and
		// unbind.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_delete_confirm).performClick();
	}

	private View view(int id) {
		return tab.getView().findViewById(id);
	}

	private ListView list(int id) {
		return (ListView) view(id);
	}

	/**
	 * Builds a row with a null convertView, so it reflects the adapter's current data. Rows are
	 * therefore fetched again after each refresh rather than reused.
	 */
	private View row(int listId, int position) {
		ListView list = list(listId);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen that from started last, built and resumed. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue. Building the screen from that
		// intent hands it the same extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " not started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent waitForStart(Activity from) {
		// The lambda stores the intent as soon as one appears, because reading it also removes it
		// from the queue.
		final Intent[] started = {null};
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Runs the main looper (where the web and platform replies land) until the condition holds. */
	private static void waitUntil(Callable<Boolean> condition) {
		// The ten-second deadline is wall-clock time. Each pass advances the looper clock 20 ms
		// and runs due tasks, then sleeps 20 ms of real time, so there are at most about 250
		// passes.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition or the sleep fails the test, wrapped as an
			// AssertionError.
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}
}
