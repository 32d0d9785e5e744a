package com.tg.yj.personal;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.UserInfo;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the Square and player tests: the seeded account logged in against the web stand-in, the
 * host's media player and surfaces standing in for the renderer, and waiting on the app's
 * background work.
 */
public final class SquareKit {

	public static final String ME = "13800000000";

	private static ServiceController<MsgService> service;

	private SquareKit() {
	}

	/** The web stand-in from its seed, and its account 1 as the current user. */
	public static void login() {
		StubServers.useWeb(RuntimeEnvironment.getApplication());
		StubServers.resetWeb();
		UserInfo me = new UserInfo();
		me.setId(1);
		me.setAccount(ME);
		TgApplication.setCurrentUser(me);
		// The platform's message service that the main screen binds to.
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MsgService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class), service.get().onBind(null));
	}

	public static void logout() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Runs the main looper until the condition holds (the app's requests run on other threads). */
	public static void until(String what, BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// keep waiting
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the host's media player play this URL or path: a clip of durationMs, ready at once. */
	public static void media(String url, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/** The host creates (or destroys) the activity's video surface, as the window would. */
	public static void surface(Activity activity, int surfaceId, boolean created) {
		surface((SurfaceView) activity.findViewById(surfaceId), created);
	}

	/** The host creates (or destroys) this view's surface, as the window would. */
	public static void surface(SurfaceView view, boolean created) {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	/** The visible TextViews under root whose text is text. */
	public static List<TextView> texts(View root, String text) {
		List<TextView> found = new ArrayList<>();
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			found.add((TextView) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
			}
		}
		return found;
	}

	/** The first shown view under root with this id, or null. */
	public static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = shown(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view with this id in the list row (an adapter view's item) that shows text. */
	public static View inRow(View root, String text, int id) {
		List<TextView> found = texts(root, text);
		assertTrue("no row shows " + text, !found.isEmpty());
		View row = found.get(0);
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		return row.findViewById(id);
	}

	/** The main screen of the logged-in user, on its first tab, the Square. */
	public static MainActivity square() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
}
