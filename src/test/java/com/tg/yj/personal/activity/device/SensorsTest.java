/*
 * Robolectric tests that go from the local settings screen of LAN device 0 into its sensor screen.
 * They check that the sensor group rows, the arm buttons, and the add, delete and preset-binding
 * flows agree with the device record that NetDeviceStandIn keeps for that camera. openSensors
 * binds the device and marks it armed. It then opens local settings, clicks into the sensor screen
 * and waits until the door group shows one sensor, so every test starts armed with one door sensor
 * loaded. Group rows are read by asking the ListView adapter for a fresh row view, and every wait
 * goes through LanScreens.waitFor.
 */
package com.tg.yj.personal.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tg.sdk.lib.NetDeviceStandIn;
import com.tg.yj.personal.R;
import com.tg.yj.personal.inet.LanTestNet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The alarm sensors of a camera whose serial has "VS", reached from its local settings. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    private static final LanTestNet.Device IPC = LanTestNet.device(0);
    /**
     * DOOR and PIR serve both as group names and as adapter positions in group(), so the door
     * group is row 1 and the PIR group is row 2.
     */
    private static final int DOOR = 1;
    private static final int PIR = 2;
    private ActivityController<DeviceLocalSetActivity> local;
    private DeviceSensorActivity sensors;

    @Before
    public void openSensors() {
        LanScreens.bind(IPC, 1, 0);
        // Starting armed lets the first test check that the arm button is highlighted before it
        // disarms.
        NetDeviceStandIn.device(IPC.id).armed = 1;
        local = LanScreens.openLocalSettings(true);
        DeviceLocalSetActivity a = local.get();
        // The sensor entry must be visible for the click below to lead anywhere, so a hidden entry
        // fails here and not later, while waiting for the next screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sensor_setting).getVisibility());
        a.findViewById(R.id.iv_sensor_setting).performClick();
        sensors = LanScreens.next(a, DeviceSensorActivity.class).get();
        // Waiting for one door sensor means the list has loaded from the camera before any test
        // reads or clicks it.
        waitForCount(DOOR, 1);
    }

    @After
    public void close() {
        local.destroy();
    }

    private static NetDeviceStandIn.Device camera() {
        return NetDeviceStandIn.device(IPC.id);
    }

    /**
     * Builds a new row view from the adapter instead of finding one on screen, so each call
     * reflects the adapter's current data without needing layout.
     */
    private View group(int type) {
        ListView list = (ListView) sensors.findViewById(R.id.mListView);
        return list.getAdapter().getView(type, null, list);
    }

    private void waitForCount(int type, int count) {
        // The expected text is the two resource strings around the count, joined by single spaces;
        // a count of 1 gives "<prefix> 1 <suffix>", which must match the row exactly.
        String text = sensors.getString(R.string.already_add_sensor_count) + " " + count + " "
                + sensors.getString(R.string.already_add_sensor_count_1);
        LanScreens.waitFor("count " + count + " of group " + type,
                () -> text.equals(((TextView) group(type).findViewById(R.id.txt_count)).getText().toString()));
    }

    private DeviceSensorDetailActivity openDoorSensors() {
        group(DOOR).findViewById(R.id.img_sensor).performClick();
        return LanScreens.next(sensors, DeviceSensorDetailActivity.class).get();
    }

    @Test
    public void theGroupsCountTheCamerasSensorsAndDisarmingReachesIt() {
        waitForCount(PIR, 0);
        // This colour marks the active arming button, first the arm button and, after the click,
        // the disarm button.
        int highlighted = sensors.getResources().getColor(R.color.naples_yellow);
        LanScreens.waitFor("armed shown",
                () -> ((TextView) sensors.findViewById(R.id.btn_set_defense)).getCurrentTextColor() == highlighted);
        sensors.findViewById(R.id.btn_cancel_defense).performClick();
        LanScreens.waitForToast(sensors.getString(R.string.cancel_defense_success));
        // The record's armed flag going from 1 to 0 shows the disarm reached the camera and did
        // not only change the screen.
        assertEquals(0, camera().armed);
        assertEquals(highlighted, ((TextView) sensors.findViewById(R.id.btn_cancel_defense)).getCurrentTextColor());
    }

    @Test
    public void aPairedSensorIsAddedToItsGroup() {
        group(PIR).findViewById(R.id.btn_add_sensor).performClick();
        ActivityController<AddDeviceSensorActivity> add = LanScreens.next(sensors, AddDeviceSensorActivity.class);
        LanScreens.waitFor("pairing result", () -> LanScreens.dialog().isShowing());
        assertEquals(sensors.getString(R.string.add_success_1),
                ((TextView) LanScreens.dialog().findViewById(R.id.tv_add_status)).getText().toString());
        LanScreens.dialog().findViewById(R.id.btn_ok).performClick();
        // Handing the add screen's result back makes the sensor screen reload, which is what moves
        // the PIR count from 0 to 1.
        LanScreens.returnResult(add.get(), sensors);
        waitForCount(PIR, 1);
        add.destroy();
    }

    @Test
    public void aDeletedSensorLeavesTheCameraAndItsGroup() {
        DeviceSensorDetailActivity detail = openDoorSensors();
        ListView list = (ListView) detail.findViewById(R.id.mListView);
        // Only data rows are counted, with headers and footers subtracted, so the single door
        // sensor from setup gives 1.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        LanScreens.clickMenuItem(list, 0, 0);
        LanScreens.dialog().findViewById(R.id.tv_dialog_buttom1).performClick();
        LanScreens.waitForToast(detail.getString(R.string.delete_success));
        // The record held only that one door sensor, so it is now empty.
        assertTrue(camera().sensors.isEmpty());

        detail.findViewById(R.id.iv_head_title_left).performClick();
        // Returning the result makes the sensor screen refresh, so the door group drops to 0.
        LanScreens.returnResult(detail, sensors);
        waitForCount(DOOR, 0);
    }

    @Test
    public void aSensorIsBoundToAPreset() throws Exception {
        DeviceSensorDetailActivity detail = openDoorSensors();
        ListView list = (ListView) detail.findViewById(R.id.mListView);
        // The first data row sits after the headers, so its index is the header count.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.img_sensor).performClick();
        ModifyDeviceSensorActivity modify = LanScreens.next(detail, ModifyDeviceSensorActivity.class).get();
        Spinner presets = (Spinner) modify.findViewById(R.id.sp_bind_position);
        // The spinner fills once the camera's presets arrive, and the test waits for three
        // entries.
        LanScreens.waitFor("presets", () -> presets.getCount() == 3);
        assertEquals("Gate", presets.getItemAtPosition(1));
        presets.setSelection(1);
        modify.findViewById(R.id.tv_head_title_right).performClick();
        LanScreens.waitForToast(modify.getString(R.string.bind_success));
        JSONObject sensor = camera().sensors.get(0);
        // The bound preset id equals the chosen spinner position 1, and the sensor keeps its name.
        assertEquals(1, sensor.getInt("presetid"));
        assertEquals("Back door", sensor.getString("device_name"));
    }
}
