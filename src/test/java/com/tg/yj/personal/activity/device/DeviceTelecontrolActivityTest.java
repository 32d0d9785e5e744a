/*
 * Robolectric tests of remote arming and reboot of a camera through the platform. Before each test
 * the app logs in to the StubServers web server. The cloud list is then reset to hold one camera,
 * which the screen receives as the deviceInfo extra. Arming is checked through that camera's guard
 * status and the result panel. Reboot is checked through the confirm dialog, the countdown, and
 * the screen finishing with RESULT_OK.
 */
package com.tg.yj.personal.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Remote arming and reboot of a bound camera through the platform (device settings' "telecontrol"). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTelecontrolActivityTest {
    /**
     * The camera handed to the screen; the arming test waits for its guard status to become 1.
     */
    private DeviceInfo camera;

    @Before
    public void logIn() {
        StubServers.useWeb(RuntimeEnvironment.getApplication());
        StubServers.resetWeb();
        // -99 marks no answer yet; the callback overwrites it, and 0 means success.
        final int[] result = {-99};
        LoginRequest login = new LoginRequest();
        // Points the login at StubServers' local web port.
        login.setServerIP("127.0.0.1");
        login.setServerPort((short) StubServers.WEB_PORT);
        login.setUser("13800000000");
        login.setPwd("123456");
        login.setNodeID(77L);
        login.setRequestCallback(new RequestCallback() {
            @Override
            public void onPostExecute(int r) {
                result[0] = r;
            }
        });
        // The login answers on another thread, so the main looper is run until the callback has
        // set the result.
        PersonManager.getPersonManager().doLogin(login);
        LanScreens.waitFor("platform login", () -> result[0] != -99);
        assertEquals(0, result[0]);

        // Cleared first so this camera is the only entry in the list.
        DeviceListUtils.getCameraList().clear();
        camera = new DeviceInfo();
        camera.setIpcid(1001);
        camera.setCid(1);
        DeviceListUtils.getCameraList().add(camera);
    }

    private Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceTelecontrolActivity.class)
                .putExtra("deviceInfo", camera);
        // setup drives the screen through create, start and resume before the test clicks.
        return Robolectric.buildActivity(DeviceTelecontrolActivity.class, intent).setup().get();
    }

    @Test
    public void armingReachesTheCameraAndShowsTheCountdown() {
        Activity a = open();
        a.findViewById(R.id.cb_defense).performClick();
        LanScreens.waitFor("armed", () -> camera.getGuardstatus() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_reboot_result).getVisibility());
        assertEquals(a.getString(R.string.set_defense_success), ((TextView) a.findViewById(R.id.tv_success_tip)).getText().toString());
    }

    @Test
    public void aConfirmedRebootClosesTheScreenAfterTheCountdown() {
        Activity a = open();
        a.findViewById(R.id.iv_reboot).performClick();
        // The dialog's second button confirms the reboot.
        LanScreens.dialog().findViewById(R.id.tv_dialog_buttom2).performClick();
        LanScreens.waitFor("reboot done", () -> a.findViewById(R.id.rl_reboot_result).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.reboot_success), ((TextView) a.findViewById(R.id.tv_success_tip)).getText().toString());
        // Advances the main looper's clock 4 s so the posted countdown runs out and the screen
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
