package com.tg.yj.personal.activity;

import static com.tg.yj.personal.activity.AccountTest.await;
import static com.tg.yj.personal.activity.AccountTest.click;
import static com.tg.yj.personal.activity.AccountTest.inDialog;
import static com.tg.yj.personal.activity.AccountTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.fragment.AlbumFragment;
import com.tg.yj.personal.fragment.DeviceFragment;
import com.tg.yj.personal.fragment.PersonalFragment;
import com.tg.yj.personal.fragment.SquareFragment;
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

/**
 * The main screen: the four tabs, the centre pop-up's add device and share, and
 * Back going to the home screen, for the seeded account logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;
	private ServiceController<MsgService> service;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Cleared first so state left by an earlier test cannot leak into the login.
		AccountTest.freshProcess();
		app = RuntimeEnvironment.getApplication();
		String web = StubServers.useWeb(app);
		StubServers.resetWeb();
		PreferencesHelper prefs = PreferencesHelper.getInstance(app);
		// These preferences are the saved last login; they let the app sign in again without the
		// login screen.
		prefs.put("login_ip_addr", web);
		prefs.put("lately_account", "13800000000");
		prefs.put("lately_password", "123456");
		// Bound before any screen starts, so the screens find the service when they bind.
		service = AccountTest.bindMsgService(app);
		Robolectric.buildActivity(GuideActivity.class).setup();
		// started takes the MainActivity intent the guide screen just launched, so the main screen
		// opens with the extras the guide gave it.
		main = Robolectric.buildActivity(MainActivity.class, started(app, MainActivity.class)).setup().get();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** The one tab fragment shown. */
	private Fragment shown() {
		// Idling first lets pending fragment transactions from a tab click commit before the
		// fragments are read.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment visible = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden() && (f instanceof SquareFragment || f instanceof DeviceFragment
					|| f instanceof AlbumFragment || f instanceof PersonalFragment)) {
				// Fails as soon as a second tab fragment is visible; with none visible the method
				// returns null and the instanceof checks fail.
				assertEquals(null, visible);
				visible = f;
			}
		}
		return visible;
	}

	private PopupWindow centrePopUp() {
		click(main, R.id.btn_center);
		// btn_center must leave a showing pop-up as the latest one the application saw.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	@Test
	public void theFourTabsSwitch() {
		assertTrue(shown() instanceof SquareFragment);
		click(main, R.id.tab_device);
		assertTrue(shown() instanceof DeviceFragment);
		click(main, R.id.tab_album);
		assertTrue(shown() instanceof AlbumFragment);
		click(main, R.id.tab_personal);
		assertTrue(shown() instanceof PersonalFragment);
		click(main, R.id.tab_square);
		assertTrue(shown() instanceof SquareFragment);
	}

	@Test
	public void centrePopUpAddsADeviceOrSharesOne() {
		PopupWindow pop = centrePopUp();
		// performClick returns true only when a click listener ran; the pop-up must close before
		// AddDeviceActivity starts.
		assertTrue(pop.getContentView().findViewById(R.id.live_broadcast).performClick());
		assertFalse(pop.isShowing());
		started(app, AddDeviceActivity.class);

		pop = centrePopUp();
		assertTrue(pop.getContentView().findViewById(R.id.share).performClick());
		// Share switches to the Device tab rather than starting a screen.
		assertTrue(shown() instanceof DeviceFragment);
		// the share tip comes once the device list is in
		assertTrue(inDialog(R.id.tv_know).isShown());
	}

	@Test
	public void backGoesToTheHomeScreen() {
		// Robolectric's package manager knows no launcher, so a made-up home activity is
		// registered for the MAIN/HOME intent to make it resolve to a component.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "com.example.launcher.Home";
		Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(homeIntent, home);
		// Back is consumed and starts the home intent while the activity keeps running instead of
		// finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
		assertEquals("com.example.launcher.Home", next.getComponent().getClassName());
		assertFalse(main.isFinishing());
	}
}
