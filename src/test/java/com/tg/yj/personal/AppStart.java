package com.tg.yj.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tg.stub.platform.PlatformStub;
import com.tg.yj.personal.utils.Constants;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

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
 * The host's part, as on a phone:
 *   video surfaces: each shown SurfaceView of the screen in front gets its surface, which goes when
 *     the view or its screen goes (SquareKit.surface)
 *   media lengths: the media player gives a cloud file (or shared clip) the length the web
 *     stand-in holds (its start to its end), a recording the platform stand-in's pictures in it at
 *     its frame rate, a ring its WAV file's; other sources are live streams (no length, no end)
 *   the video decoder: MediaMetadataRetriever gives a recording its first picture and a cloud file
 *     a picture as the platform stand-in makes for streams, with that length
 *   time: the app's clock runs with the real one, so what the app posts for later runs when due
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
	private String web;
	private long clock = System.currentTimeMillis();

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
		media();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 2500 && !stack.isEmpty()) {
			// the app's clock runs as the real one: what is posted for later runs when it is due
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
			clock = now;
			surfaces();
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
