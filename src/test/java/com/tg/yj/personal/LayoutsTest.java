package com.tg.yj.personal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every layout laid out on the start's screen (issue 22): no shown control is 0 wide or high, so
 * a finger reaches each. A control is a clickable view, or an image with an id (the code hangs its
 * clicks on ids); images that the code itself gives their pictures are left out, and so are lists,
 * which are empty here.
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
		Application app = RuntimeEnvironment.getApplication();
		ContextThemeWrapper context = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		List<String> offenders = new ArrayList<>();
		for (Field f : R.layout.class.getFields()) {
			View root = LayoutInflater.from(context).inflate(f.getInt(null), null);
			open(root);
			root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, screen.widthPixels, screen.heightPixels);
			collect(f.getName(), root, offenders);
		}
		assertEquals("controls of no size", "[]", offenders.toString());
	}

	/** Shows the groups a layout hides until the code fills them (a device's rows); hidden controls stay hidden. */
	private static void open(View v) {
		if (v instanceof ViewGroup) {
			v.setVisibility(View.VISIBLE);
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				open(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void collect(String layout, View v, List<String> offenders) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
		boolean control = v.isClickable() && !(v instanceof AdapterView) || v instanceof ImageView && id != null
				&& !CODE_SETS.contains(id) && !CODE_SETS.contains(layout + "/" + id);
		if (control && (v.getWidth() == 0 || v.getHeight() == 0)) {
			offenders.add(layout + "/" + (id == null ? v.getClass().getSimpleName() : id));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(layout, ((ViewGroup) v).getChildAt(i), offenders);
			}
		}
	}
}
