package com.tg.yj.personal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every layout laid out on the start's screen: no shown control is 0 wide or high, so
 * a finger reaches each. A control is a clickable view, or an image with an id (the code hangs its
 * clicks on ids); images that the code itself gives their pictures are left out, and so are lists,
 * which are empty here. Nor does a control or list lie outside the window.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/** Ids, or layout/id, of the images whose pictures the code sets. */
	private static final List<String> CODE_SETS = Arrays.asList(("iv_head_title_right iv_item img_sensor add_anim"
			+ " iv_add_status iv_tip iv_pay list_item_iv_wifi_signal image_view image grid_item_iv_more_icon img_square"
			+ " img_device img_album img_personal iv_light iv_icon iv_default_head activity_about/iv_app_logo"
			+ " fragment_device/iv_head_title_left").split(" "));

	@Test
	public void everyShownControlHasASize() throws Exception {
		List<String> offenders = new ArrayList<>();
		for (Field f : R.layout.class.getFields()) {
			collect(f.getName(), laidOut(f.getInt(null), false), offenders);
		}
		assertEquals("controls of no size", "[]", offenders.toString());
	}

	/**
	 * With every view shown (the code shows some later, as the edit mode's Delete), each control and
	 * list lies inside the window, unless a scroll view or a list holds it.
	 */
	@Test
	public void everyControlLiesInsideTheWindow() throws Exception {
		List<String> offenders = new ArrayList<>();
		for (Field f : R.layout.class.getFields()) {
			View root = laidOut(f.getInt(null), true);
			outside(f.getName(), root, 0, 0, root, offenders);
		}
		assertEquals("controls outside the window", "[]", offenders.toString());
	}

	/** No text, all shown, breaks a line inside a word. */
	@Test
	public void noLineBreaksInsideAWord() throws Exception {
		List<String> offenders = new ArrayList<>();
		for (Field f : R.layout.class.getFields()) {
			broken(f.getName(), laidOut(f.getInt(null), true), offenders);
		}
		assertEquals("words broken", "[]", offenders.toString());
	}

	/** The layout laid out on the start's screen, its groups shown, and with all its controls too. */
	private static View laidOut(int layout, boolean all) {
		Application app = RuntimeEnvironment.getApplication();
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		View root = LayoutInflater.from(new ContextThemeWrapper(app, app.getApplicationInfo().theme)).inflate(layout, null);
		open(root, all);
		root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, screen.widthPixels, screen.heightPixels);
		return root;
	}

	/** Shows the groups a layout hides until the code fills them (a device's rows); hidden controls stay hidden unless all. */
	private static void open(View v, boolean all) {
		if (all || v instanceof ViewGroup) {
			v.setVisibility(View.VISIBLE);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				open(((ViewGroup) v).getChildAt(i), all);
			}
		}
	}

	/** Lists each control or list of v's tree whose box (v's at x, y in root) leaves root's. */
	private static void outside(String layout, View v, int x, int y, View root, List<String> offenders) {
		x += v.getLeft();
		y += v.getTop();
		if ((control(layout, v) || v instanceof AdapterView)
				&& (x < 0 || y < 0 || x + v.getWidth() > root.getWidth() || y + v.getHeight() > root.getHeight())) {
			offenders.add(layout + "/" + name(v));
		}
		if (v instanceof ViewGroup && !(v instanceof ScrollView || v instanceof HorizontalScrollView || v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				outside(layout, ((ViewGroup) v).getChildAt(i), x - v.getScrollX(), y - v.getScrollY(), root, offenders);
			}
		}
	}

	/** A clickable view, or an image with an id that the code does not fill. */
	private static boolean control(String layout, View v) {
		String id = v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
		return v.isClickable() && !(v instanceof AdapterView) || v instanceof ImageView && id != null
				&& !CODE_SETS.contains(id) && !CODE_SETS.contains(layout + "/" + id);
	}

	private static String name(View v) {
		return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
	}

	/** Lists each text of v's tree that ends a line between two letters. */
	private static void broken(String layout, View v, List<String> offenders) {
		if (v instanceof TextView && ((TextView) v).getLayout() != null) {
			CharSequence text = ((TextView) v).getText();
			for (int i = 0; i < ((TextView) v).getLayout().getLineCount() - 1; i++) {
				int end = ((TextView) v).getLayout().getLineEnd(i);
				if (Character.isLetter(text.charAt(end - 1)) && Character.isLetter(text.charAt(end))) {
					offenders.add(layout + "/" + name(v));
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				broken(layout, ((ViewGroup) v).getChildAt(i), offenders);
			}
		}
	}

	private static void collect(String layout, View v, List<String> offenders) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (control(layout, v) && (v.getWidth() == 0 || v.getHeight() == 0)) {
			offenders.add(layout + "/" + name(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(layout, ((ViewGroup) v).getChildAt(i), offenders);
			}
		}
	}
}
