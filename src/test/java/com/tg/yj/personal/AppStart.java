package com.tg.yj.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tg.yj.personal.utils.PreferencesHelper;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The start of the app (README): runs it under Robolectric from TgApplication and the manifest's
 * launcher, with the stand-ins, and prints each screen that comes to the front with its texts.
 * Then it reads commands from stdin until "quit" or the end of input:
 *   type ID TEXT   puts TEXT in the field with id ID (e.g. "type et_account 13800000000")
 *   click ID       clicks the view with id ID, in the dialog on top first, else in the screen
 *   item N         clicks row N of the screen's first list
 *   back           presses Back
 *   show           prints the screen again
 * Options: --account A --password P save an account and password first (as a remembered login).
 * Run by stubs/start.sh after the build.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		System.setProperty("appstart.args", String.join("\n", args));
		boolean ok = new JUnitCore().run(Request.method(AppStart.class, "run")).wasSuccessful();
		System.exit(ok ? 0 : 1);
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private Application app;
	private Toast lastToast;
	private Dialog lastDialog;

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("appstart.args", "").split("\n");
		app = RuntimeEnvironment.getApplication();
		// the stand-ins: the web API on this machine, the platform (its native library runs in
		// this process and reaches the same server); the app is pointed at them by its own
		// settings, as the login screen's address panel does
		String web = StubServers.useWeb(app);
		PreferencesHelper.getInstance(app).put("login_ip_addr", web);
		System.out.println("== web API and platform stand-ins at " + web);
		// the length the media player reads from a sound file, here the call screens' rings (without
		// one, Robolectric's player refuses their setDataSource)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// what the system does for the app's service: MsgService runs and hands its binder
		MsgService service = Robolectric.buildService(MsgService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class),
				service.onBind(null));
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--account")) {
				PreferencesHelper.getInstance(app).put("lately_account", args[i + 1]);
			} else if (args[i].equals("--password")) {
				PreferencesHelper.getInstance(app).put("lately_password", args[i + 1]);
			}
		}
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) {
				System.out.println("== screen: " + a.getClass().getSimpleName());
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch, -1);
		settle();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			String[] w = line.trim().split("\\s+", 3);
			try {
				if (!command(w)) {
					System.out.println("?? type ID TEXT | click ID | item N | back | show | quit");
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("!! " + e);
			}
			settle();
			show();
		}
	}

	private boolean command(String[] w) {
		Activity front = front();
		switch (w[0]) {
		case "type":
			((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
			return true;
		case "click":
			find(w[1]).performClick();
			return true;
		case "item":
			AbsListView list = firstList(front.getWindow().getDecorView());
			int n = Integer.parseInt(w[1]);
			if (list.getOnItemClickListener() == null) {
				// a row that takes its own clicks (a grid of entries), as a tap on it
				firstClickable(list.getChildAt(n - list.getFirstVisiblePosition())).performClick();
				return true;
			}
			list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
			return true;
		case "back":
			if (!front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
					|| !front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
				front.onBackPressed();
			}
			return true;
		case "show":
			return true;
		default:
			return false;
		}
	}

	private View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		if (v == null) {
			v = front().findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + name);
		}
		return v;
	}

	private static AbsListView firstList(View v) {
		if (v instanceof AbsListView && v.isShown()) {
			return (AbsListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AbsListView l = firstList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private static View firstClickable(View v) {
		if (v.isClickable() || !(v instanceof ViewGroup)) {
			return v;
		}
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View c = firstClickable(((ViewGroup) v).getChildAt(i));
			if (c.isClickable()) {
				return c;
			}
		}
		return v;
	}

	private Activity front() {
		return stack.get(stack.size() - 1).get();
	}

	/** Starts a screen the way the system would: the one in front pauses and stops. */
	private void open(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			System.out.println("-- not a screen of the app: " + intent);
			return;
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) {
				stack.remove(stack.size() - 1).stop().destroy();
			}
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).stop();
		}
		stack.add(c);
		requestCodes.add(requestCode);
		c.setup();
	}

	private final List<Integer> requestCodes = new ArrayList<>();

	/**
	 * Runs the main looper until the app is quiet for a while: starts the screens asked for,
	 * closes the finished ones (handing a result back) and prints new tips and dialogs.
	 */
	private void settle() throws InterruptedException {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 2500 && !stack.isEmpty()) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			ShadowActivity.IntentForResult next = shadowOf(front()).getNextStartedActivityForResult();
			if (next != null) {
				if (next.intent.getComponent() != null) {
					open(next.intent, next.requestCode);
				} else {
					System.out.println("-- intent to another app: " + next.intent);
				}
				busy = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing()) {
					boolean top = i == stack.size() - 1;
					ActivityController<? extends Activity> c = stack.remove(i);
					int requestCode = requestCodes.remove(i);
					c.pause().stop().destroy();
					if (top && !stack.isEmpty()) {
						if (requestCode >= 0) {
							ShadowActivity sa = shadowOf(a);
							shadowOf(front()).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
						}
						stack.get(stack.size() - 1).start().resume();
					}
					busy = true;
				}
			}
			if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
				lastToast = ShadowToast.getLatestToast();
				System.out.println("-- tip: " + ShadowToast.getTextOfLatestToast());
			}
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != lastDialog && d.isShowing()) {
				lastDialog = d;
				System.out.println("-- dialog: " + texts(d.getWindow().getDecorView()));
			}
			if (busy) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
		if (stack.isEmpty()) {
			System.out.println("== no screen left");
		}
	}

	private void show() {
		if (!stack.isEmpty()) {
			Activity a = front();
			System.out.println("   " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
		}
	}

	/** The texts a user sees, each with its view's id where it has one. */
	private String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private String name(View v) {
		try {
			return v.getId() > 0 ? app.getResources().getResourceEntryName(v.getId()) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		String name = name(v);
		if (v instanceof CompoundButton) {
			sb.append(" [").append(name).append(((CompoundButton) v).isChecked() ? "=on" : "=off").append(']');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(name == null ? "" : name + "=").append(((TextView) v).getText()).append(']');
		} else if (name != null && (v instanceof EditText || (v.isClickable() && !(v instanceof ViewGroup)))) {
			sb.append(" [").append(name).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
