package com.tg.yj.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tg.stub.platform.PlatformStub;
import com.tg.yj.personal.utils.Constants;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.callback.MsgCallBack;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;
import java.util.stream.Stream;

import cn.jpush.android.api.JPushInterface;
import standin.ntp.NtpStandIn;

/**
 * The start of the app (README): runs it under Robolectric from TgApplication and the manifest's
 * launcher, with the stand-ins, and prints each screen that comes to the front with its texts.
 * Then it reads commands from stdin until "quit" or the end of input:
 *   type ID TEXT   puts TEXT in the field with id ID (e.g. "type et_account 13800000000")
 *   click ID       taps the first shown view with id ID, as "click ID 0"
 *   click ID N     taps the N-th (from 0) shown view with id ID in the window on top that holds
 *                  one (a pop-up, a dialog, the screen), e.g. a row's button
 *   press ID [N]   a long press on that view
 *   swipe ID DX DY [N]  a finger put on that view and dragged by DX DY pixels
 *                  (each a finger on the view's middle, through its window, the screen first
 *                  scrolled to show it: a disabled or not clickable view leaves it to what lies under)
 *   turn           turns the phone between portrait and landscape
 *   pick FILE      picks the picture FILE in the gallery that the app opened
 *   item N         clicks row N of the first list of the pop-up or dialog on top, else of the screen
 *   back           presses Back, which goes to the window on top (a dialog or pop-up closes)
 *   show           prints the screen, and the dialog or pop-up on top of it, again
 * and plays what arrives from outside, through the stand-ins and the host as the tests do:
 *   push TEXT      a JPush system message with TEXT reaches the app's receiver, unless push is stopped
 *   push alarm ID  a JPush alarm of camera ID (its channel 1), the same way
 *   kick           the user's account logs in to the platform on another phone
 *   call ACCOUNT   the phone of another seeded account (each logged in from the start) calls the user
 *   answer         the phone that the user calls answers
 *   refuse         it refuses the call
 *   busy           it answers busy (in another call)
 *   hangup         the other phone ends the call
 *   qr TEXT        the host's cameras show a QR code of TEXT ("qr" alone: the moving picture again)
 * In an accepted call the other phone sends its picture and sound once the app asks for them, and
 * asks for the app's. The host has the phone's back and front cameras, which show a moving
 * picture, and the NTP server that stubs/hosts points pool.ntp.org at.
 * Options: --account A --password P save an account and password first (as a remembered login).
 * The host's part, as on a phone:
 *   launch modes: CLEAR_TOP / CLEAR_TASK and the manifest's launch mode: a kept screen gets onNewIntent
 *   life cycle: a screen closes from the state it is in, a stopped one comes back through onRestart
 *   home screen: registered, so Back on MainActivity starts it (printed as an intent to another app)
 *   video surfaces: each shown SurfaceView of the screen in front gets its surface, which goes when
 *     the view or its screen goes (SquareKit.surface)
 *   media lengths: the media player gives a cloud file (or shared clip) the length the web
 *     stand-in holds (its start to its end), a recording the platform stand-in's pictures in it at
 *     its frame rate, a ring its WAV file's; other sources are live streams (no length, no end)
 *   the video decoder: MediaMetadataRetriever gives a recording its first picture and a cloud file
 *     a picture as the platform stand-in makes for streams, with that length
 *   time: the app's clock is the real time, also while a task of the app runs (so a sleep on its
 *     main thread passes for it), and the app runs on between commands, so what it posts for later
 *     runs when due, a frame is drawn when one is due, and a CountDownTimer counts down
 *   the screen: the screen in front, and a dialog or pop-up on top of it, is drawn when it is
 *     invalidated, at the app's clock (so a pager's scroll goes on and a view's animation plays to
 *     its end); a dialog or pop-up is on top only over the screen
 *     that showed it, and is printed with its texts each time it comes, once it is laid out, and
 *     with the screen after each command; a screen that comes or goes between commands is printed too
 *   the media player's calls are whole to a thread that polls it, as a phone's (native) player's
 *   orientation: the screen in front turns with the phone, or to the orientation it asks for, with
 *     the configuration change its manifest entry implies (onConfigurationChanged, else recreated)
 *   Wi-Fi: the phone is on the stand-in LAN's network, camlan; its scan list has camlan,
 *     camlan-guest and neighbour
 *   traffic: the app's received bytes (TrafficStats) are those the platform stand-in's streams
 *     hand it (HostTraffic), so a playing camera's speed reads what arrives
 *   other apps: a browser (http, https) and an app store (market), which open addresses (printed
 *     as intents to another app); the camera app saves the back camera's picture to EXTRA_OUTPUT;
 *     the cropper saves the picture cropped to outputX x outputY; the gallery waits for "pick"
 *   a screen that closes prints what it shows then, where that changed since it was printed (a
 *     tip shown for a moment)
 * Run by stubs/start.sh after the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.HostCamera.class, AppStart.HostPlayer.class, AppStart.HostTraffic.class})
public class AppStart {

	public static void main(String[] args) {
		System.setProperty("appstart.args", String.join("\n", args));
		JUnitCore core = new JUnitCore();
		core.addListener(new TextListener(System.out)); // a failure ends the start with its trace
		boolean ok = core.run(Request.method(AppStart.class, "run")).wasSuccessful();
		System.exit(ok ? 0 : 1);
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private Application app;
	private Toast lastToast;
	/** The dialogs and pop-ups on top that were printed as they came, while they stay. */
	private final Set<View> onTop = new HashSet<>();
	private String web;

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("appstart.args", "").split("\n");
		app = RuntimeEnvironment.getApplication();
		// the stand-ins: the web API on this machine, the platform (its native library runs in
		// this process and reaches the same server); the app is pointed at them by its own
		// settings, as the login screen's address panel does
		web = StubServers.useWeb(app);
		PreferencesHelper.getInstance(app).put("login_ip_addr", web);
		System.out.println("== web API and platform stand-ins at " + web);
		// the length the media player reads from a source (without one, Robolectric's player refuses
		// its setDataSource): a ring's from its file, the stand-ins' videos' in media(), and a
		// source the stand-ins hold none of is live, as the Square's streams: no length, no end
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			String name = fd + "@" + offset;
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), new ShadowMediaPlayer.MediaInfo(wavMs(fd, offset), 0));
			return name;
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(-1, 0);
			live.events.clear();
			live.scheduleEventAtOffset(Integer.MAX_VALUE, (player, shadow) -> { });
			return live;
		});
		// the screen draws a frame when one is due on the app's clock (Robolectric's own moves the
		// clock on for each frame asked for, so a view redrawn all the time races the clock)
		ShadowChoreographer.setPaused(true);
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
		// the phone's browser and app store, which open web and market addresses
		browser("com.android.browser", "http", "https");
		browser("com.android.vending", "market");
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--account")) {
				PreferencesHelper.getInstance(app).put("lately_account", args[i + 1]);
			} else if (args[i].equals("--password")) {
				PreferencesHelper.getInstance(app).put("lately_password", args[i + 1]);
			}
		}
		// from outside: the NTP server, the phone's cameras, the other accounts' phones
		new NtpStandIn(123, 0);
		hostClock();
		hostCameras();
		hostWifi();
		otherPhones();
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
		// the phone runs the app while the user thinks: the commands are read on a thread of their own
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String l; (l = in.readLine()) != null; ) {
					lines.add(l);
				}
			} catch (IOException e) {
				System.out.println("!! " + e);
			}
			lines.add("quit");
		}, "commands");
		reader.setDaemon(true);
		reader.start();
		String line;
		while (!(line = next(lines)).trim().equals("quit")) {
			String[] w = line.trim().split("\\s+", 3);
			tick();
			try {
				if (!command(w)) {
					System.out.println("?? type ID TEXT | click ID [N] | press ID [N] | swipe ID DX DY [N] | turn | pick FILE"
							+ " | item N | back | show | push [alarm ID|TEXT] | kick | call ACCOUNT | answer | refuse | busy | hangup"
							+ " | qr [TEXT] | quit");
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("!! " + e);
			}
			settle();
			show();
		}
	}

	/** The next command; until it comes the app runs on, and a screen that comes by itself is printed. */
	private String next(BlockingQueue<String> lines) throws InterruptedException {
		String line;
		while ((line = lines.poll(20, TimeUnit.MILLISECONDS)) == null) {
			if (!stack.isEmpty() && frame()) {
				settle();
				show();
			}
		}
		return line;
	}

	private boolean command(String[] w) throws InterruptedException {
		Activity front = front();
		switch (w[0]) {
		case "type":
			((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
			return true;
		case "click":
			finger(nth(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0), 0, 0, 0);
			return true;
		case "press":
			finger(nth(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0), 0, 0, 700);
			return true;
		case "swipe":
			String[] s = rest(w).split(" ");
			finger(nth(s[0], s.length > 3 ? Integer.parseInt(s[3]) : 0), Integer.parseInt(s[1]),
					Integer.parseInt(s[2]), 300);
			return true;
		case "turn":
			land = !land;
			return true;
		case "pick":
			if (gallery == null) {
				throw new IllegalStateException("no gallery open");
			}
			shadowOf(front()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(rest(w)))));
			gallery = null;
			return true;
		case "item":
			AbsListView list = null;
			for (View window : windows()) {
				list = list == null ? firstList(window) : list;
			}
			int n = Integer.parseInt(w[1]);
			if (list.getOnItemClickListener() == null) {
				// a row that takes its own clicks (a grid of entries), as a tap on it
				firstClickable(list.getChildAt(n - list.getFirstVisiblePosition())).performClick();
				return true;
			}
			list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
			return true;
		case "back":
			// as on a phone the key goes to the window on top; a screen that takes the key down
			// (MainActivity goes home) is not also backed out
			View top = windows().get(0);
			boolean down = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			if (!top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) && !down
					&& top == front.getWindow().getDecorView()) {
				front.onBackPressed();
			}
			return true;
		case "show":
			return true;
		case "push":
			boolean alarm = w.length == 3 && w[1].equals("alarm");
			JPushInterface.deliver(app, push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ++pushes,
					alarm ? "Alarm of camera " + w[2] : rest(w),
					alarm ? "{\"type\":\"alarm\",\"cid\":\"1\",\"nodeid\":\"" + w[2] + "\"}" : "{}"));
			return true;
		case "kick":
			String account = PreferencesHelper.getInstance(app).getString("lately_account");
			sdk().TGClient_Login("127.0.0.1", (short) StubServers.WEB_PORT, account,
					seedAccount(account).optString("password"), 4242L, 0, null);
			return true;
		case "call":
			phone = phones.get(rest(w));
			if (phone == null) {
				throw new IllegalArgumentException("no other phone with account " + rest(w) + " " + phones.keySet());
			}
			phone.user = PreferencesHelper.getInstance(app).getString("lately_account");
			phone.channel = 1;
			sdk().TGClient_StartMeeting(phone.handle, 1, phone.id, phone.user, 3);
			return true;
		case "answer":
		case "refuse":
		case "busy":
		case "hangup":
			if (phone == null || (w[0].equals("hangup")
					? sdk().TGClient_StopMeeting(phone.handle, phone.channel, phone.id, phone.user)
					: sdk().TGClient_SendMeetingResp(phone.handle, phone.channel, Arrays.asList("answer", "refuse", "busy").indexOf(w[0]),
							phone.id, phone.user, phone.context)) != 0) {
				throw new IllegalStateException("no call on the other phone");
			}
			return true;
		case "qr":
			qr = w.length > 1 ? rest(w) : null;
			return true;
		default:
			return false;
		}
	}

	private View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		for (View w : windows()) {
			View v = w.findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + name);
	}

	private View nth(String name, int n) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		List<View> found = new ArrayList<>();
		for (View w : windows()) {
			if (found.isEmpty()) {
				collect(w, id, found);
			}
		}
		if (n >= found.size()) {
			throw new IllegalArgumentException("no view " + name + " " + n);
		}
		return found.get(n);
	}

	private static void collect(View v, int id, List<View> found) {
		if (v.getId() == id && v.isShown()) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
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

	/** Runs the phone until the app is quiet for a while (no screen came or went). */
	private void settle() throws InterruptedException {
		media();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 2500 && !stack.isEmpty()) {
			if (frame()) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
		if (stack.isEmpty()) {
			System.out.println("== no screen left");
		}
	}

	/**
	 * One turn of the phone: runs what is due, starts the screens asked for, closes the finished
	 * ones (handing a result back) and prints new tips, dialogs and pop-ups; true where a screen
	 * came or went.
	 */
	private boolean frame() {
		tick();
		orient();
		surfaces();
		draw();
		boolean busy = false;
		ShadowActivity.IntentForResult next = shadowOf(front()).getNextStartedActivityForResult();
		if (next != null) {
			if (next.intent.getComponent() != null
					&& next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
				open(next.intent, next.requestCode);
			} else {
				System.out.println("-- intent to another app: " + next.intent);
				otherApp(next);
			}
			busy = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing()) {
				boolean top = i == stack.size() - 1;
				String last = texts(a.getWindow().getDecorView());
				if (top && !last.equals(shown)) {
					// what it came to show before it closed (a tip shown for a moment)
					System.out.println("-- " + a.getClass().getSimpleName() + " closes showing:" + last);
				}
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
		if (!stack.isEmpty()) {
			List<View> windows = windows();
			onTop.retainAll(windows);
			for (View w : windows.subList(0, windows.size() - 1)) {
				if (w.isLaidOut() && onTop.add(w)) {
					System.out.println("-- " + kind(w) + ": " + texts(w));
				}
			}
		}
		return busy;
	}

	/**
	 * The phone's clock: the app's clock is the real time, read afresh whenever the app reads it,
	 * so time spent in a task (a ring's one-second sleep on the main thread) passes for the app too.
	 */
	private static void hostClock() {
		Thread clock = new Thread(() -> {
			for (long last = System.nanoTime(), now; ; last = now) {
				LockSupport.parkNanos(1_000_000L);
				now = System.nanoTime();
				ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
			}
		}, "host-clock");
		clock.setDaemon(true);
		clock.start();
	}

	/** Runs the tasks of the main thread that are due, one at a time, each at the time it runs. */
	private void tick() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (!main.isIdle()) {
			main.runOneTask();
		}
	}

	/**
	 * The windows that a phone's screen shows, the one on top first: a dialog, a pop-up, the screen
	 * in front. A dialog shows over the screen that showed it (its context), a pop-up just over the
	 * window that it was shown at (its parent window's token).
	 */
	private List<View> windows() {
		List<View> windows = new ArrayList<>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0 && windows.isEmpty(); i--) {
			Context c = dialogs.get(i).getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (dialogs.get(i).isShowing() && c == front()) {
				windows.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		windows.add(front().getWindow().getDecorView());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			View root = popup.getContentView().getRootView();
			for (View w : windows) {
				if (root.getApplicationWindowToken() == w.getWindowToken()) {
					windows.add(windows.indexOf(w), root);
					break;
				}
			}
		}
		return windows;
	}

	/** What a window of windows() is: a pop-up (a panel on a window), a dialog or the screen in front. */
	private String kind(View window) {
		return window == front().getWindow().getDecorView() ? front().getClass().getSimpleName()
				: ((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
						? "pop-up" : "dialog";
	}

	/** Windows drawn since they came (a window is drawn when it comes, then when it is invalidated). */
	private final Set<View> drawn = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * The screen's part: draws each window that is invalidated and still attached (a dialog that
	 * is dismissed meanwhile is not), once it is laid out (a window waits for a layout that it has
	 * asked for, as a phone lays a window out before it draws it), so what goes on as it draws (a
	 * pager's scroll, a view's animation) does; a window's drawing time is the app's clock, as a
	 * phone's screen sets it before each frame, so an animation plays and ends.
	 */
	private void draw() {
		for (View w : windows()) {
			if (w.isAttachedToWindow() && !w.isLayoutRequested() && (w.isDirty() || drawn.add(w)) && w.getWidth() > 0
					&& w.getHeight() > 0) {
				ReflectionHelpers.setField(ReflectionHelpers.getField(w, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
				w.draw(new Picture().beginRecording(w.getWidth(), w.getHeight()));
			}
		}
	}

	/** Whether the phone is held in landscape (turn). */
	private boolean land;

	/**
	 * The screen in front turns with the phone, or to the orientation it asks for, with the
	 * configuration change that its manifest entry implies (onConfigurationChanged, else recreated).
	 */
	private void orient() {
		int asked = front().getRequestedOrientation();
		boolean l = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || asked != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && land;
		if (l != (front().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			RuntimeEnvironment.setQualifiers(l ? "+land" : "+port");
			Activity before = front();
			stack.get(stack.size() - 1).configurationChange(new Configuration(app.getResources().getConfiguration()));
			if (front() != before) {
				// recreated: Robolectric leaves the new instance's window off the screen
				stack.get(stack.size() - 1).visible();
			}
		}
	}

	/**
	 * A finger on the middle of v, through v's window as on a phone, the screen first scrolled to
	 * show v: down, moved by dx dy in ten steps over ms, then up.
	 */
	private void finger(View v, int dx, int dy, long ms) throws InterruptedException {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * Math.min(i, 10) / 10f,
					y + dy * Math.min(i, 10) / 10f, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
			Thread.sleep(ms / 10);
			tick();
		}
	}

	/** SurfaceViews whose surface the host has created. */
	private final Set<SurfaceView> surfaces = new HashSet<>();

	/** The window's part: the front screen's shown SurfaceViews get their surface, the others lose it. */
	private void surfaces() {
		Set<SurfaceView> shown = new HashSet<>();
		if (!stack.isEmpty()) {
			surfaceViews(front().getWindow().getDecorView(), shown);
		}
		for (SurfaceView v : new ArrayList<>(surfaces)) {
			if (!shown.contains(v)) {
				surfaces.remove(v);
				SquareKit.surface(v, false);
			}
		}
		for (SurfaceView v : shown) {
			if (surfaces.add(v)) {
				SquareKit.surface(v, true);
			}
		}
	}

	private static void surfaceViews(View v, Set<SurfaceView> found) {
		if (v instanceof SurfaceView && v.isShown()) {
			found.add((SurfaceView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				surfaceViews(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	/** A ring's length from its WAV header at offset in fd (a 16-byte fmt chunk, then the data). */
	private static int wavMs(FileDescriptor fd, long offset) {
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		try {
			new FileInputStream(fd).getChannel().read(h, offset);
		} catch (IOException e) {
			return 3000;
		}
		return h.getInt(0) == 0x46464952 && h.getInt(28) > 0 ? (int) (h.getInt(40) * 1000L / h.getInt(28)) : 3000;
	}

	/** The length the host's player and decoder know of each source the stand-ins made. */
	private final Map<String, Long> media = new HashMap<>();

	/**
	 * The host's media player and decoder for the stand-ins' videos: the web stand-in's cloud
	 * files, and the recordings (whole I420 pictures, as the platform stand-in writes them) in the
	 * app's folders.
	 */
	private void media() {
		JsonObject r = JsonParser.parseString(StubServers.post("/stub/media", "{}")).getAsJsonObject();
		for (JsonElement e : r.getAsJsonArray("videos")) {
			JsonObject o = e.getAsJsonObject();
			media("http://" + web + o.get("url").getAsString(), o.get("ms").getAsLong(), () -> PlatformStub.picture(0));
		}
		int size = PlatformStub.WIDTH * PlatformStub.HEIGHT * 3 / 2;
		File root = new File(Environment.getExternalStorageDirectory(), Constants.ROOT_FILEDIR);
		try (Stream<Path> files = root.isDirectory() ? Files.walk(root.toPath()) : Stream.empty()) {
			for (File f : (Iterable<File>) files.map(Path::toFile)::iterator) {
				if (f.getName().endsWith(".mp4") && f.length() > 0 && f.length() % size == 0) {
					media(f.getPath(), PlatformStub.recordingMs(f.length()), () -> {
						byte[] picture = new byte[size];
						try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
							in.readFully(picture);
						} catch (IOException e) {
							throw new IllegalStateException(e);
						}
						return picture;
					});
				}
			}
		} catch (IOException | UncheckedIOException e) {
			System.out.println("!! " + e);
		}
	}

	/**
	 * Lets the host play source for ms and decode its first picture (given for the first frame, and
	 * for the middle one that the system's thumbnails ask for).
	 */
	private void media(String source, long ms, Supplier<byte[]> picture) {
		if (Long.valueOf(ms).equals(media.put(source, ms))) {
			return;
		}
		DataSource s = DataSource.toDataSource(source);
		ShadowMediaPlayer.addMediaInfo(s, new ShadowMediaPlayer.MediaInfo((int) ms, 0));
		Bitmap frame = Bitmap.createBitmap(PlatformStub.argb(picture.get()), PlatformStub.WIDTH, PlatformStub.HEIGHT,
				Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addMetadata(s, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
		ShadowMediaMetadataRetriever.addMetadata(s, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(PlatformStub.WIDTH));
		ShadowMediaMetadataRetriever.addMetadata(s, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(PlatformStub.HEIGHT));
		ShadowMediaMetadataRetriever.addFrame(s, 1, frame);
		ShadowMediaMetadataRetriever.addFrame(s, ms * 1000 / 2, frame);
	}

	/** The texts of the screen as last printed. */
	private String shown;

	private void show() {
		if (!stack.isEmpty()) {
			shown = texts(front().getWindow().getDecorView());
			List<View> windows = windows();
			for (int i = windows.size() - 1; i >= 0; i--) {
				System.out.println("   " + kind(windows.get(i)) + ": " + texts(windows.get(i)));
			}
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
			CharSequence word = ((CompoundButton) v).getText();
			sb.append(" [").append(name).append('=').append(word.length() > 0 ? word + " " : "")
					.append(((CompoundButton) v).isChecked() ? "on" : "off").append(']');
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

	/** Another app of the phone, which views addresses of the schemes given. */
	private void browser(String pkg, String... schemes) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes) {
			filter.addDataScheme(scheme);
		}
		ComponentName c = new ComponentName(pkg, pkg + ".View");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
	}

	/** The gallery that the app opened, until the user picks a picture. */
	private ShadowActivity.IntentForResult gallery;

	/**
	 * The phone's camera app, gallery and cropper: the camera app saves the back camera's picture
	 * to EXTRA_OUTPUT; the cropper the picture of the data cropped to outputX x outputY; the
	 * gallery waits for the user's pick.
	 */
	private void otherApp(ShadowActivity.IntentForResult r) {
		Intent i = r.intent;
		Bitmap picture;
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())) {
			byte[] y = frame(640, 480, qr);
			int[] argb = new int[640 * 480];
			for (int p = 0; p < argb.length; p++) {
				argb[p] = 0xFF000000 | (y[p] & 0xFF) * 0x010101;
			}
			picture = Bitmap.createBitmap(argb, 640, 480, Bitmap.Config.ARGB_8888);
		} else if ("com.android.camera.action.CROP".equals(i.getAction())) {
			Bitmap b = BitmapFactory.decodeFile(i.getData().getPath());
			int ox = i.getIntExtra("outputX", b.getWidth()), oy = i.getIntExtra("outputY", b.getHeight());
			int w = Math.min(b.getWidth(), b.getHeight() * ox / oy), h = w * oy / ox;
			picture = Bitmap.createScaledBitmap(Bitmap.createBitmap(b, (b.getWidth() - w) / 2, (b.getHeight() - h) / 2, w, h), ox, oy, true);
		} else {
			if (Intent.ACTION_PICK.equals(i.getAction())) {
				gallery = r;
				System.out.println("-- the gallery shows the phone's pictures (pick FILE)");
			}
			return;
		}
		try (FileOutputStream out = new FileOutputStream(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		shadowOf(front()).receiveResult(i, Activity.RESULT_OK, new Intent());
	}

	// ---- what arrives from outside: pushes, the other phones, the cameras' pictures

	private int pushes;
	private final Map<String, Phone> phones = new HashMap<>();
	/** The phone of the latest call. */
	private volatile Phone phone;
	private static final Set<Camera> cameras = new CopyOnWriteArraySet<>();
	private static volatile String qr;
	private static int frames;

	private static TGClientSDK sdk() {
		return TGClientSDK.getInstance();
	}

	private static String rest(String[] w) {
		return String.join(" ", Arrays.asList(w).subList(1, w.length));
	}

	/** A notification as the JPush SDK hands it to the app. */
	public static Intent push(String action, int id, String alert, String extra) {
		return new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Notice")
				.putExtra(JPushInterface.EXTRA_ALERT, alert)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "m" + id)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra);
	}

	private static JSONArray seedAccounts() {
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/seed.json"))),
					StandardCharsets.UTF_8)).getJSONArray("accounts");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject seedAccount(String name) {
		JSONArray accounts = seedAccounts();
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.optJSONObject(i).optString("accName").equals(name)) {
				return accounts.optJSONObject(i);
			}
		}
		throw new IllegalArgumentException("no seeded account " + name);
	}

	/** Each seeded account but the user's, logged in to the platform on a phone of its own. */
	private void otherPhones() {
		JSONArray accounts = seedAccounts();
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.optJSONObject(i);
			if (!a.optString("accName").equals(PreferencesHelper.getInstance(app).getString("lately_account"))) {
				phones.put(a.optString("accName"), new Phone(a));
			}
		}
	}

	/**
	 * Another account on a second phone, logged in to the platform as CallTest logs Ann: it rings
	 * when called, and in an accepted call, once the app asks for its stream (8224), it sends its
	 * picture and sound on the handle given and asks for the app's stream.
	 */
	private final class Phone implements MsgCallBack {
		final String account;
		final long id;
		final int handle;
		int channel, context;
		/** The app's account and user id in the call. */
		String user;
		long userId;

		Phone(JSONObject seed) {
			account = seed.optString("accName");
			id = seed.optLong("id");
			handle = sdk().TGClient_Login("127.0.0.1", (short) StubServers.WEB_PORT, account,
					seed.optString("password"), 100 + id, 0, this);
		}

		@Override
		public void onCallback(String content, int sid) {
			JSONObject data;
			int type;
			try {
				JSONObject message = new JSONObject(content);
				type = message.getInt("msgType");
				data = message.optJSONObject("data");
			} catch (JSONException e) {
				return;
			}
			if (type == 12289) {
				phone = this;
				user = data.optString("username");
				userId = data.optLong("userid");
				channel = data.optInt("channel");
				context = data.optInt("context");
				System.out.println("-- the phone of " + account + " rings: " + user + " calls (answer | refuse | busy)");
			} else if (type == 12290) {
				userId = data.optLong("userid");
				System.out.println("-- " + user + " answers the call of " + account + " with status " + data.optInt("status"));
			} else if (type == 12291) {
				System.out.println("-- " + user + " ends the call with " + account);
			} else if (type == 8224) {
				int send = Integer.parseInt(data.optString("streamhandle"));
				new Thread(() -> talk(send), "phone-" + id).start();
			}
		}

		/** Watches the app's stream and sends a tone every 40 ms and a picture every 80 ms on send until it ends. */
		private void talk(int send) {
			int[] seen = {0};
			int view = sdk().TGClient_StartRealStream(handle, userId, 1, 0, null,
					(h, buff, len, type, no, codec, bits, channels, pts, c) -> {
						if (type != 101 && seen[0]++ == 0) {
							System.out.println("-- the phone of " + account + " shows the app's camera");
						}
					}, null, 0);
			byte[] sound = new byte[640];
			for (int i = 1; i < sound.length; i += 2) {
				sound[i] = (byte) (i / 16 % 2 == 0 ? 8 : -8);
			}
			for (int n = 0; sdk().TGClient_SendRealStream(send, sound, sound.length, 101, n, 0, 0) == 0; n++) {
				if (n % 2 == 0) {
					sdk().TGClient_SendRealStream(send, new byte[64], 64, 1, n, 0, 0);
				}
				LockSupport.parkNanos(40_000_000L);
			}
			sdk().TGClient_StopStream(view);
		}
	}

	/** The phone's back and front cameras; each one previewing shows frame(camera, qr) about 12 times a second. */
	private static void hostCameras() {
		addCameras();
		Handler main = new Handler(Looper.getMainLooper());
		AtomicBoolean queued = new AtomicBoolean();
		Thread feeder = new Thread(() -> {
			while (true) {
				if (queued.compareAndSet(false, true)) {
					main.post(() -> {
						cameras.removeIf(c -> shadowOf(c).isReleased());
						for (Camera c : cameras) {
							if (shadowOf(c).isPreviewing()) {
								shadowOf(c).invokePreviewCallback(frame(c, qr));
							}
						}
						queued.set(false);
					});
				}
				LockSupport.parkNanos(80_000_000L);
			}
		}, "host-cameras");
		feeder.setDaemon(true);
		feeder.start();
	}

	/** The host's cameras: 0 the phone's back camera, 1 its front camera. */
	public static void addCameras() {
		for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
			ShadowCamera.addCameraInfo(facing, info);
		}
	}

	/**
	 * A grey NV21 preview frame of the camera's size, with a QR code of text in its middle, or
	 * without text a white bar that moves on each frame.
	 */
	public static byte[] frame(Camera camera, String text) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		return frame(size.width, size.height, text);
	}

	private static byte[] frame(int width, int height, String text) {
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 0x80);
		if (text == null) {
			int bar = frames++ * 8 % width;
			for (int y = 0; y < height; y++) {
				Arrays.fill(frame, y * width + bar, y * width + Math.min(bar + 8, width), (byte) 0xEB);
			}
			return frame;
		}
		BitMatrix code;
		try {
			code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
		int left = (width - code.getWidth()) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int cx = x - left;
				boolean dark = cx >= 0 && cx < code.getWidth() && y < code.getHeight() && code.get(cx, y);
				frame[y * width + x] = dark ? 0 : (byte) 0xFF;
			}
		}
		return frame;
	}

	/**
	 * Robolectric's media player, whose calls are whole to a thread that polls it, as a phone's
	 * (native) player's are: otherwise such a loop may never see it play again, or read the
	 * position half way through a pause.
	 */
	@Implements(MediaPlayer.class)
	public static class HostPlayer extends ShadowMediaPlayer {
		@Override
		@Implementation
		protected synchronized boolean isPlaying() {
			return super.isPlaying();
		}

		@Override
		@Implementation
		protected synchronized int getCurrentPosition() {
			return super.getCurrentPosition();
		}

		@Override
		@Implementation
		protected synchronized void start() {
			super.start();
		}

		@Override
		@Implementation
		protected synchronized void _pause() {
			super._pause();
		}

		@Override
		@Implementation
		protected synchronized void _stop() {
			super._stop();
		}

		@Override
		@Implementation
		protected synchronized void seekTo(int msec) {
			super.seekTo(msec);
		}
	}

	/** The phone is on the stand-in LAN's Wi-Fi network, camlan, and its scan list has a few networks. */
	private void hostWifi() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("camlan");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		List<ScanResult> scan = new ArrayList<>();
		for (String network : new String[] {"camlan -40", "camlan-guest -55", "neighbour -80"}) {
			ScanResult result = new ScanResult();
			result.SSID = network.split(" ")[0];
			result.level = Integer.parseInt(network.split(" ")[1]);
			scan.add(result);
		}
		shadowOf(wifi).setScanResults(scan);
	}

	/** Robolectric's traffic counts, where the app has received what the platform stand-in handed it. */
	@Implements(TrafficStats.class)
	public static class HostTraffic extends ShadowTrafficStats {
		@Implementation
		protected static long getUidRxBytes(int uid) {
			return uid == RuntimeEnvironment.getApplication().getApplicationInfo().uid
					? PlatformStub.handedBytes.get() : TrafficStats.UNSUPPORTED;
		}
	}

	/** Robolectric's camera, which the host keeps track of once it shows its preview. */
	@Implements(Camera.class)
	public static class HostCamera extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Override
		@Implementation
		protected void startPreview() {
			super.startPreview();
			cameras.add(camera);
		}
	}
}
