/*
 * Drives the look-back screen, the recording query, the recording player and the event list under
 * Robolectric. Each screen is opened from an intent built by hand or taken from what the previous
 * screen started, through LiveTests.started or the for-result queue. Asynchronous loads are
 * awaited with LiveTests.waitUntil on list counts, toasts or finishing state, and results pass
 * between screens through receiveResult. Each controller made by open is kept in opened and paused
 * in tearDown. Several expected rows and counts are computed from the current clock.
 */
package com.tg.yj.personal.activity;

import static com.tg.yj.personal.activity.LiveTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.fragment.DeviceRecoderFragment;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.TimeFormat;
import com.tg.yj.personal.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Recordings and events of Bob's camera 1001 and recorder 2001: the look-back screen reached from
 * the live view (cloud files of a day from the web stand-in, device recordings from the platform
 * stand-in), the recording query, playback of a recording, the event list and an event's clip.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
	/**
	 * Format of row dates and stream start and end times, which are compared as strings.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private Application app;
	/**
	 * Controllers made by open, paused after each test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		LiveTests.signIn(app);
		// type_edit is static, so a list left in edit mode would carry over; resetting it starts
		// each test outside edit mode.
		AlarmListActivity.type_edit = AlarmListActivity.TYPE_NORMAL;
	}

	@After
	public void tearDown() {
		// Pauses each opened screen; none is destroyed here.
		for (ActivityController<?> controller : opened) {
			controller.pause();
		}
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The look-back screen of camera 1001, from its live view. */
	private VideoLookBackAcitivity lookBack() {
		Intent intent = new Intent(app, OfficeActivity.class);
		// The extras give camera 1001, cid 1, a display name and the live flag.
		intent.putExtra("ipc_id", 1001L);
		intent.putExtra("cid", 1);
		intent.putExtra("ipc_name", "Living room");
		intent.putExtra("is_live", true);
		ActivityController<OfficeActivity> office = Robolectric.buildActivity(OfficeActivity.class, intent).setup();
		// The look-back button starts VideoLookBackAcitivity. The office is paused, and the
		// captured intent builds the look-back screen, which open then tracks.
		office.get().findViewById(R.id.iv_video_loog_back).performClick();
		office.pause();
		return open(VideoLookBackAcitivity.class, LiveTests.started(office.get(), VideoLookBackAcitivity.class));
	}

	private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
		// Returns the first attached fragment of the given type and fails the test when there is
		// none.
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.lv);
	}

	private static int count(ListView list) {
		// Returns -1 until an adapter is set, so a wait for 0 rows cannot pass before the fragment
		// has loaded.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter without a recycled view, not the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String toast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		// Returns an empty string when no toast has shown, so equals checks never meet null.
		return text == null ? "" : text.toString();
	}

	/** Half-hour files from today 00:00:00 until now, as the platform stand-in records them. */
	private static int recordingsToday() {
		Calendar c = Calendar.getInstance();
		// Seconds since midnight, rounded up to whole 1800 s slots. At 01:00:01 that is 3601 s,
		// and (3601 + 1799) / 1800 = 3; at 00:00:00 it is 0.
		int seconds = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		return (seconds + 1799) / 1800;
	}

	private static String today() {
		return TimeFormat.formatDate("yyyy-MM-dd", new Date());
	}

	@Test
	public void cloudFilesOfADayPagedAndPlayed() throws Exception {
		VideoLookBackAcitivity lookBack = lookBack();
		Fragment cloud = fragment(lookBack, com.tg.yj.personal.fragment.CloudStrogeFragment.class);
		ListView files = list(cloud);
		// Today holds two files, listed newest first.
		waitUntil(() -> count(files) == 2);
		assertEquals("09:10:00", text(row(files, 0), R.id.back_date));
		assertEquals("08:00:00", text(row(files, 1), R.id.back_date));

		// the next page adds nothing: the day holds two files
		((com.tg.yj.personal.fragment.CloudStrogeFragment) cloud).onFooterRefresh(null);
		Thread.sleep(500);
		waitUntil(() -> true);
		assertEquals(2, count(files));

		// Clicking the 09:10:00 row starts PlayURLVideoActivity with that file's path and device
		// 1001.
		files.performItemClick(row(files, 0), 0, 0);
		Intent play = LiveTests.started(lookBack, PlayURLVideoActivity.class);
		assertTrue(play.getStringExtra("EXTRA_VIDEO_PATH").endsWith("/rec_091000.mp4"));
		assertEquals(1001L, play.getLongExtra("deviceId", -1));

		// yesterday, picked in the time window, holds none
		cloud.getView().findViewById(R.id.tv_time).performClick();
		// The date button opens a PopupWindow whose wheels are then turned to yesterday.
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		View wheels = picker.getContentView();
		WheelView year = (WheelView) wheels.findViewById(R.id.year);
		// The year index moves by the year difference from its current item: 0 on most days, and
		// -1 on 1 January, when yesterday is in the previous year.
		year.setCurrentItem(year.getCurrentItem() + yesterday.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(yesterday.get(Calendar.MONTH));
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(yesterday.get(Calendar.DAY_OF_MONTH) - 1);
		// Month indexes are Calendar's 0-based months and day indexes are the day minus one;
		// submit writes the date to tv_time as yyyy-MM-dd.
		wheels.findViewById(R.id.btnSubmit).performClick();
		assertEquals(TimeFormat.formatDate("yyyy-MM-dd", yesterday.getTime()), text(cloud.getView(), R.id.tv_time));
		Thread.sleep(500);
		waitUntil(() -> true);
		// An empty day leaves an adapter with 0 rows rather than -1.
		assertEquals(0, count(files));
	}

	@Test
	public void deviceRecordingsOfToday() {
		VideoLookBackAcitivity lookBack = lookBack();
		// The recorder tab adds a second fragment, and fragment() looks for DeviceRecoderFragment
		// only after both are attached.
		lookBack.findViewById(R.id.tv_recoder).performClick();
		waitUntil(() -> lookBack.getFragmentManager().getFragments().size() == 2);
		DeviceRecoderFragment recorder = fragment(lookBack, DeviceRecoderFragment.class);
		ListView rows = list(recorder);
		// Computed once, before waiting, from the time of day.
		int expected = recordingsToday();
		waitUntil(() -> count(rows) == expected);
		// the day's first file starts at its first second
		assertEquals(today() + " 00:00:00", text(row(rows, 0), R.id.back_date));
		assertEquals(View.GONE, recorder.getView().findViewById(R.id.enptyView).getVisibility());

		// no alarm recordings in this period: the code's tip and the empty view
		recorder.setRecodeText(app.getString(R.string.alarm_recoder));
		// Switching the text to alarm recordings and refreshing the header reloads the list; the
		// tip toast and the visible empty view show it came back empty.
		recorder.onHeaderRefresh(null);
		waitUntil(() -> toast().equals("该时间段无录像"));
		assertEquals(View.VISIBLE, recorder.getView().findViewById(R.id.enptyView).getVisibility());
	}

	/** Turns the date-time picker that the button opens to the given time and confirms. */
	private static void pick(Activity screen, int button, Calendar c) {
		screen.findViewById(button).performClick();
		// The year wheel counts from 2000, so 2024 is index 24. Month uses Calendar's 0-based
		// value, day is minus one, and hour, minute and second map directly.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wv_year)).setCurrentItem(c.get(Calendar.YEAR) - 2000);
		((WheelView) dialog.findViewById(R.id.wv_month)).setCurrentItem(c.get(Calendar.MONTH));
		((WheelView) dialog.findViewById(R.id.wv_day)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		((WheelView) dialog.findViewById(R.id.wv_hour)).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		((WheelView) dialog.findViewById(R.id.wv_minute)).setCurrentItem(c.get(Calendar.MINUTE));
		((WheelView) dialog.findViewById(R.id.wv_secend)).setCurrentItem(c.get(Calendar.SECOND));
		dialog.findViewById(R.id.btn_dialog_set_time_confirm).performClick();
		// the choice reaches the screen when the dialog has gone
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar at(int field, int amount) {
		// Now, moved by amount in field; for example, at(Calendar.HOUR_OF_DAY, 1) is one hour
		// ahead.
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return c;
	}

	@Test
	public void queryRefusesLongAndFutureWindowsAndReturnsAGoodOne() throws Exception {
		VideoLookBackAcitivity lookBack = lookBack();
		lookBack.findViewById(R.id.tv_recoder).performClick();
		waitUntil(() -> lookBack.getFragmentManager().getFragments().size() == 2);
		// The header's right button starts QueryDeviceRecoderActivity for a result, and the
		// captured intent builds it.
		lookBack.findViewById(R.id.iv_head_title_right).performClick();
		ShadowActivity.IntentForResult request = shadowOf(lookBack).getNextStartedActivityForResult();
		assertEquals(QueryDeviceRecoderActivity.class.getName(), request.intent.getComponent().getClassName());
		QueryDeviceRecoderActivity query = open(QueryDeviceRecoderActivity.class, request.intent);

		// An end one hour in the future is refused at once with the time_former_now tip.
		pick(query, R.id.end_time, at(Calendar.HOUR_OF_DAY, 1));
		waitUntil(() -> toast().equals(app.getString(R.string.time_former_now)));

		// A start two days back and an end a minute ago span more than a day, so the query shows
		// its tip instead of finishing.
		pick(query, R.id.start_time, at(Calendar.DAY_OF_MONTH, -2));
		pick(query, R.id.end_time, at(Calendar.MINUTE, -1));
		query.findViewById(R.id.start_query).performClick();
		waitUntil(() -> toast().equals("查询的时间不能大于一天"));

		// Moving the start to an hour ago leaves a window just under an hour. The query accepts it
		// and returns RESULT_OK with recodeType 2.
		Calendar start = at(Calendar.HOUR_OF_DAY, -1);
		pick(query, R.id.start_time, start);
		query.findViewById(R.id.start_query).performClick();
		waitUntil(query::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(query).getResultCode());
		Intent answer = shadowOf(query).getResultIntent();
		assertEquals(2, answer.getIntExtra("recodeType", 0));

		// The list is read right after the result with no wait, and its first row starts at the
		// picked start second.
		shadowOf(lookBack).receiveResult(request.intent, Activity.RESULT_OK, answer);
		ListView rows = list(fragment(lookBack, DeviceRecoderFragment.class));
		assertTrue(count(rows) >= 2);
		assertEquals(FORMAT.format(start.getTime()), text(row(rows, 0), R.id.back_date));
	}

	@Test
	public void playsARecordingWithVolumeAndLeavesItsPictureAsThumbnail() {
		VideoLookBackAcitivity lookBack = lookBack();
		lookBack.findViewById(R.id.tv_recoder).performClick();
		waitUntil(() -> lookBack.getFragmentManager().getFragments().size() == 2);
		DeviceRecoderFragment recorder = fragment(lookBack, DeviceRecoderFragment.class);
		ListView rows = list(recorder);
		waitUntil(() -> count(rows) > 0);
		rows.performItemClick(row(rows, 0), 0, 0);
		ShadowActivity.IntentForResult request = shadowOf(lookBack).getNextStartedActivityForResult();
		DeviceRecoderActivity player = open(DeviceRecoderActivity.class, request.intent);
		// isPlaying is a static flag on DeviceRecoderActivity, polled until playback begins.
		waitUntil(() -> DeviceRecoderActivity.isPlaying);
		assertEquals(View.GONE, player.findViewById(R.id.loadText).getVisibility());

		SeekBar volume = (SeekBar) player.findViewById(R.id.sb_volume);
		// Setting the bar to 3 sets the music stream volume to 3 and mirrors the value on the
		// landscape bar.
		volume.setProgress(3);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, ((SeekBar) player.findViewById(R.id.sb_landscape_volume)).getProgress());

		// Cancel finishes with a screenshot path in the result, named from the 10011_2_ prefix,
		// today's date and the row's 00:00:00 start, with .bmp.
		player.findViewById(R.id.paly_cancle).performClick();
		waitUntil(player::isFinishing);
		Intent answer = shadowOf(player).getResultIntent();
		File picture = new File(answer.getStringExtra("screenshotPath"));
		assertTrue(picture.isFile());
		assertEquals(new File(FileUtils.getDeviceRecodePath(app), "10011_2_" + today() + " 00:00:00.bmp"), picture);

		// After the result, a newly built first row must show that picture decoded with
		// inSampleSize 3, compared pixel by pixel with sameAs.
		shadowOf(lookBack).receiveResult(request.intent, Activity.RESULT_OK, answer);
		ImageView thumbnail = (ImageView) row(rows, 0).findViewById(R.id.back_image);
		// the picture, not the default icon
		BitmapFactory.Options third = new BitmapFactory.Options();
		third.inSampleSize = 3;
		Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		assertTrue(shown.sameAs(BitmapFactory.decodeFile(picture.getPath(), third)));
	}

	private AlarmListActivity events(int deviceId, int deviceType) {
		// Opens the list with EXTRA_ACTIVITY_TYPE 0; tests use device 1001 with type 1 and 2001
		// with type 6.
		Intent intent = new Intent(app, AlarmListActivity.class);
		intent.putExtra(AlarmListActivity.EXTRA_DEVICE_ID, deviceId);
		intent.putExtra(AlarmListActivity.EXTRA_ACTIVITY_TYPE, 0);
		intent.putExtra(AlarmListActivity.EXTRA_DEVICE_TYPE, deviceType);
		return open(AlarmListActivity.class, intent);
	}

	@Test
	public void eventListWithDatesPagingAndPlay() {
		// as the camera row's events button opens it
		AlarmListActivity events = events(1001, 1);
		ListView rows = (ListView) events.findViewById(R.id.lv_list);
		// Camera 1001 has three events, and the first row's date reads as the today string.
		waitUntil(() -> count(rows) == 3);
		assertEquals(app.getString(R.string.today), text(row(rows, 0), R.id.txt_date_time));
		assertEquals("motion detected", text(row(rows, 0), R.id.tv_alarm));

		// A footer refresh past the only page shows the not_data toast.
		events.onFooterRefresh(null);
		waitUntil(() -> toast().equals(app.getString(R.string.not_data)));

		// The row's play button opens OfficeActivity for ipc_id 1001 and cid 1.
		row(rows, 0).findViewById(R.id.paly).performClick();
		Intent live = LiveTests.started(events, OfficeActivity.class);
		assertEquals(1001L, live.getLongExtra("ipc_id", 0));
		assertEquals(1, live.getIntExtra("cid", 0));
	}

	@Test
	public void eventsDeletedBySelectionAndByRow() {
		AlarmListActivity events = events(1001, 1);
		ListView rows = (ListView) events.findViewById(R.id.lv_list);
		waitUntil(() -> count(rows) == 3);
		// The header's right button enters edit mode and shows delete; in that mode a row click
		// selects the row.
		events.findViewById(R.id.tv_head_title_right).performClick();
		assertEquals(View.VISIBLE, events.findViewById(R.id.delete).getVisibility());
		rows.performItemClick(row(rows, 0), 0, 0);
		events.findViewById(R.id.delete).performClick();
		// Deleting the selected row leaves two.
		waitUntil(() -> count(rows) == 2);

		// nothing selected: nothing is sent again
		events.findViewById(R.id.delete).performClick();
		// A second delete with nothing selected shows only the tip.
		waitUntil(() -> toast().equals("没有选中要删除的警报"));

		// The row's own delete button removes it without any selection.
		row(rows, 1).findViewById(R.id.item_delete).performClick();
		waitUntil(() -> count(rows) == 1);
		// the web API keeps one event of the camera
		events.onHeaderRefresh(null);
		// After a header refresh from the web API, the single remaining row must read motion
		// detected.
		waitUntil(() -> count(rows) == 1 && text(row(rows, 0), R.id.tv_alarm).equals("motion detected"));
	}

	@Test
	public void backInEditModeOnlyLeavesEditMode() {
		AlarmListActivity events = events(1001, 1);
		ListView rows = (ListView) events.findViewById(R.id.lv_list);
		waitUntil(() -> count(rows) == 3);
		events.findViewById(R.id.tv_head_title_right).performClick();
		// Both down and up are sent, as a real back press would send them. The screen stays open,
		// and delete is hidden again.
		events.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		events.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(events.isFinishing());
		assertEquals(View.GONE, events.findViewById(R.id.delete).getVisibility());
	}

	@Test
	public void eventClipPlaysPausesResumesAndSeeks() throws Exception {
		// as the recorder row's events button opens it, for the recorder
		AlarmListActivity events = events(2001, 6);
		ListView rows = (ListView) events.findViewById(R.id.lv_list);
		// Recorder 2001 has one event.
		waitUntil(() -> count(rows) == 1);
		row(rows, 0).findViewById(R.id.paly).performClick();
		PlayAlarmActivity clip = open(PlayAlarmActivity.class, LiveTests.started(events, PlayAlarmActivity.class));

		// The event is at today 07:30:00. The stream runs from 15 s before to 60 s after it, so
		// the bar's max is 75000 ms and the label total reads 01:15.
		String alarm = today() + " 07:30:00";
		Date alarmTime = FORMAT.parse(alarm);
		assertEquals(FORMAT.format(new Date(alarmTime.getTime() - 15000)), clip.streamParams.getStarttime());
		assertEquals(FORMAT.format(new Date(alarmTime.getTime() + 60000)), clip.streamParams.getEndtime());
		SeekBar bar = (SeekBar) clip.findViewById(R.id.seekbar);
		assertEquals(75000, bar.getMax());
		TextView time = (TextView) clip.findViewById(R.id.paly_time);
		// Two seconds in, the label reads 00:02/01:15.
		waitUntil(() -> time.getText().toString().equals("00:02/01:15"));

		clip.findViewById(R.id.iv_paly_button).performClick(); // pause
		clip.findViewById(R.id.iv_paly_button).performClick(); // resume where it paused
		// Resuming restarts the stream where it paused: 07:29:45 plus the 2000 ms played gives a
		// start of 07:29:47.
		assertEquals(FORMAT.format(new Date(alarmTime.getTime() - 15000 + 2000)), clip.streamParams.getStarttime());
		waitUntil(() -> time.getText().toString().equals("00:03/01:15"));

		// Moves to 37500 ms, half of 75000, and releases; the seek reaches the player only on stop
		// tracking, and the label then reads 00:38/01:15.
		bar.setProgress(37500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitUntil(() -> time.getText().toString().equals("00:38/01:15"));
	}
}
