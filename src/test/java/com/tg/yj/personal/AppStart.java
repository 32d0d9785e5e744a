package com.tg.yj.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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
 * What a phone does for the app, it plays:
 *   launch modes   CLEAR_TOP / CLEAR_TASK and the manifest's launch mode: a kept screen gets onNewIntent
 *   life cycle     a screen closes from the state it is in, a stopped one comes back through onRestart
 *   home screen    registered, so Back on MainActivity starts it (printed as an intent to another app)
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
		// the phone's home screen, which Back on MainActivity starts
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.android.launcher";
		home.activityInfo.name = "com.android.launcher.Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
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
			list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
			return true;
		case "back":
			// as on a phone, a screen that takes the key down (MainActivity goes home) is not also backed out
			boolean down = front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			if (!front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) && !down) {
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

	private Activity front() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Starts a screen the way the system would: the one in front pauses and stops. With CLEAR_TASK
	 * every screen closes; with CLEAR_TOP (or singleTask) the screens above the target's instance
	 * close, and where the manifest's launch mode (or FLAG_ACTIVITY_SINGLE_TOP) keeps the instance,
	 * as singleTop also does for the screen in front, it gets the intent in onNewIntent instead.
	 */
	private void open(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		int mode;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (Exception e) {
			System.out.println("-- not a screen of the app: " + intent);
			return;
		}
		int flags = intent.getFlags();
		boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
		boolean keep = mode != ActivityInfo.LAUNCH_MULTIPLE || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		int top = stack.size() - 1;
		int at = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? -1 : top;
		while (clearTop && at >= 0 && stack.get(at).get().getClass() != cls) {
			at--;
		}
		boolean found = at >= 0 && stack.get(at).get().getClass() == cls && (clearTop || keep);
		// the screens that close: all of the task, or those above the instance found (it too unless kept)
		int closeFrom = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? 0 : found ? at + (keep ? 1 : 0) : top + 1;
		if (top >= 0) {
			stack.get(top).pause();
		}
		while (stack.size() > closeFrom) {
			requestCodes.remove(stack.size() - 1);
			stack.remove(stack.size() - 1).close();
		}
		if (found && keep) {
			ActivityController<? extends Activity> c = stack.get(at).newIntent(intent);
			(at < top ? c.restart() : c).resume();
			return;
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		if (top >= 0 && closeFrom > top) {
			stack.get(top).stop();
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
				if (next.intent.getComponent() != null
						&& next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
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
					c.close();
					if (top && !stack.isEmpty()) {
						if (requestCode >= 0) {
							ShadowActivity sa = shadowOf(a);
							shadowOf(front()).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
						}
						stack.get(stack.size() - 1).restart().resume();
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
