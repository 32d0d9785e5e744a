package com.tg.yj.personal.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.activity.LoginActivity;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.activity.PlayURLVideoActivity;
import com.tg.yj.personal.activity.VideoShareActivity;
import com.tg.yj.personal.adapter.album.AlbumOderByDateGridViewAdapter;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.tg.yj.personal.fragment.AlbumFragment;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.ProgressDialog;
import com.tg.yj.personal.view.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Album tab's screens on files put in the user's folders and on the web stand-in's cloud
 * files (seed: picture id 3 "pic/tg_20240501080000.jpg" of yesterday; videos of today, the newest
 * id 2 "rec_091000.mp4" of device 1001, then id 1 "rec_080000.mp4"). Each job starts from the
 * tab's tile; the cloud videos' share mode, which nothing starts, from its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	private static final String ME = "13800000000";
	private static final String SEED_PICTURE = "tg_20240501080000.jpg";
	private Context context;
	private File pictures, videos;
	private FragmentActivity host;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		StubServers.useWeb(context);
		StubServers.resetWeb();
		context.getSharedPreferences(PreferencesHelper.DEFAULT_NAME, Context.MODE_PRIVATE).edit()
				.putString(PreferencesHelper.LATELY_ACCOUNT, ME).commit();
		UserInfo me = new UserInfo();
		me.setId(1);
		me.setAccount(ME);
		me.setAccName(ME);
		TgApplication.setCurrentUser(me);
		pictures = new File(FileUtils.getUserPath(context, false));
		videos = new File(FileUtils.getUserPath(context, true));
		ToolUtils.deleteFile(pictures);
		ToolUtils.deleteFile(videos);
		pictures.mkdirs();
		videos.mkdirs();
		AlbumImageListActivity2.type_edit = AlbumImageListActivity2.TYPE_NORMAL;
		AlbumVideoListActivity.type_edit = AlbumVideoListActivity.TYPE_NORMAL;
		AlbumOderByDateGridViewAdapter.selectAll = false;
		MainActivity.isLoginSuccess = true;
	}

	/**
	 * Other tests count on the seed. A download still queued on AsyncTask's serial executor
	 * would write into the next test's folder: let it end first.
	 */
	@After
	public void tearDown() throws Exception {
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		assertTrue(drained.await(30, TimeUnit.SECONDS));
		StubServers.resetWeb();
	}

	// ---------------------------------------------------------------- helpers

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	private static long at(String day) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(day + " 10:10").getTime();
	}

	/** A small JPEG of one colour in folder, modified on day. */
	private static File jpeg(File folder, String name, String day, int colour) throws Exception {
		File f = new File(folder, name);
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		f.setLastModified(at(day));
		return f;
	}

	/** A recording in folder modified on day; with a frame, one whose thumbnail is red. */
	private static File recording(File folder, String name, String day, boolean withFrame) throws Exception {
		File f = new File(folder, name);
		new FileOutputStream(f).close();
		f.setLastModified(at(day));
		if (withFrame) {
			Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.RED);
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), 18, "320"); // width
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), 19, "240"); // height
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), 9, "2000"); // duration, ms
			ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1000000L, frame);
		}
		return f;
	}

	private static String yesterday() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
	}

	private String text(int resId) {
		return context.getString(resId);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	/** The date rows of an album list, top to bottom. */
	private static List<String> rows(Activity a, int listId) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		List<String> dates = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			dates.add(String.valueOf(adapter.getItem(i)));
		}
		return dates;
	}

	/** The cells of row i of an album list, as the list draws them. */
	private static List<View> cells(Activity a, int listId, int row) {
		ListView list = a.findViewById(listId);
		View rowView = list.getAdapter().getView(row, null, list);
		assertEquals(rows(a, listId).get(row), ((TextView) rowView.findViewById(R.id.tv_date)).getText().toString());
		GridView grid = rowView.findViewById(R.id.gv_album);
		List<View> cells = new ArrayList<>();
		for (int j = 0; j < grid.getAdapter().getCount(); j++) {
			cells.add(grid.getAdapter().getView(j, null, grid));
		}
		return cells;
	}

	private static boolean badged(View cell) {
		return cell.findViewById(R.id.iv_cloud).getVisibility() == View.VISIBLE;
	}

	private static void tap(View cell) {
		cell.findViewById(R.id.iv_picture).performClick();
	}

	private static boolean ticked(View cell) {
		return cell.findViewById(R.id.iv_select).getVisibility() == View.VISIBLE;
	}

	// ---------------------------------------------------------------- the tab

	/** The Album tab in a plain FragmentActivity, as MainActivity hosts it. */
	private void openTab() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlbumFragment()).commitNow();
	}

	private GridView tiles() {
		return host.findViewById(R.id.gridview_album);
	}

	private View tile(int position) {
		return tiles().getAdapter().getView(position, null, tiles());
	}

	/** Taps a tile (0 video, 1 picture, 2 cloud video) of a newly opened tab; returns what it starts. */
	private Intent tapTile(int position, Class<? extends Activity> screen) {
		if (host == null) {
			openTab();
		}
		tiles().performItemClick(tile(position), position, position);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private <T extends Activity> T fromTile(int position, Class<T> screen) {
		return Robolectric.buildActivity(screen, tapTile(position, screen)).setup().get();
	}

	private AlbumImageListActivity2 openPictures() {
		return fromTile(1, AlbumImageListActivity2.class);
	}

	/** The colour a tile's picture mostly has: RED, GREEN or BLUE. */
	private static int mainColour(View tile) {
		Drawable d = ((ImageView) tile.findViewById(R.id.iv_album_picture)).getDrawable();
		assertTrue(String.valueOf(d), d instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		int r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
		return r > g && r > bl ? Color.RED : g > bl ? Color.GREEN : Color.BLUE;
	}

	/**
	 * Waits until the seeded cloud picture is synced in and the list shows rows, and the scan
	 * and cloud list that follow the sync have ended (no progress dialog for ten polls in a row).
	 */
	private void awaitSynced(final AlbumImageListActivity2 a, final int rowCount) throws Exception {
		final File synced = new File(pictures, SEED_PICTURE);
		final int[] calm = {0};
		waitFor(() -> synced.exists() && ShadowToast.showedToast(text(R.string.sync_success))
				&& !loading() && rows(a, R.id.lv_album).size() == rowCount ? ++calm[0] == 10 : (calm[0] = 0) > 0);
	}

	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Edit, then the bottom dialog's entry (tv_button_1 delete, tv_button_2 upload). */
	private static void edit(Activity a, int entry) {
		click(a, R.id.tv_head_title_right);
		clickIn(ShadowDialog.getLatestDialog(), entry);
	}

	/** The bottom button, then sure in the confirmation. */
	private static void confirmBottomButton(Activity a) {
		click(a, R.id.tv_delete);
		clickIn(ShadowDialog.getLatestDialog(), R.id.tv_dialog_buttom1);
	}

	// ---------------------------------------------------------------- jobs

	/** The tiles show the newest recording's thumbnail and the newest picture. */
	@Test
	public void tilesShowTheNewestRecordingAndPicture() throws Exception {
		jpeg(pictures, "tg_20170301101010000.jpg", "2017-03-02", Color.BLUE);
		jpeg(pictures, "tg_20170302101010000.jpg", "2017-03-01", Color.GREEN);
		jpeg(pictures, "other.jpg", "2017-03-03", Color.RED);
		recording(videos, "20170301101010000cam1.mp4", "2017-03-01", false);
		final File newest = recording(videos, "20170302101010000cam1.mp4", "2017-03-02", true);
		openTab();
		assertEquals(3, tiles().getAdapter().getCount());
		assertEquals(Color.GREEN, mainColour(tile(1)));
		Drawable none = ((ImageView) tile(0).findViewById(R.id.iv_album_picture)).getDrawable();
		assertEquals(R.drawable.icon_default_image, shadowOf(none).getCreatedFromResId());

		// The recordings screen makes the thumbnails; back on the tab the Video tile shows one.
		Intent open = tapTile(0, LocalVideoActivity.class);
		LocalVideoActivity recordings = Robolectric.buildActivity(LocalVideoActivity.class, open).setup().get();
		cells(recordings, R.id.lv_video, 0);
		waitFor(() -> new File(pictures.getPath() + "//" + newest.getName().replace(".mp4", ".jpg")).exists());
		pressBack(recordings);
		assertTrue(recordings.isFinishing());
		shadowOf(host).receiveResult(open, shadowOf(recordings).getResultCode(), null);
		assertEquals(Color.RED, mainColour(tile(0)));
		assertEquals(text(R.string.cloud_video), ((TextView) tile(2).findViewById(R.id.tv_album_title)).getText().toString());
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

	/** Recordings grouped by day with thumbnails; a tap plays; edit, select, delete. */
	@Test
	public void localRecordingsPlayAndDelete() throws Exception {
		File older = recording(videos, "20170301101010000cam1.mp4", "2017-03-01", false);
		File newer = recording(videos, "20170302101010000cam1.mp4", "2017-03-02", true);
		new FileOutputStream(new File(videos, "note.txt")).close();

		final LocalVideoActivity a = fromTile(0, LocalVideoActivity.class);
		assertEquals(Arrays.asList("2017-03-02", "2017-03-01"), rows(a, R.id.lv_video));
		View newest = cells(a, R.id.lv_video, 0).get(0);
		final File thumbnail = new File(pictures.getPath() + "//20170302101010000cam1.jpg");
		waitFor(() -> thumbnail.exists());

		tap(newest);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayURLVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(newer.getPath(), play.getStringExtra(PlayURLVideoActivity.EXTRA_LOCAL_VIDEO_PATH));

		click(a, R.id.tv_head_title_right);
		assertEquals("全选", ((TextView) a.findViewById(R.id.tv_head_title_right)).getText().toString());
		View old = cells(a, R.id.lv_video, 1).get(0);
		assertFalse(ticked(old));
		tap(old);
		assertTrue(ticked(cells(a, R.id.lv_video, 1).get(0)));
		click(a, R.id.tv_delete);
		assertFalse(older.exists());
		assertTrue(newer.exists());
		assertEquals(Arrays.asList("2017-03-02"), rows(a, R.id.lv_video));
	}

	/** Local pictures merged with the cloud list by date; the cloud one synced in and badged. */
	@Test
	public void picturesMergeLocalAndCloud() throws Exception {
		jpeg(pictures, "tg_20170301101010000.jpg", "2017-03-01", Color.BLUE);
		jpeg(pictures, "other.jpg", "2017-03-01", Color.BLUE);
		AlbumImageListActivity2 a = openPictures();
		awaitSynced(a, 2);
		assertEquals(Arrays.asList(yesterday(), "2017-03-01"), rows(a, R.id.lv_album));
		List<View> cloud = cells(a, R.id.lv_album, 0);
		List<View> local = cells(a, R.id.lv_album, 1);
		assertEquals(1, cloud.size());
		assertEquals(1, local.size());
		assertTrue(badged(cloud.get(0)));
		assertFalse(badged(local.get(0)));
	}

	/** With snapshots named as the live view saves them: a local-only picture is deleted from disk; a cloud one through the cloud, then locally. */
	@Test
	public void deletePictures() throws Exception {
		final File local = jpeg(pictures, "tg_20170301101010000.bmp", "2017-03-01", Color.BLUE);
		final AlbumImageListActivity2 a = openPictures();
		awaitSynced(a, 2);

		edit(a, R.id.tv_button_1);
		tap(cells(a, R.id.lv_album, 1).get(0));
		confirmBottomButton(a);
		waitFor(() -> !local.exists() && ShadowToast.showedToast(text(R.string.delete_success))
				&& rows(a, R.id.lv_album).size() == 1);
		assertEquals(Arrays.asList(yesterday()), rows(a, R.id.lv_album));

		final File synced = new File(pictures, SEED_PICTURE);
		edit(a, R.id.tv_button_1);
		tap(cells(a, R.id.lv_album, 0).get(0));
		confirmBottomButton(a);
		waitFor(() -> !synced.exists() && rows(a, R.id.lv_album).isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_data).getVisibility());
	}

	/** A local-only picture uploaded, after which it shows badged. */
	@Test
	public void uploadPicture() throws Exception {
		jpeg(pictures, "tg_20170301101010000.bmp", "2017-03-01", Color.BLUE);
		final AlbumImageListActivity2 a = openPictures();
		awaitSynced(a, 2);
		assertFalse(badged(cells(a, R.id.lv_album, 1).get(0)));

		edit(a, R.id.tv_button_2);
		assertEquals(Arrays.asList("2017-03-01"), rows(a, R.id.lv_album)); // only local-only ones
		tap(cells(a, R.id.lv_album, 0).get(0));
		confirmBottomButton(a);
		waitFor(() -> ShadowToast.showedToast(text(R.string.upload_success))
				&& rows(a, R.id.lv_album).size() == 2 && badged(cells(a, R.id.lv_album, 1).get(0)));
		assertEquals(View.GONE, a.findViewById(R.id.tv_delete).getVisibility());
		assertEquals(text(R.string.edit), ((TextView) a.findViewById(R.id.tv_head_title_right)).getText().toString());
	}

	/** The viewer swipes, shares the picture on screen to WeChat, and deletes through the list. */
	@Test
	public void viewerSwipeShareDelete() throws Exception {
		final File first = jpeg(pictures, "tg_20170301101010000.jpg", "2017-03-01", Color.BLUE);
		final File second = jpeg(pictures, "tg_20170301111010000.jpg", "2017-03-01", Color.GREEN);
		final AlbumImageListActivity2 list = openPictures();
		awaitSynced(list, 2);

		tap(cells(list, R.id.lv_album, 1).get(0));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), open.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<>(open.getStringArrayListExtra("filelist"));
		assertEquals(3, paths.size());
		assertEquals(second.getPath(), paths.get(open.getIntExtra("position", -1)));
		open.putStringArrayListExtra("filelist", paths); // as the parcelled extra, a copy

		ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, open).setup().get();
		ViewPager pager = viewer.findViewById(R.id.pa_picture);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);

		click(viewer, R.id.iv_head_title_right);
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, share.findViewById(R.id.ll_device_video).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.ll_share_weichat).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.ll_share_wechat_moments).getVisibility());
		clickIn(share, R.id.ll_share_weichat);
		Intent wechat = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, wechat.getAction());
		assertEquals("com.tencent.mm", wechat.getPackage());
		assertEquals("WEIXIN", wechat.getStringExtra("share_media"));
		assertEquals(Uri.fromFile(first), wechat.getParcelableExtra(Intent.EXTRA_STREAM));

		click(viewer, R.id.iv_picture_delete);
		clickIn(ShadowDialog.getLatestDialog(), R.id.tv_dialog_buttom1);
		assertTrue(viewer.isFinishing());
		waitFor(() -> !first.exists() && ShadowToast.showedToast(text(R.string.delete_success))
				&& cells(list, R.id.lv_album, 1).size() == 1);
		assertTrue(second.exists());
	}

	/** A viewer of network pictures shares the picture's address to WeChat, not a file. */
	@Test
	public void networkViewerSharesTheAddress() {
		String url = "http://127.0.0.1:" + StubServers.WEB_PORT + "/stub/files/share/1.jpg";
		Intent open = new Intent(context, ViewPagerActivity.class).putExtra("type", 1)
				.putStringArrayListExtra("filelist", new ArrayList<>(Arrays.asList(url)));
		ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, open).setup().get();
		click(viewer, R.id.iv_head_title_right);
		clickIn(ShadowDialog.getLatestDialog(), R.id.ll_share_weichat);
		Intent wechat = shadowOf(viewer).getNextStartedActivity();
		assertNull(wechat.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(wechat.getStringExtra(Intent.EXTRA_TEXT).contains(url));
	}

	/** Cloud videos listed by date; a tap plays the file; edit, select, delete through the cloud. */
	@Test
	public void cloudVideosPlayAndDelete() throws Exception {
		final AlbumVideoListActivity a = fromTile(2, AlbumVideoListActivity.class);
		waitFor(() -> rows(a, R.id.lv_album).size() == 1 && cells(a, R.id.lv_album, 0).size() >= 2);
		final int count = cells(a, R.id.lv_album, 0).size();
		assertEquals(text(R.string.video_look), ((TextView) a.findViewById(R.id.tv_head_title_center)).getText().toString());

		tap(cells(a, R.id.lv_album, 0).get(0));
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayURLVideoActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra(PlayURLVideoActivity.EXTRA_VIDEO_PATH).endsWith("/rec_091000.mp4"));
		assertEquals(1001L, play.getLongExtra("deviceId", -1));
		assertEquals(2, play.getIntExtra("fileId", -1));

		click(a, R.id.tv_head_title_right);
		tap(cells(a, R.id.lv_album, 0).get(0));
		confirmBottomButton(a);
		waitFor(() -> rows(a, R.id.lv_album).size() == 1 && cells(a, R.id.lv_album, 0).size() == count - 1
				&& a.findViewById(R.id.tv_delete).getVisibility() == View.GONE);
		a.finish();
	}

	/** Cloud videos in share mode: a tap offers Square, WeChat and Moments; Square opens the share form. */
	@Test
	public void cloudVideosShareMode() throws Exception {
		Intent intent = new Intent(context, AlbumVideoListActivity.class)
				.putExtra(AlbumVideoListActivity.EXTRA_TYPE_ACTIVITY, 1);
		ActivityController<AlbumVideoListActivity> c = Robolectric.buildActivity(AlbumVideoListActivity.class, intent).setup();
		final AlbumVideoListActivity a = c.get();
		waitFor(() -> rows(a, R.id.lv_album).size() == 1 && cells(a, R.id.lv_album, 0).size() >= 2);
		assertEquals(text(R.string.video_share), ((TextView) a.findViewById(R.id.tv_head_title_center)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.tv_head_title_right).getVisibility());

		tap(cells(a, R.id.lv_album, 0).get(1));
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, share.findViewById(R.id.ll_device_video).getVisibility());
		clickIn(share, R.id.ll_device_video);
		Intent square = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoShareActivity.class.getName(), square.getComponent().getClassName());
		assertTrue(square.getStringExtra("fileUrl").endsWith("/rec_080000.mp4"));
		assertEquals(1, square.getIntExtra("fileId", -1));
		assertEquals(-1L, square.getLongExtra("deviceId", 1L));
		c.destroy();
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	/** Puts a picture in the cloud as the upload does; its local file is removed again. */
	private void uploadToCloud(String name, String day) throws Exception {
		File f = jpeg(context.getCacheDir(), name, day, Color.YELLOW);
		CloudFileInfo info = new CloudFileInfo();
		info.sdPath = f.getPath();
		assertEquals(0, HttpUtil.uploadCloudFileList(1, "", "test", 1, info));
		f.delete();
	}

	/** A cloud picture whose name the local scan skips is downloaded once, not on every pass. */
	@Test
	public void cloudPictureOutsideTheScanIsDownloadedOnce() throws Exception {
		uploadToCloud("photo.JPG", "2017-03-01");
		final AlbumImageListActivity2 a = openPictures();
		final File photo = new File(pictures, "photo.JPG");
		waitFor(() -> photo.exists() && new File(pictures, SEED_PICTURE).exists()
				&& ShadowToast.showedToast(text(R.string.sync_success)));
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, ShadowToast.shownToastCount());
		int cells = 0;
		for (int row = 0; row < rows(a, R.id.lv_album).size(); row++) {
			for (View cell : cells(a, R.id.lv_album, row)) {
				assertTrue(badged(cell));
				cells++;
			}
		}
		assertEquals(2, cells);
	}

	/** A footer pull loads the next cloud page; past the last page it only says so. */
	@Test
	public void footerPullLoadsTheNextCloudPage() throws Exception {
		for (int i = 10; i < 35; i++) {
			uploadToCloud("tg_201701011010" + i + ".jpg", "2017-01-01");
		}
		final AlbumImageListActivity2 a = openPictures();
		waitFor(() -> pictures.list().length == AlbumImageListActivity2.PAGE_COUNT
				&& cells(a, R.id.lv_album, 1).size() == AlbumImageListActivity2.PAGE_COUNT - 1);
		final PullToRefreshView refresh = a.findViewById(R.id.pull_to_refresh_view);
		a.onFooterRefresh(refresh);
		waitFor(() -> new File(pictures, "tg_20170101101010.jpg").exists()
				&& cells(a, R.id.lv_album, 1).size() == AlbumImageListActivity2.PAGE_COUNT);
		a.onFooterRefresh(refresh);
		waitFor(() -> ShadowToast.showedToast(text(R.string.not_data)));
	}

	private static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A picture picked in edit mode stays picked when redrawn, and a second tap unpicks it. */
	@Test
	public void aPickedPictureStaysPickedWhenRedrawn() throws Exception {
		AlbumImageListActivity2 a = openPictures();
		awaitSynced(a, 1);
		edit(a, R.id.tv_button_1);
		tap(cells(a, R.id.lv_album, 0).get(0));
		View cell = cells(a, R.id.lv_album, 0).get(0);
		assertTrue(ticked(cell));
		tap(cell);
		assertFalse(ticked(cells(a, R.id.lv_album, 0).get(0)));
		click(a, R.id.tv_delete);
		assertTrue(ShadowToast.showedToast(text(R.string.select_tip)));
		pressBack(a); // out of edit mode, which later tests start without
	}

	/** Back in edit mode leaves edit mode; back again closes the list for the tab to reload. */
	@Test
	public void backLeavesEditModeFirst() throws Exception {
		AlbumImageListActivity2 a = openPictures();
		awaitSynced(a, 1);
		edit(a, R.id.tv_button_1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_delete).getVisibility());
		pressBack(a);
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.tv_delete).getVisibility());
		pressBack(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode()); // the tab reloads its tiles
	}
}
