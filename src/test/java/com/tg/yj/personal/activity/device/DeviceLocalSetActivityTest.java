/*
 * Robolectric tests of the local settings screen for a device bound through LanScreens. One test
 * opens it on a recorder found on the LAN, checks which setting rows show, and presses back to
 * confirm the logout. The other binds a device absent from the LAN and expects the not-found tip
 * and the screen closing.
 */
package com.tg.yj.personal.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.tg.sdk.lib.NetDeviceSDK;
import com.tg.yj.personal.R;
import com.tg.yj.personal.inet.LanTestNet;
import com.tg.yj.personal.utils.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceLocalSetActivityTest {

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(DeviceLocalSetActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theRecorderIsFoundLoggedInAndItsRowsShownAndBackLogsOut() {
        // LAN device 2 bound as cloud type 2 with two child channels; the rows asserted below are
        // the ones this kind shows.
        LanScreens.bind(LanTestNet.device(2), 2, 2);
        DeviceLocalSetActivity a = LanScreens.openLocalSettings(true).get();

        for (int id : new int[]{R.id.ll_network_setting, R.id.ll_restart_device, R.id.ll_root, R.id.ll_hard_disk_info,
                R.id.ll_time_setting, R.id.ll_24_hours_record, R.id.pull_down, R.id.ll_channel_setting}) {
            // The resource entry name is the failure message, so a hidden row is reported by name.
            assertTrue(a.getResources().getResourceEntryName(id), shown(a, id));
        }
        // For this multi-channel kind the single-camera recording box stays hidden; per-channel
        // recording is reached through pull_down instead.
        assertEquals(View.GONE, a.findViewById(R.id.ll_sensor_setting).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cb_24_hours_record).getVisibility());

        // Read before back, because logout sets the handle to 0 and the old value is needed to
        // query the device afterwards.
        int handle = DeviceManager.getDeviceManager().getDeviceLoginHandle();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LanScreens.waitFor("logout", () -> DeviceManager.getDeviceManager().getDeviceLoginHandle() == 0);
        assertTrue(a.isFinishing());
        // A time query on the old handle answers with error -1, showing the SDK session itself was
        // closed, not just the handle cleared.
        assertTrue(NetDeviceSDK.getInstance().NetDevice_GetDeviceTime(handle).contains("\"error\":-1"));
    }

    @Test
    public void aDeviceThatIsNotOnTheLanGivesTheNotFoundTip() {
        LanTestNet.Device absent = new LanTestNet.Device();
        absent.name = "NVR99999";
        LanScreens.bind(absent, 2, 1);
        // false makes openLocalSettings skip waiting for a login that never comes.
        DeviceLocalSetActivity a = LanScreens.openLocalSettings(false).get();
        LanScreens.waitForToast("局域网内搜索不到该设备");
        assertTrue(a.isFinishing());
    }
}
