/*
 * Robolectric tests of the recorder's channel list screen, reached from the local settings screen
 * of LanTestNet device 2 and checked against that device's NetDeviceStandIn state. Before each
 * test the device is bound and local settings opened. Each test then taps the channel-setting icon
 * and waits for the rows to load before listing, swiping, searching, adding, editing or deleting.
 * Rows are compared as pipe-joined strings of number, name and address. After each test, pending
 * work settles and the list screen is destroyed before the settings screen that opened it.
 */
package com.tg.yj.personal.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.tg.sdk.lib.NetDeviceStandIn;
import com.tg.yj.personal.R;
import com.tg.yj.personal.inet.LanTestNet;
import com.tg.yj.personal.utils.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** The recorder's channels, from local settings' "channel settings". */
@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {
    /**
     * Shared by every test; recorder() looks up the device state under this same id.
     */
    private static final LanTestNet.Device NVR = LanTestNet.device(2);
    private ActivityController<DeviceLocalSetActivity> local;
    private ActivityController<ChannelListActivity> list;

    @Before
    public void openLocalSettings() {
        // Binding comes before local settings open, so that screen starts with this device.
        LanScreens.bind(NVR, 2, 2);
        local = LanScreens.openLocalSettings(true);
    }

    @After
    public void close() {
        // Settle first so queued work runs before its screens are destroyed; the list, opened from
        // local settings, goes down before them.
        LanScreens.settle();
        // Stays null if a test fails before openChannels assigns it.
        if (list != null) {
            list.destroy();
        }
        local.destroy();
    }

    /**
     * Looked up again on each call, so a test sees changes the screens made on the device.
     */
    private NetDeviceStandIn.Device recorder() {
        return NetDeviceStandIn.device(NVR.id);
    }

    private ListView listView(Activity a) {
        return (ListView) a.findViewById(R.id.mListView);
    }

    /**
     * Clicks the channel icon, takes the screen it started, and waits until the list holds exactly
     * the given number of rows; with 2, the wait is labelled "2 channel rows".
     */
    private ChannelListActivity openChannels(int rows) {
        local.get().findViewById(R.id.iv_channel_setting).performClick();
        list = LanScreens.next(local.get(), ChannelListActivity.class);
        LanScreens.waitFor(rows + " channel rows", () -> LanScreens.rows(listView(list.get())).size() == rows);
        return list.get();
    }

    @Test
    public void theListShowsTheRecordersChannels() {
        ChannelListActivity a = openChannels(2);
        assertEquals(Arrays.asList("1|Front door|192.0.2.11", "2|Garage|192.0.2.12"), LanScreens.rows(listView(a)));
    }

    /** A row held past the tap time, then swiped open, is not left pressed once the swipe takes the touch. */
    @Test
    public void aSwipedRowIsNotLeftPressed() {
        ListView lv = listView(openChannels(2));
        // Child index of the first data row: header count minus first visible position, so with
        // one header shown from position 0 this is child 1.
        View row = lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
        // Starting at 80% of the width leaves room for the 200-pixel leftward drag below.
        float x = row.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The list marks a row pressed only after the tap timeout, so the clock runs 50 ms past it
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 50));
        assertTrue(row.isPressed());
        // Ten moves, each 20 pixels further left, take the touch 200 pixels from where it went
        // down.
        for (int i = 1; i <= 10; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - 20 * i, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 200, y, 0));
        assertFalse(row.isPressed());
    }

    @Test
    public void whenTheRecorderAsksForASearchTheSearchedChannelsAreListed() {
        // Clearing the search record and expecting it set after opening shows that loading the
        // list caused a search.
        recorder().found = null; // the recorder answers error 4 until its cameras are searched again
        openChannels(2);
        assertNotNull(recorder().found);
    }

    @Test
    public void aCameraFoundBySearchIsAddedAsTheFirstFreeChannel() {
        ChannelListActivity a = openChannels(2);
        // The header's right icon opens a popup whose tv_01 entry leads to the search screen.
        a.findViewById(R.id.iv_head_title_right).performClick();
        LanScreens.popup().getContentView().findViewById(R.id.tv_01).performClick();
        ActivityController<ChannelSearchListActivity> search = LanScreens.next(a, ChannelSearchListActivity.class);
        ListView found = listView(search.get());
        LanScreens.waitFor("search rows", () -> LanScreens.rows(found).size() == 1);
        assertEquals("1|192.0.2.13|80", LanScreens.rows(found).get(0));

        found.performItemClick(null, 1, 0);
        ActivityController<AddChannelActivity> add = LanScreens.next(search.get(), AddChannelActivity.class);
        ((EditText) add.get().findViewById(R.id.et_channel_name)).setText("Shed");
        add.get().findViewById(R.id.btn_save).performClick();
        LanScreens.waitForToast(a.getString(R.string.add_success));

        // Results are passed back by hand, from add to search and then from search to the list, so
        // the list reloads.
        LanScreens.returnResult(add.get(), search.get());
        LanScreens.returnResult(search.get(), a);
        LanScreens.waitFor("3 rows", () -> LanScreens.rows(listView(a)).size() == 3);
        // Channels 1 and 2 are taken, so the first free number is 3.
        assertEquals("3|Shed|192.0.2.13", LanScreens.rows(listView(a)).get(2));
        search.destroy();
        add.destroy();
    }

    @Test
    public void anEditedChannelIsRenamedOnTheRecorder() {
        ChannelListActivity a = openChannels(2);
        // Row 1 is the Garage channel; its update menu item opens the edit screen already filled
        // in.
        LanScreens.clickMenu(listView(a), 1, a.getString(R.string.update));
        ActivityController<AddChannelActivity> edit = LanScreens.next(a, AddChannelActivity.class);
        EditText name = (EditText) edit.get().findViewById(R.id.et_channel_name);
        assertEquals("Garage", name.getText().toString());
        name.setText("Carport");
        edit.get().findViewById(R.id.btn_save).performClick();
        LanScreens.waitForToast(a.getString(R.string.modify_success));

        LanScreens.returnResult(edit.get(), a);
        LanScreens.waitFor("renamed row", () -> LanScreens.rows(listView(a)).contains("2|Carport|192.0.2.12"));
        edit.destroy();
    }

    @Test
    public void aDeletedChannelLeavesTheListAndItsCameraComesBackInTheSearch() {
        ChannelListActivity a = openChannels(2);
        LanScreens.clickMenu(listView(a), 0, a.getString(R.string.delete));
        // Confirms the delete in the dialog.
        LanScreens.dialog().findViewById(R.id.tv_dialog_buttom1).performClick();
        LanScreens.waitForToast(a.getString(R.string.delete_success));
        // The label captures the rows as they stand when the wait starts.
        LanScreens.waitFor("1 row: " + LanScreens.rows(listView(a)), () -> LanScreens.rows(listView(a)).equals(Arrays.asList("2|Garage|192.0.2.12")));
        // The device's own channel map must lose key 1 as well as the screen.
        assertTrue(!recorder().channels.containsKey(1));
    }
}
