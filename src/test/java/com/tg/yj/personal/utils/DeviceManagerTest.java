package com.tg.yj.personal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tg.sdk.lib.NetDeviceStandIn;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.net.request.BaseRequest;
import com.tg.yj.personal.request.DeviceGetIPCDeviceConfigRequest;
import com.tg.yj.personal.request.DeviceGotoPresetRequest;
import com.tg.yj.personal.request.DeviceLoginRequest;
import com.tg.yj.personal.request.DeviceSetIPCDeviceConfigRequest;
import com.tg.yj.personal.request.DeviceSetPresetRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DeviceManager's queue reaching the device through NetDeviceSDK (the stand-in library).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /** Runs one queued request and answers what its listener received. */
    static ResultInfo run(java.util.function.BiConsumer<BaseRequest, PDialogListener> call, BaseRequest request) {
        final ResultInfo[] got = new ResultInfo[1];
        call.accept(request, new PDialogListener() {
            @Override
            public void onPostExecute(ResultInfo result) {
                got[0] = result;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return got[0];
    }

    static ResultInfo login(String user, String pwd) {
        DeviceLoginRequest login = new DeviceLoginRequest();
        login.setDeviceIP("10.77.0.2");
        login.setDevicePort(8000);
        login.setUser(user);
        login.setPwd(pwd);
        login.setNodeID(20001);
        return run(DeviceManager.getDeviceManager()::doDeviceLogin, login);
    }

    @Before
    public void setUp() {
        NetDeviceStandIn.reset();
    }

    @Test
    public void loginAnswersAHandleOnlyForTheDevicePassword() {
        assertEquals(0, login("admin", "wrong").getResult());
        assertNotEquals(0, login("admin", "admin").getResult());
    }

    @Test
    public void channelConfigReachesTheDeviceAsConfigAndAddress() throws Exception {
        login("admin", "admin");
        DeviceSetIPCDeviceConfigRequest set = new DeviceSetIPCDeviceConfigRequest();
        set.setChn(3);
        set.setsIp("192.0.2.13");
        set.setStrJson("{\"usr_name\":\"admin\",\"user_passwd\":\"admin\",\"chn_name\":\"Shed\"}");
        assertEquals(0, run(DeviceManager.getDeviceManager()::doSetDeviceChannelConfig, set).getResult());

        DeviceGetIPCDeviceConfigRequest get = new DeviceGetIPCDeviceConfigRequest();
        get.setWaittime(5000);
        JSONArray channels = new JSONObject(run(DeviceManager.getDeviceManager()::doGetDeviceChannelConfig, get)
                .getMessage()).getJSONArray("IPCInfo");
        boolean found = false;
        for (int i = 0; i < channels.length(); i++) {
            JSONObject ch = channels.getJSONObject(i);
            found |= ch.getInt("chn_no") == 3 && ch.getString("chn_name").equals("Shed")
                    && ch.getString("ip").equals("192.0.2.13") && ch.getInt("enable") == 1;
        }
        assertTrue(channels.toString(), found);
    }

    @Test
    public void aSavedPresetCanBeGoneToAndAnUnusedOneCannot() {
        login("admin", "admin");
        DeviceSetPresetRequest set = new DeviceSetPresetRequest();
        set.setPresetId(4);
        set.setPresetName("Porch");
        set.setEnable(1);
        assertEquals(0, run(DeviceManager.getDeviceManager()::doSetPreset, set).getResult());
        DeviceGotoPresetRequest go = new DeviceGotoPresetRequest();
        go.setPresetId(4);
        assertEquals(0, run(DeviceManager.getDeviceManager()::doGotoPreset, go).getResult());
        go.setPresetId(3);
        assertEquals(-1, run(DeviceManager.getDeviceManager()::doGotoPreset, go).getResult());
    }
}
