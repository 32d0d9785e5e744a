/*
 * Drives MainActivity's Me tab and the screens it opens under Robolectric, checking both what the
 * views show and what the server then returns through HttpUtil. setUp resets process-wide statics.
 * login() then runs GuideActivity with saved credentials and builds MainActivity from the intent
 * it starts, and openTab() and the other helpers rely on that order. Pushes arrive as broadcasts
 * built by AppStart.push, and asynchronous work is awaited by waitUntil, which idles the main
 * looper and polls a condition. Tapped screens are not launched by the framework: next and
 * startedFromApp take the recorded intents from the shadows and build the activity by hand.
 */
package com.tg.yj.personal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tg.yj.personal.AppStart;
import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.activity.GuideActivity;
import com.tg.yj.personal.activity.LoginActivity;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.activity.OfficeActivity;
import com.tg.yj.personal.activity.RegisterActivity;
import com.tg.yj.personal.activity.personal.AboutActivity;
import com.tg.yj.personal.activity.personal.FeedbackActivity;
import com.tg.yj.personal.activity.personal.MessageListActivity;
import com.tg.yj.personal.activity.personal.PersonalInfoSettingActivity;
import com.tg.yj.personal.activity.personal.ProtocolActivity;
import com.tg.yj.personal.activity.personal.SystemSettingActivity;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.GetUri;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

/**
 * The Me tab of MainActivity and the screens it leads to, logged in to the web and platform
 * stand-ins as the seeded Bob (nick "Bob", male, camera 1001 channel 1) by the app's own start
 * (saved account and password, GuideActivity's auto-login).
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/**
	 * Account number that login saves and the assertions expect; it also keys the per-account
	 * preference open_nitifi_ and the stored messages cleared in setUp.
	 */
	private static final String BOB = "13800000000";

	private Application app;
	/**
	 * Kept so tearDown can destroy the MsgService created in login; it stays null in any test that
	 * never logs in.
	 */
	private ServiceController<MsgService> service;
	/**
	 * Controller of the MainActivity built by login, so tearDown can take it through pause, stop
	 * and destroy; null until login runs.
	 */
	private ActivityController<MainActivity> mainScreen;
	private MainActivity main;
	/**
	 * The Me tab fragment as MainActivity publishes it in the static tabPersonal once the tab is
	 * tapped; set by openTab and by the logged-out test.
	 */
	private PersonalFragment tab;

	/**
	 * Static singletons outlive a test in the same JVM, so they are reset here; otherwise a cached
	 * PreferencesHelper or current user from an earlier test would carry over into the next one.
	 */
	@Before
	public void setUp() throws Exception {
		// What a new process starts with: no preferences helper, user or login yet.
		for (String[] f : new String[][] {{"com.tg.yj.personal.utils.PreferencesHelper", "instance"},
				{"com.tg.yj.personal.app.TgApplication", "currentUser"}}) {
			// Clears each listed static field by reflection. set(null, null) works because the
			// fields are static, and a missing class or field throws and fails the setup.
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The login flag and the tab reference are public statics on MainActivity, so an earlier
		// test's values would otherwise leak in.
		MainActivity.isLoginSuccess = false;
		MainActivity.tabPersonal = null;
		app = RuntimeEnvironment.getApplication();
		// The server state is reset first, then the message store and the device list are cleared,
		// so every test starts with no stored messages for BOB and no cached cameras.
		StubServers.useWeb(app);
		StubServers.resetWeb();
		DatabaseStore.getInstance(app).deleteAllMessageByAccount(BOB);
		DeviceListUtils.clearList();
	}

	@After
	public void tearDown() {
		// Activity and service are destroyed only if the test created them. The flag and the
		// server are reset again so that a failing test cannot leave them set for the next one.
		if (mainScreen != null) {
			mainScreen.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		MainActivity.isLoginSuccess = false;
		StubServers.resetWeb();
	}

	// ---- jobs

	@Test
	public void profileShowsTheAccountsNickSexAndAccount() {
		// openTab has already waited for the nick, so this checks the rest of the profile. The
		// account text is the acount_str label followed directly by the number, and the title's
		// right-hand view is visible while logged in.
		openTab();
		assertEquals(app.getString(R.string.male), text(tab.getView(), R.id.tv_user_sex));
		assertEquals(app.getString(R.string.acount_str) + BOB, text(tab.getView(), R.id.tv_user_account));
		assertEquals(View.VISIBLE, view(R.id.tv_head_title_right).getVisibility());
	}

	@Test
	public void editedNickSexAndAgeShowOnTheTabAfterSaving() {
		// The editor is started for a result, so the test builds it from the captured intent and
		// later hands its result back by hand with receiveResult.
		openTab();
		view(R.id.tv_go_to).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		PersonalInfoSettingActivity screen = Robolectric.buildActivity(PersonalInfoSettingActivity.class, edit.intent).setup().get();
		assertEquals("Bob", text(screen, R.id.tv_nick));
		screen.findViewById(R.id.tv_head_title_right).performClick();
		((EditText) screen.findViewById(R.id.et_nick)).setText("Ann");
		// iv_pull_down opens the sex choice, and tv_sex_2 picks the option that the tab later
		// shows as the female string.
		screen.findViewById(R.id.iv_pull_down).performClick();
		screen.findViewById(R.id.tv_sex_2).performClick();
		((EditText) screen.findViewById(R.id.et_age)).setText("31");
		screen.findViewById(R.id.tv_save).performClick();
		// Saving goes through the server, so the test polls until the screen finishes instead of
		// asserting right after the click.
		waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// Robolectric does not pass results between activities on its own; giving main the
		// editor's result intent is what makes the tab refresh to the new nick.
		shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		waitUntil(() -> "Ann".equals(text(tab.getView(), R.id.tv_user_nick)));
		assertEquals(app.getString(R.string.female), text(tab.getView(), R.id.tv_user_sex));
		// The age is checked on the server through getUserInfo with account id 1 and client id
		// test.
		assertEquals(31, HttpUtil.getUserInfo(1, "test").getAccAge());
	}

	@Test
	public void aNickWithAnAmpersandAndAnEqualsSignIsSavedWhole() {
		// Calls HttpUtil directly after login. updateAccount returning 0 is taken as success, and
		// the round trip must give back the nick with & and = intact.
		login();
		UserInfo bob = HttpUtil.getUserInfo(1, "test");
		bob.setAccNickName("Tom&Jerry=2");
		assertEquals(0, HttpUtil.updateAccount(bob, "test"));
		assertEquals("Tom&Jerry=2", HttpUtil.getUserInfo(1, "test").getAccNickName());
	}

	@Test
	public void cameraPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
		PersonalInfoSettingActivity screen = openInfoSetting();
		screen.findViewById(R.id.iv_default_head).performClick();
		// tv_button_1 of the picture dialog is the camera choice, as the ACTION_IMAGE_CAPTURE
		// assertion confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_1).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera app writes its picture where it was asked to.
		writePicture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result carries no data intent, so the screen must find the picture at EXTRA_OUTPUT,
		// which writePicture has just filled.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

		uploadsTheCrop(screen);
	}

	@Test
	public void galleryPictureIsCopiedCroppedAndUploaded() throws Exception {
		PersonalInfoSettingActivity screen = openInfoSetting();
		screen.findViewById(R.id.iv_default_head).performClick();
		// tv_button_2 is the gallery choice. The picked JPEG is written to the cache dir and
		// returned as a file Uri in the result data.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_2).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = new File(app.getCacheDir(), "picked.jpg");
		writePicture(picked);
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		uploadsTheCrop(screen);
	}

	@Test
	public void systemSettingsSwitchPushOffClearTheCacheAndOpenAccountSecurity() throws Exception {
		openTab();
		// A file of 2 * 1024 * 1024 = 2,097,152 bytes in the user cache directory; the settings
		// screen must report it as 2.00MB.
		File cached = new File(FileUtils.getUserCachePath(app), "cached.bin");
		cached.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
			f.setLength(2 * 1024 * 1024);
		}
		gridItem(R.string.system_setting).performClick();
		SystemSettingActivity settings = next(main, SystemSettingActivity.class);

		CheckBox push = (CheckBox) settings.findViewById(R.id.cb_message);
		// Push starts enabled. Unchecking it stores false under open_nitifi_ plus the account and
		// sets stopped in the jpush_standin preferences.
		assertTrue(push.isChecked());
		push.performClick();
		// The getBoolean default is true, so a key that was never written would fail this
		// assertion.
		assertFalse(new PreferencesHelper(app).getBoolean("open_nitifi_" + BOB, true));
		assertTrue(app.getSharedPreferences("jpush_standin", 0).getBoolean("stopped", false));

		assertEquals("2.00MB", text(settings, R.id.tv_cache_size));
		settings.findViewById(R.id.ll_clear_cache).performClick();
		// tv_dialog_buttom1 confirms the clear dialog. Afterwards the size label falls back to the
		// no_cache string and the file is gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_buttom1).performClick();
		assertEquals(app.getString(R.string.no_cache), text(settings, R.id.tv_cache_size));
		assertFalse(cached.exists());

		// Account security reuses RegisterActivity, marked by EXART_ACTIVITY_TYPE 2 and handed the
		// account in EXART_ACCOUNT.
		settings.findViewById(R.id.iv_go_account_security).performClick();
		Intent security = shadowOf(settings).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), security.getComponent().getClassName());
		assertEquals(2, security.getIntExtra("EXART_ACTIVITY_TYPE", -1));
		assertEquals(BOB, security.getStringExtra("EXART_ACCOUNT"));
	}

	@Test
	public void aboutDialsBrowsesMailsAndShowsTheDocuments() {
		openTab();
		gridItem(R.string.about).performClick();
		AboutActivity about = next(main, AboutActivity.class);

		about.findViewById(R.id.tv_app_telephone_value).performClick();
		// Dialling needs a confirming tap on the dialog's first button; the data is tel: followed
		// by the official_telephone_url string.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_1).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.official_telephone_url), dial.getDataString());

		about.findViewById(R.id.tv_app_website_value).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(app.getString(R.string.official_website_url), web.getDataString());

		about.findViewById(R.id.tv_app_email_value).performClick();
		// The mail intent is wrapped: the started intent carries the ACTION_SENDTO intent in
		// EXTRA_INTENT, as a chooser made by Intent.createChooser does.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + app.getString(R.string.official_email_url), mail.getDataString());

		about.findViewById(R.id.tv_app_privacy_notice).performClick();
		ProtocolActivity privacy = next(about, ProtocolActivity.class);
		// The privacy page title is the app name and the notice label joined with no separator.
		assertEquals(app.getString(R.string.app_name_1) + app.getString(R.string.privacy_notice),
				text(privacy, R.id.tv_head_title_center));
		assertEquals(app.getString(R.string.privacy_notice_content), text(privacy, R.id.tv_protocol_content));

		// The help center item on the tab opens the same ProtocolActivity, told apart here only by
		// its title.
		gridItem(R.string.help_center).performClick();
		ProtocolActivity help = next(main, ProtocolActivity.class);
		assertEquals(app.getString(R.string.help_center), text(help, R.id.tv_head_title_center));
	}

	@Test
	public void feedbackCountsCharactersRefusesBlankTextAndIsSent() {
		openTab();
		gridItem(R.string.feedback).performClick();
		FeedbackActivity feedback = next(main, FeedbackActivity.class);
		TextView commit = (TextView) feedback.findViewById(R.id.tv_commit);
		EditText content = (EditText) feedback.findViewById(R.id.et_feedback_content);
		// The commit button is not clickable with no text or with spaces only, so blank feedback
		// cannot be sent.
		assertFalse(commit.isClickable());
		content.setText("   ");
		assertFalse(commit.isClickable());

		content.setText("hello");
		// tv_count shows the characters left as its hint: 251 after the five letters of hello,
		// consistent with a limit of 256.
		assertEquals("251", ((TextView) feedback.findViewById(R.id.tv_count)).getHint().toString());
		assertTrue(commit.isClickable());
		commit.performClick();
		// The answer comes after a server call, so the test polls for a showing dialog whose
		// content is commit_success. The null checks cover the moments before any dialog exists
		// and a dialog without that view.
		waitUntil(() -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			TextView message = shown == null ? null : (TextView) shown.findViewById(R.id.tv_dialog_content);
			return message != null && shown.isShowing()
					&& app.getString(R.string.commit_success).equals(message.getText().toString());
		});
		// tv_dialog_buttom2 dismisses the success dialog, and that must finish the feedback
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_buttom2).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void pushedAlarmIsListedUnreadOpensTheCameraAndIsCleared() throws Exception {
		// The device list is loaded first so that the alarm's nodeid 1001 and cid 1 match a known
		// camera the message can open.
		loadDeviceList();
		// A push with message id 11, its text and an extras JSON. Idling lets the receiver store
		// it before the tab reads the unread state.
		app.sendBroadcast(AppStart.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 11, "Motion at the door",
				"{\"type\":\"alarm\",\"cid\":\"1\",\"nodeid\":\"1001\"}"));
		idle();
		openTab();
		// img_read on a grid item is its unread dot.
		assertEquals(View.VISIBLE, gridItem(R.string.message_notifi).findViewById(R.id.img_read).getVisibility());

		gridItem(R.string.message_notifi).performClick();
		MessageListActivity messages = next(main, MessageListActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.lv_message);
		assertEquals(1, list.getAdapter().getCount());
		// Rows are built straight from the adapter, so the check does not depend on the list
		// having been laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(app.getString(R.string.alarm_title), text(row, R.id.tv_message_title));
		assertEquals("Motion at the door", text(row, R.id.tv_message_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_read).getVisibility());

		// A push arriving while the list is in front shows at once.
		app.sendBroadcast(AppStart.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 12, "Firmware", "{}"));
		idle();
		assertEquals(2, list.getAdapter().getCount());

		// The test does not fix the order of the two messages, so the alarm's position is found by
		// msgId 11: 0 if it comes first, else 1.
		int alarm = ((com.tg.yj.personal.entity.MessageEntity) list.getAdapter().getItem(0)).msgId == 11 ? 0 : 1;
		shadowOf(list).performItemClick(alarm);
		Intent live = shadowOf(messages).getNextStartedActivity();
		assertEquals(OfficeActivity.class.getName(), live.getComponent().getClassName());
		// The live screen gets the camera as the long ipc_id 1001 and the channel as cid 1, both
		// taken from the push extras.
		assertEquals(1001L, live.getLongExtra("ipc_id", 0));
		assertEquals(1, live.getIntExtra("cid", 0));
		// The row is marked read on the main looper, hence the idle before checking that the dot
		// is gone.
		idle();
		assertEquals(View.GONE, list.getAdapter().getView(alarm, null, list).findViewById(R.id.img_read).getVisibility());

		// The title's right view asks to clear all; the dialog's first button confirms, and the
		// list empties.
		messages.findViewById(R.id.tv_head_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_buttom1).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aPushLightsTheOpenTabsMessagesDotAndReadingItClearsIt() {
		openTab();
		// Pushed while the tab is already showing, so the dot must light up without reopening the
		// tab.
		app.sendBroadcast(AppStart.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 41, "Firmware", "{}"));
		idle();
		assertEquals(View.VISIBLE, gridItem(R.string.message_notifi).findViewById(R.id.img_read).getVisibility());

		gridItem(R.string.message_notifi).performClick();
		// The list screen is built through its controller so it can be taken through pause, stop
		// and destroy, as when the user leaves it.
		ActivityController<MessageListActivity> messages = Robolectric.buildActivity(MessageListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// Tapping the only row reads it; the back arrow then leaves the list.
		shadowOf((ListView) messages.get().findViewById(R.id.lv_message)).performItemClick(0);
		messages.get().findViewById(R.id.iv_head_title_left).performClick();
		messages.pause().stop().destroy();
		idle();
		assertEquals(View.GONE, gridItem(R.string.message_notifi).findViewById(R.id.img_read).getVisibility());
	}

	// ---- branches

	@Test
	public void loggedOutTheTabSaysSoAndEveryTapGoesToLogin() {
		// Logs in first so that MainActivity exists, then clears the static flag before the tab is
		// shown.
		login();
		// As when the account is logged in elsewhere.
		MainActivity.isLoginSuccess = false;
		main.findViewById(R.id.tab_personal).performClick();
		tab = MainActivity.tabPersonal;
		// The tab shows not_login in the nick field and hides both the account and the title's
		// right view.
		waitUntil(() -> app.getString(R.string.not_login).equals(text(tab.getView(), R.id.tv_user_nick)));
		assertEquals(View.GONE, view(R.id.tv_user_account).getVisibility());
		assertEquals(View.GONE, view(R.id.tv_head_title_right).getVisibility());

		// Both a grid item and the avatar lead to LoginActivity instead of their own screens.
		gridItem(R.string.message_notifi).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		view(R.id.iv_default_head).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateAndCheckForUpdatesOpenOnlyWhenAnAppCanTakeThem() {
		openTab();
		gridItem(R.string.system_setting).performClick();
		SystemSettingActivity settings = next(main, SystemSettingActivity.class);
		settings.findViewById(R.id.iv_go_app_evaluation).performClick();
		settings.findViewById(R.id.iv_go_check_and_update).performClick();
		// With no app able to take either intent, neither tap starts anything.
		assertNull(shadowOf(settings).getNextStartedActivity());

		// The same two intents the screen builds: a market details Uri for this package, and
		// GetUri.getIntent for the download.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		Intent download = GetUri.getIntent(app);
		for (Intent viewable : new Intent[] {store, download}) {
			// Registering a ResolveInfo for each intent makes the package manager report a
			// handler, so the same taps now start them.
			ResolveInfo viewer = new ResolveInfo();
			viewer.activityInfo = new ActivityInfo();
			viewer.activityInfo.packageName = "viewer";
			viewer.activityInfo.name = "viewer.View";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(viewable, viewer);
		}
		settings.findViewById(R.id.iv_go_app_evaluation).performClick();
		assertEquals(store.getData(), shadowOf(settings).getNextStartedActivity().getData());
		settings.findViewById(R.id.iv_go_check_and_update).performClick();
		assertEquals(download.getData(), shadowOf(settings).getNextStartedActivity().getData());
	}

	@Test
	public void otherMessagesOpenTheirPageAndAlarmsOfUnlistedCamerasOpenTheDeviceTab() {
		openTab();
		// An alarm for camera 2001 channel 2, absent from the device list since loadDeviceList is
		// not called, and a plain message with empty extras.
		app.sendBroadcast(AppStart.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 21, "Alarm",
				"{\"type\":\"alarm\",\"cid\":\"2\",\"nodeid\":\"2001\"}"));
		app.sendBroadcast(AppStart.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 22, "Welcome to the service", "{}"));
		idle();
		gridItem(R.string.message_notifi).performClick();
		MessageListActivity messages = next(main, MessageListActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.lv_message);
		assertEquals(2, list.getAdapter().getCount());
		// The rows may come in either order, so each started intent is judged by its target class.
		for (int i = 0; i < 2; i++) {
			shadowOf(list).performItemClick(i);
			Intent opened = shadowOf(messages).getNextStartedActivity();
			if (opened.getComponent().getClassName().equals(MainActivity.class.getName())) {
				// The unlisted camera sends MainActivity to the device tab, named by
				// DeviceFragment's simple name, along with the camera id and channel.
				assertEquals(DeviceFragment.class.getSimpleName(), opened.getStringExtra(MainActivity.EXTRA_FIST_FRAGMENT));
				assertEquals(2001L, opened.getLongExtra("ipc_id", 0));
				assertEquals(2, opened.getIntExtra("cid", 1));
			} else {
				assertEquals(ProtocolActivity.class.getName(), opened.getComponent().getClassName());
				// A plain message opens ProtocolActivity as page type 5 with the message's text.
				assertEquals(5, opened.getIntExtra("EXTRA_TYPEA_CTIVITY", 0));
				assertEquals("Welcome to the service", opened.getStringExtra("EXTRA_MESSAGE_CONTENT"));
			}
		}
	}

	@Test
	public void aTappedAlarmNotificationOpensTheCameraOrTheLoginScreen() {
		loadDeviceList();
		String alarm = "{\"type\":\"alarm\",\"cid\":\"1\",\"nodeid\":\"1001\"}";
		// A tapped notification is handled outside any activity, so the started intent is read
		// from the application's shadow.
		app.sendBroadcast(AppStart.push(JPushInterface.ACTION_NOTIFICATION_OPENED, 31, "Alarm", alarm));
		idle();
		Intent live = startedFromApp(OfficeActivity.class);
		assertEquals(1001L, live.getLongExtra("ipc_id", 0));
		assertEquals(1, live.getIntExtra("cid", 0));

		// With the login flag cleared, the same alarm must lead to the login screen instead.
		MainActivity.isLoginSuccess = false;
		app.sendBroadcast(AppStart.push(JPushInterface.ACTION_NOTIFICATION_OPENED, 32, "Alarm", alarm));
		idle();
		startedFromApp(LoginActivity.class);
	}

	// ---- helpers

	/** The app's start with Bob's account and password saved: auto-login to MainActivity. */
	private void login() {
		// The saved server address, account and password make GuideActivity log in on its own.
		PreferencesHelper prefs = PreferencesHelper.getInstance(app);
		prefs.put("login_ip_addr", StubServers.webAddress());
		prefs.put("lately_account", BOB);
		prefs.put("lately_password", "123456");
		ServiceController<MsgService> s = Robolectric.buildService(MsgService.class).create();
		// GuideActivity's start binds MsgService; the created service's binder is registered as
		// the answer to that bind.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class), s.get().onBind(null));
		service = s;
		Robolectric.buildActivity(GuideActivity.class).setup();
		// A one-element array, because a lambda can only write through an effectively final
		// variable.
		Intent[] started = new Intent[1];
		waitUntil(() -> {
			Intent i;
			// Drains every started intent on each poll and keeps the MainActivity one; any other
			// screens started on the way are skipped.
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (MainActivity.class.getName().equals(i.getComponent().getClassName())) {
					started[0] = i;
				}
			}
			return started[0] != null;
		});
		// Fails early if MainActivity was started without the login flag being set.
		assertTrue(MainActivity.isLoginSuccess);
		// MainActivity is built from the exact intent the guide started, so it gets whatever
		// extras that intent carries.
		mainScreen = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
		main = mainScreen.get();
	}

	/** The Device tab's camera list, which the message pages look cameras up in. */
	private void loadDeviceList() {
		login();
		main.findViewById(R.id.tab_device).performClick();
		// Tapping the device tab loads the camera list; the wait ends once camera 1001 channel 1
		// can be found.
		waitUntil(() -> DeviceListUtils.getCameraInfoById("1001", 1) != null);
	}

	/** Logs in unless done and shows the Me tab with Bob's profile loaded. */
	private void openTab() {
		if (main == null) {
			login();
		}
		main.findViewById(R.id.tab_personal).performClick();
		// The fragment is read from the static only after the tap has created it. The wait covers
		// the profile being fetched asynchronously.
		tab = MainActivity.tabPersonal;
		waitUntil(() -> tab.getView() != null && "Bob".equals(text(tab.getView(), R.id.tv_user_nick)));
	}

	private PersonalInfoSettingActivity openInfoSetting() {
		openTab();
		view(R.id.iv_default_head).performClick();
		// Built from the for-result intent so that later results can be delivered to this screen.
		return Robolectric.buildActivity(PersonalInfoSettingActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Answers the cropper (it writes over the same file) and waits for the upload. */
	private void uploadsTheCrop(PersonalInfoSettingActivity screen) {
		// The crop result carries no data, since the cropper writes over the same file. The
		// success toast and an icon path under /stub/files/icon/1- on the server show that the
		// upload finished.
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitUntil(() -> app.getString(R.string.success_head_icon).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(HttpUtil.getUserInfo(1, "test").getAccIcon().contains("/stub/files/icon/1-"));
	}

	private static void writePicture(File file) throws Exception {
		// Creates missing parent directories, then writes a 40 by 40 JPEG at quality 90 so the
		// code that reads the picture gets a decodable image.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private View gridItem(int label) {
		// Finds an item by its label rather than its position, building each view fresh from the
		// adapter; it fails if no label matches.
		GridView grid = (GridView) view(R.id.gv_center);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (app.getString(label).equals(text(item, R.id.grid_item_tv_more_label))) {
				return item;
			}
		}
		throw new AssertionError("no grid item " + app.getString(label));
	}

	private View view(int id) {
		return tab.getView().findViewById(id);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
	 * is not found.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The next screen of this class that from started, run. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent;
		// Skips started intents for other classes until one for type appears, failing if the queue
		// runs out, then builds and sets up that screen.
		do {
			intent = shadowOf(from).getNextStartedActivity();
			assertNotNull("nothing started", intent);
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen of this class started from outside an activity (the push receiver). */
	private Intent startedFromApp(Class<? extends Activity> type) {
		Intent intent;
		do {
			// Consumes intents from the application's queue, so any it skips are gone for later
			// calls.
			intent = shadowOf(app).getNextStartedActivity();
			assertNotNull(type.getSimpleName() + " not started", intent);
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	private static void idle() {
		// Runs every task queued on the main looper that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 250 times with 20 ms sleeps, about 5 s, idling the looper before each check so
	 * posted callbacks run and background threads get time to finish. Any exception, including one
	 * from the condition, becomes an AssertionError.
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
			// One last check after the loop, so that a failure carries the message timed out.
			assertTrue("timed out", condition.call());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
