package com.tg.yj.personal.activity.album;

import static com.tg.yj.personal.activity.album.AlbumTest.cells;
import static com.tg.yj.personal.activity.album.AlbumTest.jpeg;
import static com.tg.yj.personal.activity.album.AlbumTest.recording;
import static com.tg.yj.personal.activity.album.AlbumTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.LoginActivity;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.fragment.AlbumFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The Album tab (AlbumFragment in a plain FragmentActivity, as MainActivity hosts it). */
@RunWith(RobolectricTestRunner.class)
public class AlbumTabTest {
	private final AlbumTest album = new AlbumTest();
	private FragmentActivity host;

	@Before
	public void setUp() {
		album.setUp();
		MainActivity.isLoginSuccess = true;
	}

	@After
	public void tearDown() {
		album.tearDown();
	}

	private void openTab() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlbumFragment()).commitNow();
	}

	private GridView tiles() {
		return host.findViewById(R.id.gridview_album);
	}

	private ImageView tileImage(int position) {
		GridView grid = tiles();
		View tile = grid.getAdapter().getView(position, null, grid);
		return tile.findViewById(R.id.iv_album_picture);
	}

	private ShadowActivity.IntentForResult clickTile(int position) {
		GridView grid = tiles();
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return shadowOf(host).getNextStartedActivityForResult();
	}

	/** The colour a tile's picture mostly has: RED, GREEN or BLUE. */
	private static int mainColour(ImageView image) {
		Drawable d = image.getDrawable();
		assertTrue(String.valueOf(d), d instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		int r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
		return r > g && r > bl ? Color.RED : g > bl ? Color.GREEN : Color.BLUE;
	}

	/** Job 1: the tiles show the newest recording's thumbnail and the newest picture. */
	@Test
	public void tilesShowTheNewestRecordingAndPicture() throws Exception {
		jpeg(album.pictures, "tg_20170301101010000.jpg", "2017-03-02", Color.BLUE);
		jpeg(album.pictures, "tg_20170302101010000.jpg", "2017-03-01", Color.GREEN);
		jpeg(album.pictures, "other.jpg", "2017-03-03", Color.RED);
		recording(album.videos, "20170301101010000cam1.mp4", "2017-03-01", false);
		final File newest = recording(album.videos, "20170302101010000cam1.mp4", "2017-03-02", true);
		openTab();
		assertEquals(View.VISIBLE, tiles().getVisibility());
		assertEquals(3, tiles().getAdapter().getCount());
		assertEquals(Color.GREEN, mainColour(tileImage(1)));
		assertEquals(R.drawable.icon_default_image, shadowOf(tileImage(0).getDrawable()).getCreatedFromResId());

		// The Video tile: the recordings screen makes the thumbnails; back on the tab it shows.
		ShadowActivity.IntentForResult open = clickTile(0);
		assertEquals(LocalVideoActivity.class.getName(), open.intent.getComponent().getClassName());
		final LocalVideoActivity videos = Robolectric.buildActivity(LocalVideoActivity.class, open.intent).setup().get();
		cells(videos, R.id.lv_video, 0);
		waitFor(() -> new File(album.pictures.getPath() + "//" + newest.getName().replace(".mp4", ".jpg")).exists());
		videos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(videos.isFinishing());
		shadowOf(host).receiveResult(open.intent, shadowOf(videos).getResultCode(), null);
		assertEquals(Color.RED, mainColour(tileImage(0)));

		assertEquals(AlbumImageListActivity2.class.getName(), clickTile(1).intent.getComponent().getClassName());
		GridView grid = tiles();
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent cloud = shadowOf(host).getNextStartedActivity();
		assertEquals(AlbumVideoListActivity.class.getName(), cloud.getComponent().getClassName());
		assertEquals(host.getString(R.string.cloud_video),
				((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.tv_album_title)).getText().toString());
	}

	/** Logged out, the tab shows the login prompt instead of the tiles. */
	@Test
	public void loggedOutTheTabAsksToLogIn() {
		MainActivity.isLoginSuccess = false;
		openTab();
		assertEquals(View.GONE, tiles().getVisibility());
		assertEquals(View.VISIBLE, host.findViewById(R.id.ll_no_login).getVisibility());
		host.findViewById(R.id.btn_click_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
