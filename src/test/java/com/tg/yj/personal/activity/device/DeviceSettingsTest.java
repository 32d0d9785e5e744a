/*
 * Robolectric tests of the screens reached from local settings on a bound recorder or camera:
 * clock, hard disk, restart, cache clear, 24-hour recording and network address. Each test binds a
 * device through LanScreens, opens local settings, clicks into a screen and drives it. It then
 * waits on the main looper for a toast or view text. Finally it checks the state NetDeviceStandIn
 * recorded for that device or what the SDK reports. Every test sets local, directly or through
 * openRecorder, because close destroys it after each test.
 */
package com.tg.yj.personal.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.sdk.lib.NetDeviceSDK;
import com.tg.sdk.lib.NetDeviceStandIn;
import com.tg.yj.personal.R;
import com.tg.yj.personal.inet.LanTestNet;
import com.tg.yj.personal.utils.DeviceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.ntp.NtpStandIn;

/** The recorder's and the camera's settings reached from local settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * Fixed LAN test devices: index 2 is used as the recorder and index 0 as the camera.
     */
    private static final LanTestNet.Device NVR = LanTestNet.device(2);
    private static final LanTestNet.Device IPC = LanTestNet.device(0);
    private ActivityController<DeviceLocalSetActivity> local;

    private DeviceLocalSetActivity openRecorder() {
        LanScreens.bind(NVR, 2, 2);
        local = LanScreens.openLocalSettings(true);
        return local.get();
    }

    @After
    public void close() {
        local.destroy();
    }

    /** The device's clock as the SDK tells it, in ms. */
    private static long deviceClock() throws Exception {
        // Reads the time over the current login handle; the SDK answers JSON whose time field is
        // parsed as yyyy-MM-dd HH:mm:ss in the default time zone, the same zone the phone-side
        // comparisons use.
        String time = new JSONObject(NetDeviceSDK.getInstance()
                .NetDevice_GetDeviceTime(DeviceManager.getDeviceManager().getDeviceLoginHandle())).getString("time");
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
    }

    private TimeSettingActivity openClock(DeviceLocalSetActivity a) {
        // The device time arrives asynchronously, so the screen is returned only once
        // tv_device_time is non-empty.
        a.findViewById(R.id.iv_time_setting).performClick();
        TimeSettingActivity t = LanScreens.next(a, TimeSettingActivity.class).get();
        LanScreens.waitFor("device time", () -> ((TextView) t.findViewById(R.id.tv_device_time)).getText().length() > 0);
        return t;
    }

    @Test
    public void theClockReadsTheDevicesTimeAndIsSetByHandToThePhonesTime() throws Exception {
        DeviceLocalSetActivity a = openRecorder();
        // Puts the recorder's clock 400 days behind (400 × 86,400,000 ms) before the clock screen
        // opens, so its first read already shows a date far from the phone's.
        NetDeviceStandIn.device(NVR.id).clockOffset = -86400000L * 400;
        TimeSettingActivity t = openClock(a);
        String shown = ((TextView) t.findViewById(R.id.tv_device_time)).getText().toString();
        // Only the first ten characters, the date, are compared, so the seconds the read takes
        // don't matter.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis() - 86400000L * 400),
                shown.substring(0, 10));

        // Saving before a sync mode is chosen must only produce the select-mode tip.
        t.findViewById(R.id.save_time).performClick();
        LanScreens.waitForToast(t.getString(R.string.select_check_time));

        t.findViewById(R.id.pull_down).performClick();
        LanScreens.popup().getContentView().findViewById(R.id.pop_check_time_manual).performClick();
        t.findViewById(R.id.save_time).performClick();
        LanScreens.waitForToast(t.getString(R.string.save_success));
        // Within 5 s of the phone: the manual choice writes the phone's time, undoing the 400-day
        // offset.
        assertTrue(Math.abs(deviceClock() - System.currentTimeMillis()) < 5000);
        // Calendar numbers Sunday 1 through Saturday 7, so minus 1 gives the device's 0-based
        // weekday; a Wednesday is 4 − 1 = 3.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, NetDeviceStandIn.device(NVR.id).weekday);
    }

    @Test
    public void theNtpChoiceSetsTheNetworksTimeNotThePhones() throws Exception {
        // Three hours, 3 × 3600 × 1000 = 10,800,000 ms, far enough that saving the phone's time
        // instead would fail the 5 s check below.
        long ahead = 3 * 3600 * 1000L;
        // Its clock runs ahead by that amount; it is closed in finally so a failing test does not
        // leave it running.
        NtpStandIn ntp = new NtpStandIn(123, ahead);
        try {
            TimeSettingActivity t = openClock(openRecorder());
            ((TextView) t.findViewById(R.id.tv_device_time)).setText("");
            // The time text was cleared just above, so the wait below sees only the network time
            // written after the NTP choice, not the earlier device time.
            t.findViewById(R.id.pull_down).performClick();
            LanScreens.popup().getContentView().findViewById(R.id.pop_check_time_ntp).performClick();
            LanScreens.waitFor("network time", () -> ((TextView) t.findViewById(R.id.tv_device_time)).getText().length() > 0);
            t.findViewById(R.id.save_time).performClick();
            LanScreens.waitForToast(t.getString(R.string.save_success));
            // Compared with the NTP server's own now(), not the phone's clock.
            assertTrue(Math.abs(deviceClock() - ntp.now()) < 5000);
        } finally {
            ntp.close();
        }
    }

    @Test
    public void theHardDiskShowsTheRecordersCapacity() {
        DeviceLocalSetActivity a = openRecorder();
        a.findViewById(R.id.iv_hard_disk_info).performClick();
        HardDiskActivity h = LanScreens.next(a, HardDiskActivity.class).get();
        // Capacity loads asynchronously; the wait is on the total size, and the free size is
        // checked once it has appeared.
        LanScreens.waitFor("capacity", () -> "1.82TB".contentEquals(((TextView) h.findViewById(R.id.tv_total_size)).getText()));
        assertEquals("1.33TB", ((TextView) h.findViewById(R.id.tv_surplus_size)).getText().toString());
    }

    @Test
    public void theRecorderRestartsOnConfirm() {
        DeviceLocalSetActivity a = openRecorder();
        a.findViewById(R.id.ll_restart_device).performClick();
        // Confirms on the last shown dialog; the reboot count must then be exactly one.
        LanScreens.dialog().findViewById(R.id.dialog_btn_delete_confirm).performClick();
        LanScreens.waitForToast(a.getString(R.string.set_successfully));
        assertEquals(1, NetDeviceStandIn.device(NVR.id).reboots);
    }

    @Test
    public void theRecordersCacheIsClearedOnConfirm() {
        DeviceLocalSetActivity a = openRecorder();
        a.findViewById(R.id.ll_root).performClick();
        LanScreens.dialog().findViewById(R.id.dialog_btn_delete_confirm).performClick();
        LanScreens.waitForToast(a.getString(R.string.set_successfully));
        assertEquals(1, NetDeviceStandIn.device(NVR.id).cacheClears);
    }

    @Test
    public void eachRecorderChannelShowsAndSetsIts24HourRecording() {
        LanScreens.bind(NVR, 2, 2);
        // Channel index 1, the second channel, starts with recording on, set before the screen
        // opens so its first query sees it.
        NetDeviceStandIn.device(NVR.id).record.put(1, 1);
        local = LanScreens.openLocalSettings(true);
        DeviceLocalSetActivity a = local.get();
        a.findViewById(R.id.pull_down).performClick();
        ListView rows = (ListView) LanScreens.popup().getContentView().findViewById(R.id.pop_lv);
        // getView builds a fresh row from the adapter each call, so each check reads the adapter's
        // current state.
        LanScreens.waitFor("channel 2 ticked", () -> ((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.cb)).isChecked());
        CheckBox first = (CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.cb);
        assertEquals("通道1", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_name)).getText().toString());
        assertFalse(first.isChecked());
        // Setting the box fires its change listener, which is expected to store recording on for
        // channel index 0.
        first.setChecked(true);
        LanScreens.waitForToast(a.getString(R.string.set_successfully));
        assertEquals(Integer.valueOf(1), NetDeviceStandIn.device(NVR.id).record.get(0));
    }

    @Test
    public void theCameraShowsAndSetsIts24HourRecording() {
        LanScreens.bind(IPC, 1, 0);
        // The camera starts with recording on, so the box must come up ticked and one click turns
        // it off, stored as 0.
        NetDeviceStandIn.device(IPC.id).record.put(0, 1);
        local = LanScreens.openLocalSettings(true);
        DeviceLocalSetActivity a = local.get();
        CheckBox box = (CheckBox) a.findViewById(R.id.cb_24_hours_record);
        LanScreens.waitFor("box ticked", box::isChecked);
        box.performClick();
        LanScreens.waitForToast(a.getString(R.string.set_successfully));
        assertEquals(Integer.valueOf(0), NetDeviceStandIn.device(IPC.id).record.get(0));
    }

    @Test
    public void aNewAddressIsSavedAndTheDeviceFoundAgain() {
        DeviceLocalSetActivity a = openRecorder();
        a.findViewById(R.id.iv_network_setting).performClick();
        NetWorkConfigActivity n = LanScreens.next(a, NetWorkConfigActivity.class).get();
        EditText ip = (EditText) n.findViewById(R.id.et_ip_address);
        // The form fills asynchronously; its address must match the device's.
        LanScreens.waitFor("address", () -> NVR.ip.contentEquals(ip.getText()));
        assertEquals("02:00:00:00:01:00", ((EditText) n.findViewById(R.id.et_mac_address)).getText().toString());
        // An octet above 255 must be refused with the invalid-format tip before a valid address is
        // saved.
        ip.setText("192.0.2.300");
        n.findViewById(R.id.btn_save).performClick();
        LanScreens.waitForToast(n.getString(R.string.invalid_format_of_the_ip));
        ip.setText("192.0.2.101");
        n.findViewById(R.id.btn_save).performClick();
        LanScreens.waitForToast(n.getString(R.string.save_success));
        assertEquals("192.0.2.101", NetDeviceStandIn.device(NVR.id).networks.get(0).optString("ip"));

        // Taken before returning the result; a larger handle afterwards shows local settings
        // logged in again to the changed device.
        final int before = DeviceManager.getDeviceManager().getDeviceLoginHandle();
        LanScreens.returnResult(n, a);
        LanScreens.waitFor("login again", () -> DeviceManager.getDeviceManager().getDeviceLoginHandle() > before);
        // Local settings stays open after the re-login and closes only on the title's back arrow.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_head_title_left).performClick();
        assertTrue(a.isFinishing());
    }
}
