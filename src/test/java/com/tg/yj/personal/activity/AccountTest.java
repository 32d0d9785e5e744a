package com.tg.yj.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.stub.platform.PlatformStub;
import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.activity.personal.ProtocolActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.fragment.PersonalFragment;
import com.tg.yj.personal.fragment.SquareFragment;
import com.tg.yj.personal.utils.Constants;
import com.tg.yj.personal.utils.IPCListUtils;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start and the account: launch, log in, auto-login, the address panel,
 * register, forgotten and changed password, log out, and the kicked-off notice, each run from the
 * screens with the web API and platform stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Application app;
	private PreferencesHelper prefs;
	private String web;
	private ServiceController<MsgService> service;

	/** A new process: the app's static singletons start empty. */
	static void freshProcess() throws Exception {
		// Reflection sets each named static field to null, so the next getInstance and
		// getCurrentUser calls see nothing left over from an earlier test.
		for (String[] f : new String[][] {{"com.tg.yj.personal.utils.PreferencesHelper", "instance"},
				{"com.tg.yj.personal.app.TgApplication", "currentUser"}}) {
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The tests assert on these static flags, so they must start from their launch values too.
		MainActivity.isLoginSuccess = false;
		MainActivity.tabPersonal = null;
	}

	@Before
	public void setUp() throws Exception {
		// Runs before getInstance so that prefs is the instance created after the reset, not one
		// from an earlier test.
		freshProcess();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferencesHelper.getInstance(app);
		web = StubServers.useWeb(app);
		StubServers.resetWeb();
		// the platform stand-in answers at the same address (the address panel's first field)
		prefs.put("login_ip_addr", web);
		// Made bindable before any screen is built, because the main screen binds to it.
		service = bindMsgService(app);
	}

	@After
	public void tearDown() {
		// Each test binds a new service, so the previous one is destroyed rather than left
		// running.
		service.destroy();
	}

	/** What the system does for bindService(MsgService): the service runs and hands its binder. */
	static ServiceController<MsgService> bindMsgService(Application app) {
		// The binder from onBind is registered for the MsgService component, so any bindService
		// call for that component receives it.
		ServiceController<MsgService> c = Robolectric.buildService(MsgService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class),
				c.get().onBind(null));
		return c;
	}

	/**
	 * Checks the condition before each wait, so a condition that already holds returns at once.
	 * The deadline is 15000 ms. Each pass runs the main looper's posted work and then sleeps 10 ms
	 * so the app's other threads can progress; an interrupt ends the wait with an
	 * IllegalStateException.
	 */
	static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out: " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the app until it starts a screen of this class; returns the intent. */
	static Intent started(Application app, Class<? extends Activity> screen) {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] got = new Intent[1];
		await(screen.getSimpleName() + " started", () -> {
			Intent i;
			// getNextStartedActivity removes each intent it returns, so intents for other screens
			// are consumed here and a later call cannot see them.
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					got[0] = i;
					return true;
				}
			}
			return false;
		});
		return got[0];
	}

	private Intent started(Class<? extends Activity> screen) {
		return started(app, screen);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// performClick returns true only when a click listener is set, so this also catches a view
		// with no handler.
		assertTrue(a.findViewById(id).performClick());
	}

	private LoginActivity loginScreen(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Returns the intent for the main screen without building it; callers build it themselves when
	 * they need its views.
	 */
	private Intent logIn(String account, String password, boolean remember) {
		LoginActivity login = loginScreen(new Intent(app, LoginActivity.class));
		type(login, R.id.et_account, account);
		type(login, R.id.et_pass_word, password);
		((CheckBox) login.findViewById(R.id.cb_remember_psw)).setChecked(remember);
		click(login, R.id.tv_login);
		return started(MainActivity.class);
	}

	@Test
	public void launchWithNothingSavedGoesToTheLoginScreen() {
		// The launcher entry is GuideActivity; with no saved account it moves on to the login
		// screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(GuideActivity.class, launch).setup();
		started(LoginActivity.class);
		assertFalse(MainActivity.isLoginSuccess);
	}

	@Test
	public void logInReachesTheMainScreenWithTheAccountsDevices() {
		// The seed's account 1, with remember set, so both the account and the password land in
		// the preferences.
		Intent main = logIn("13800000000", "123456", true);
		assertTrue(MainActivity.isLoginSuccess);
		assertEquals(1, TgApplication.getCurrentUser().getId());
		assertEquals("13800000000", TgApplication.getCurrentUser().getAccount());
		assertEquals("13800000000", prefs.getString("lately_account"));
		assertEquals("123456", prefs.getString("lately_password"));
		assertTrue(prefs.getBoolean("lately_rember_pwd", false));

		MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof SquareFragment);
		await("device list from the platform", () -> IPCListUtils.getCameraList() != null
				&& !IPCListUtils.getCameraList().isEmpty());
	}

	@Test
	public void logInWithoutRememberKeepsNoPassword() {
		logIn("13800000000", "123456", false);
		assertEquals("13800000000", prefs.getString("lately_account"));
		// When remember is off, the stored password reads as an empty string, not a missing one.
		assertEquals("", prefs.getString("lately_password"));
		assertFalse(prefs.getBoolean("lately_rember_pwd", true));
	}

	@Test
	public void aWrongPasswordShowsTheServersTipAndStays() {
		LoginActivity login = loginScreen(new Intent(app, LoginActivity.class));
		type(login, R.id.et_account, "13800000000");
		type(login, R.id.et_pass_word, "000000");
		click(login, R.id.tv_login);
		// The text comes from the server's reply, so it is awaited; the screen must neither finish
		// nor set isLoginSuccess.
		await("tip", () -> "account or password error".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MainActivity.isLoginSuccess);
		assertFalse(login.isFinishing());
	}

	@Test
	public void aShortPasswordShowsItsOwnTip() {
		LoginActivity login = loginScreen(new Intent(app, LoginActivity.class));
		type(login, R.id.et_account, "13800000000");
		type(login, R.id.et_pass_word, "123");
		click(login, R.id.tv_login);
		// No await: the tip is already shown once the click returns, so this length check happens
		// before any request.
		assertEquals(app.getString(R.string.erro_account_or_psw_2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedAccountLogsInAtLaunch() {
		// With a saved account and password, GuideActivity logs in by itself and goes straight to
		// the main screen.
		prefs.put("lately_account", "13800000000");
		prefs.put("lately_password", "123456");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(GuideActivity.class, launch).setup();
		started(MainActivity.class);
		assertTrue(MainActivity.isLoginSuccess);
	}

	@Test
	public void addressPanelPointsTheAppAtAnotherServerAndResetRestoresTheDefaults() {
		// With no saved web address, the field falls back to Constants.WSIP.
		prefs.remove("login_web_ip_addr");
		LoginActivity login = loginScreen(new Intent(app, LoginActivity.class));
		View panel = login.findViewById(R.id.ll_address_input);
		assertEquals(Constants.WSIP, ((EditText) login.findViewById(R.id.et_web_address)).getText().toString());
		// Three logo clicks leave the panel hidden; the fourth shows it.
		for (int i = 0; i < 3; i++) {
			click(login, R.id.iv_app_logo);
		}
		assertEquals(View.GONE, panel.getVisibility());
		click(login, R.id.iv_app_logo);
		assertEquals(View.VISIBLE, panel.getVisibility());

		type(login, R.id.et_web_address, web);
		// Confirming saves login_web_ip_addr and hides the panel; the login that follows only
		// succeeds if requests go to the typed address.
		click(login, R.id.tv_sure_web_address);
		assertEquals(web, prefs.getString("login_web_ip_addr"));
		assertEquals(View.GONE, panel.getVisibility());
		// the next call goes to the server typed in: the login answers from there
		type(login, R.id.et_account, "13800000000");
		type(login, R.id.et_pass_word, "123456");
		click(login, R.id.tv_login);
		started(MainActivity.class);

		LoginActivity again = loginScreen(new Intent(app, LoginActivity.class));
		// A new login screen needs its own four clicks before the panel appears.
		for (int i = 0; i < 4; i++) {
			click(again, R.id.iv_app_logo);
		}
		type(again, R.id.et_address, "10.0.0.9:13000");
		click(again, R.id.tv_sure_address);
		assertEquals("10.0.0.9:13000", prefs.getString("login_ip_addr"));
		// Reset removes both saved addresses, and both fields show the Constants defaults again.
		click(again, R.id.tv_reset);
		assertFalse(prefs.contains("login_ip_addr"));
		assertFalse(prefs.contains("login_web_ip_addr"));
		assertEquals(Constants.WSIP, ((EditText) again.findViewById(R.id.et_web_address)).getText().toString());
		assertEquals(Constants.IPADDR + ":" + Constants.IP_PORT,
				((EditText) again.findViewById(R.id.et_address)).getText().toString());
	}

	/**
	 * Register screen of the given type: the phone, the code it sends (read from the stand-in),
	 * for type 0 the protocol agreed to; returns the password screen it opens.
	 */
	private SetPassWordActivity codeStep(int type, String phone) {
		// The tests use type 0 for registering, 1 for a forgotten password and 2 for changing it;
		// the account extra fills in the phone.
		Intent intent = new Intent(app, RegisterActivity.class);
		intent.putExtra("EXART_ACTIVITY_TYPE", type);
		intent.putExtra(LoginActivity.EXART_ACCOUNT, phone);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(register, R.id.et_account, phone);
		// the stand-in prints the SMS it would send
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true));
		try {
			click(register, R.id.tv_get_auth);
			TextView tip = register.findViewById(R.id.tv_auth_tip);
			String sent = register.getString(R.string.send_successful);
			await("code sent", () -> sent.contentEquals(tip.getText()));
		} finally {
			System.setOut(out);
		}
		// Picks the digits out of the printed line for this phone; a missing line fails with
		// everything captured as the message.
		Matcher m = Pattern.compile("SMS to " + phone + ": your code is (\\d+)").matcher(sms.toString());
		assertTrue(sms.toString(), m.find());
		String code = m.group(1);
		type(register, R.id.et_auth, code);
		if (type == 0) {
			click(register, R.id.tv_protocol);
			// The protocol screen is started for a result, so it is built by hand and its result
			// code and intent are handed back to the register screen, which then ticks the box.
			ShadowActivity.IntentForResult forResult = shadowOf(register).getNextStartedActivityForResult();
			ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, forResult.intent)
					.setup().get();
			click(protocol, R.id.tv_agree);
			shadowOf(register).receiveResult(forResult.intent, shadowOf(protocol).getResultCode(),
					shadowOf(protocol).getResultIntent());
			assertTrue(((CheckBox) register.findViewById(R.id.cb_agree_protocol)).isChecked());
		}
		click(register, R.id.tv_next);
		Intent next = started(SetPassWordActivity.class);
		return Robolectric.buildActivity(SetPassWordActivity.class, next).setup().get();
	}

	private void setPassword(SetPassWordActivity screen, String password) {
		type(screen, R.id.et_pass_word, password);
		type(screen, R.id.et_again_pass_word, password);
		click(screen, R.id.tv_login);
	}

	/** The dialog in front that holds this view. */
	static View inDialog(int id) {
		// Every shown dialog is checked and the last one in the list that holds the id wins; the
		// wait covers dialogs that open after a reply.
		View[] got = new View[1];
		await("dialog with its buttons", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(id) != null) {
					got[0] = d.findViewById(id);
				}
			}
			return got[0] != null;
		});
		return got[0];
	}

	/** Answers the "remember password?" dialog. */
	private void remember(boolean yes) {
		// Button 1 answers yes and button 2 answers no.
		assertTrue(inDialog(yes ? R.id.tv_dialog_buttom1 : R.id.tv_dialog_buttom2).performClick());
	}

	@Test
	public void registerSendsTheCodeThenRegistersAndLogsIn() {
		// Registers a second phone, answers yes to remembering, and expects that account logged in
		// with its password saved.
		SetPassWordActivity screen = codeStep(0, "13800000001");
		setPassword(screen, "123456");
		TextView result = screen.findViewById(R.id.tv_success);
		await("registered", () -> screen.getString(R.string.regist_success).contentEquals(result.getText()));
		remember(true);
		started(MainActivity.class);
		assertEquals("13800000001", TgApplication.getCurrentUser().getAccount());
		assertEquals("123456", prefs.getString("lately_password"));
	}

	@Test
	public void forgottenPasswordIsSetAgainAndLogsIn() {
		// Sets a new password for the seed account and answers no, so no password is kept but the
		// login still happens.
		SetPassWordActivity screen = codeStep(1, "13800000000");
		setPassword(screen, "654321");
		TextView result = screen.findViewById(R.id.tv_success);
		await("found", () -> screen.getString(R.string.find_psw_success).contentEquals(result.getText()));
		remember(false);
		started(MainActivity.class);
		assertEquals("", prefs.getString("lately_password"));
		assertTrue(MainActivity.isLoginSuccess);
	}

	@Test
	public void changedPasswordLogsOutAndInAgainOnTheMeTab() {
		logIn("13800000000", "123456", true);
		SetPassWordActivity screen = codeStep(2, "13800000000");
		// Changing needs the old password as well as the new one typed twice.
		type(screen, R.id.et_old_pass_word, "123456");
		setPassword(screen, "111111");
		Intent main = started(MainActivity.class);
		// After the change, the main screen opens on the Me tab through the extra, and the
		// remembered password is updated.
		assertEquals(PersonalFragment.class.getSimpleName(), main.getStringExtra(MainActivity.EXTRA_FIST_FRAGMENT));
		assertEquals("111111", prefs.getString("lately_password"));
	}

	@Test
	public void aPasswordNotRememberedIsChangedToo() {
		logIn("13800000000", "123456", false);
		SetPassWordActivity screen = codeStep(2, "13800000000");
		type(screen, R.id.et_old_pass_word, "123456");
		setPassword(screen, "111111");
		started(MainActivity.class);
		// When remember was off, the password stays empty after the change.
		assertEquals("", prefs.getString("lately_password"));
	}

	@Test
	public void logOutGoesBackToTheLoginScreenWithoutThePassword() {
		Intent mainIntent = logIn("13800000000", "123456", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		click(main, R.id.tab_personal);
		// Idling lets the tab switch attach the personal fragment, whose title-bar button is
		// clicked next.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.tv_head_title_right);
		// Confirms the log-out dialog.
		assertTrue(inDialog(R.id.tv_dialog_buttom1).performClick());
		Intent login = started(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("", prefs.getString("lately_password"));
		LoginActivity screen = loginScreen(login);
		assertEquals("", ((EditText) screen.findViewById(R.id.et_pass_word)).getText().toString());
		// The login screen keeps the account but not the password.
		assertEquals("13800000000", ((EditText) screen.findViewById(R.id.et_account)).getText().toString());
	}

	@Test
	public void loginElsewhereBringsBackTheLoginScreenWithItsNotice() {
		logIn("13800000000", "123456", true);
		String[] hostPort = web.split(":");
		// the same account logs in from another phone
		PlatformStub.Login(hostPort[0], (short) Integer.parseInt(hostPort[1]), "13800000000", "123456",
				4242L, 0, null);
		Intent login = started(LoginActivity.class);
		assertTrue(login.getBooleanExtra(Constants.MSG_LOGIN_IN_OTHER_PLACE, false));
		assertFalse(MainActivity.isLoginSuccess);
		loginScreen(login);
		// Building the login screen with that extra shows the notice dialog at once.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(app.getString(R.string.account_anomaly),
				((TextView) notice.findViewById(R.id.dialog_tv_picture_title)).getText().toString());
		// a notice: OK alone
		assertTrue(notice.findViewById(R.id.dialog_btn_delete_confirm).isShown());
		assertFalse(notice.findViewById(R.id.dialog_btn_delete_cancel).isShown());
	}
}
