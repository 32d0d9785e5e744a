/*
 * Robolectric tests of the router kind (cloud type 6) reached from local settings. They cover the
 * channel list of the router's cameras, the search for new cameras, adding, editing, deleting and
 * sharing a camera, and the router's network settings. Before each test the router is bound
 * through LanScreens and local settings is opened; afterwards dialogs are settled and the screens
 * destroyed. The router's camera list persists between tests, so a test that changes a camera
 * first adds it through HttpUtil. Results are read back from the router the same way.
 */
package com.tg.yj.personal.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Picture;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.inet.LanTestNet;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.net.request.DeviceAddRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The router kind (type 6): its cameras and their channels, kept by the router and reached over
 * its HTTP API (the stand-in LAN device keeps them for the whole run, so each test adds the
 * camera it changes).
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    /**
     * LAN test device 3, bound as cloud type 6 with no child channels.
     */
    private static final LanTestNet.Device ROUTER = LanTestNet.device(3);
    private ActivityController<DeviceLocalSetActivity> local;
    /**
     * Set only by openChannels; close destroys it only when a test opened the channel list.
     */
    private ActivityController<ChannelListActivity> list;

    @Before
    public void openLocalSettings() {
        LanScreens.bind(ROUTER, 6, 0);
        local = LanScreens.openLocalSettings(true);
    }

    @After
    public void close() {
        // Waits for any dialog still showing to close before the screens are destroyed.
        LanScreens.settle();
        if (list != null) {
            list.destroy();
        }
        local.destroy();
    }

    /** Adds a camera to the router through its API, as another phone would have. */
    private static void addCamera(String name, String ip) {
        // Fills type 3, port 80 and the login fields; the assertion requires the router's reply to
        // report exactly one affected row.
        DeviceAddRequest add = new DeviceAddRequest();
        add.setNum("1");
        add.setDevtype(3);
        add.setName(name);
        add.setIp(ip);
        add.setPort(80);
        add.setLoginuser("admin");
        add.setLoginpwd("admin");
        add.setDesc("");
        assertTrue(HttpUtil.AddDeviceIpc(ROUTER.ip, add).contains("\"affectedRows\":1"));
    }

    private ListView listView() {
        return (ListView) list.get().findViewById(R.id.mListView);
    }

    /**
     * Checks that this kind shows the channel row and hides the time row, opens the channel list,
     * and waits for the given row; LanScreens.rows joins a row's three columns with "|", here
     * number, name and address.
     */
    private ChannelListActivity openChannels(String expectedRow) {
        DeviceLocalSetActivity a = local.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_channel_setting).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_time_setting).getVisibility());
        a.findViewById(R.id.iv_channel_setting).performClick();
        list = LanScreens.next(a, ChannelListActivity.class);
        LanScreens.waitFor("row " + expectedRow, () -> LanScreens.rows(listView()).contains(expectedRow));
        return list.get();
    }

    /**
     * Index among the shown rows, or -1 when absent; the tests treat a negative index as gone.
     */
    private int rowOf(String row) {
        return LanScreens.rows(listView()).indexOf(row);
    }

    @Test
    public void theRoutersCamerasAreListedAndTheSearchOffersOnlyNewOnes() {
        ChannelListActivity a = openChannels("1|Porch camera|192.0.2.21");
        assertTrue(LanScreens.rows(listView()).contains("1|Hall camera|192.0.2.22"));
        a.findViewById(R.id.iv_head_title_right).performClick();
        // In the title popup, tv_02 opens the search and tv_01 opens manual add.
        LanScreens.popup().getContentView().findViewById(R.id.tv_02).performClick();
        ActivityController<ChannelSearchListActivity> search = LanScreens.next(a, ChannelSearchListActivity.class);
        ListView found = (ListView) search.get().findViewById(R.id.mListView);
        LanScreens.waitFor("search", () -> LanScreens.rows(found).size() > 0);
        List<String> rows = LanScreens.rows(found);
        // The search must list a camera the router does not yet hold and none it already lists;
        // the address is matched as a middle column followed by "|", where search rows put it.
        assertTrue(rows.toString(), rows.contains("1|192.0.2.23|80"));
        assertFalse(rows.toString(), rows.toString().contains("192.0.2.21|"));

        // Counts adapter change notifications so the wait below ends only once the repeated search
        // has delivered.
        final int[] changes = {0};
        found.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        search.get().onRefresh();
        LanScreens.waitFor("search again", () -> changes[0] > 0);
        // A second search must give exactly the same rows, with no duplicates.
        assertEquals(rows, LanScreens.rows(found));
        search.destroy();
    }

    /** A pull reloads the router's cameras; the list, drawn while the router answers, shows them again. */
    @Test
    public void aPullReloadsTheCameras() {
        ChannelListActivity a = openChannels("1|Porch camera|192.0.2.21");
        ListView lv = listView();
        final int[] changes = {0};
        lv.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        a.onRefresh();
        LanScreens.waitFor("reloaded rows", () -> {
            // Drawing the list on each pass makes it lay out the adapter's new rows while the
            // router answers; the wait ends when a change has arrived and the row is back.
            lv.draw(new Picture().beginRecording(lv.getWidth(), lv.getHeight()));
            return changes[0] > 0 && rowOf("1|Porch camera|192.0.2.21") >= 0;
        });
    }

    @Test
    public void aCameraAddedByHandIsListed() {
        ChannelListActivity a = openChannels("1|Porch camera|192.0.2.21");
        a.findViewById(R.id.iv_head_title_right).performClick();
        LanScreens.popup().getContentView().findViewById(R.id.tv_01).performClick();
        ActivityController<AddChannelActivity> add = LanScreens.next(a, AddChannelActivity.class);
        AddChannelActivity form = add.get();
        ((EditText) form.findViewById(R.id.et_channel_name)).setText("Attic camera");
        ((EditText) form.findViewById(R.id.et_ip)).setText("192.0.2.31");
        ((EditText) form.findViewById(R.id.et_port)).setText("80");
        form.findViewById(R.id.btn_save).performClick();
        // Success is confirmed by the toast, then the form's result is handed to the list, which
        // must reload and show the new row.
        LanScreens.waitForToast(form.getString(R.string.submit_ok));
        LanScreens.returnResult(form, a);
        LanScreens.waitFor("new row", () -> rowOf("1|Attic camera|192.0.2.31") >= 0);
        add.destroy();
    }

    @Test
    public void anEditedCameraIsRenamed() {
        // The camera is added here rather than reusing a listed one, since the router keeps
        // cameras for the whole run.
        addCamera("Study camera", "192.0.2.32");
        ChannelListActivity a = openChannels("1|Study camera|192.0.2.32");
        LanScreens.clickMenu(listView(), rowOf("1|Study camera|192.0.2.32"), a.getString(R.string.update));
        ActivityController<AddChannelActivity> edit = LanScreens.next(a, AddChannelActivity.class);
        // The edit form is prefilled from the router's record, including the port.
        assertEquals("80", ((EditText) edit.get().findViewById(R.id.et_port)).getText().toString());
        ((EditText) edit.get().findViewById(R.id.et_channel_name)).setText("Office camera");
        edit.get().findViewById(R.id.btn_save).performClick();
        LanScreens.waitForToast(a.getString(R.string.modify_ok));
        LanScreens.returnResult(edit.get(), a);
        LanScreens.waitFor("renamed row", () -> rowOf("1|Office camera|192.0.2.32") >= 0);
        edit.destroy();
    }

    @Test
    public void anEditWithThePortClearedAsksForThePort() {
        ChannelListActivity a = openChannels("1|Porch camera|192.0.2.21");
        LanScreens.clickMenu(listView(), rowOf("1|Porch camera|192.0.2.21"), a.getString(R.string.update));
        ActivityController<AddChannelActivity> edit = LanScreens.next(a, AddChannelActivity.class);
        ((EditText) edit.get().findViewById(R.id.et_port)).setText("");
        // With the port emptied, saving must only show the port tip and leave the form open.
        edit.get().findViewById(R.id.btn_save).performClick();
        LanScreens.waitForToast(a.getString(R.string.add_device_tip_port));
        assertFalse(edit.get().isFinishing());
        edit.destroy();
    }

    @Test
    public void aDeletedCameraLeavesTheList() {
        addCamera("Cellar camera", "192.0.2.33");
        ChannelListActivity a = openChannels("1|Cellar camera|192.0.2.33");
        LanScreens.clickMenu(listView(), rowOf("1|Cellar camera|192.0.2.33"), a.getString(R.string.delete));
        // The first dialog button confirms deletion.
        LanScreens.dialog().findViewById(R.id.tv_dialog_buttom1).performClick();
        LanScreens.waitForToast(a.getString(R.string.delete_ok));
        // Requires both the deleted row gone and another row still present, so an empty or
        // unloaded list does not pass.
        LanScreens.waitFor("row gone", () -> rowOf("1|Cellar camera|192.0.2.33") < 0 && rowOf("1|Porch camera|192.0.2.21") >= 0);
    }

    @Test
    public void aCameraIsSharedAndUnshared() throws Exception {
        addCamera("Garden camera", "192.0.2.34");
        ChannelListActivity a = openChannels("1|Garden camera|192.0.2.34");
        // a router row's swipe menu (Edit, Delete, Share) lies whole inside the window
        ViewGroup row = (ViewGroup) listView().getAdapter().getView(
                rowOf("1|Garden camera|192.0.2.34") + listView().getHeaderViewsCount(), null, listView());
        // The menu is the row's last child; the summed layout widths of its three items must fit
        // within the display width.
        ViewGroup menu = (ViewGroup) row.getChildAt(row.getChildCount() - 1);
        int menuWidth = 0;
        for (int i = 0; i < menu.getChildCount(); i++) {
            menuWidth += menu.getChildAt(i).getLayoutParams().width;
        }
        assertEquals(3, menu.getChildCount());
        assertTrue(menuWidth + " px", menuWidth <= a.getResources().getDisplayMetrics().widthPixels);
        LanScreens.clickMenu(listView(), rowOf("1|Garden camera|192.0.2.34"), a.getString(R.string.share_control));
        View share = LanScreens.dialog().findViewById(R.id.tv_dialog_buttom1);
        assertEquals(a.getString(R.string.share_device), ((android.widget.TextView) share).getText().toString());
        share.performClick();
        LanScreens.waitForToast(a.getString(R.string.control_success));
        // As the router reports it, the channel's upload state is 2 after sharing and 3 after
        // unsharing.
        assertEquals(2, upload("Garden camera"));

        // The list reloads after sharing; the row is looked up again so the menu click hits the
        // fresh row.
        LanScreens.waitFor("reload", () -> rowOf("1|Garden camera|192.0.2.34") >= 0);
        LanScreens.clickMenu(listView(), rowOf("1|Garden camera|192.0.2.34"), a.getString(R.string.share_control));
        // The dialog must now offer cancel sharing, which shows the reloaded row carries the
        // shared state.
        LanScreens.waitFor("cancel offered", () -> a.getString(R.string.cancel_share_device).contentEquals(
                ((android.widget.TextView) LanScreens.dialog().findViewById(R.id.tv_dialog_buttom1)).getText()));
        LanScreens.dialog().findViewById(R.id.tv_dialog_buttom1).performClick();
        LanScreens.waitFor("unshared", () -> upload("Garden camera") == 3);
    }

    /** The upload (share) state of the camera's channel, as the router tells it. */
    private static int upload(String name) {
        // Finds the camera by name in the router's device list and reads device_upload from the
        // first channel of its channel list; returns -1 when no device has that name, and any
        // request or parse failure fails the test.
        try {
            JSONArray devices = new JSONArray(HttpUtil.getDeviceList(ROUTER.ip));
            for (int i = 0; i < devices.length(); i++) {
                JSONObject d = devices.getJSONObject(i);
                if (d.getString("device_name").equals(name)) {
                    return new JSONArray(HttpUtil.getDeviceChannalList(ROUTER.ip, 0, d.getInt("id")))
                            .getJSONObject(0).getInt("device_upload");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return -1;
    }

    @Test
    public void theRoutersAddressSettingsAreSaved() throws Exception {
        String gateway = new JSONObject(HttpUtil.getASConfig(ROUTER.ip)).getString("netgate");
        // Picks whichever of two gateways differs from the current one, so the save always changes
        // the value whatever earlier runs left.
        String other = gateway.equals("10.77.0.254") ? "10.77.0.1" : "10.77.0.254";
        local.get().findViewById(R.id.iv_network_setting).performClick();
        NetWorkConfigActivity n = LanScreens.next(local.get(), NetWorkConfigActivity.class).get();
        EditText gate = (EditText) n.findViewById(R.id.et_gateway);
        // The form loads the router's config asynchronously.
        LanScreens.waitFor("gateway", () -> gateway.contentEquals(gate.getText()));
        assertEquals(ROUTER.ip, ((EditText) n.findViewById(R.id.et_ip_address)).getText().toString());
        gate.setText(other);
        n.findViewById(R.id.btn_save).performClick();
        LanScreens.waitForToast(n.getString(R.string.save_success));
        // Read back from the router itself, not from the form.
        assertEquals(other, new JSONObject(HttpUtil.getASConfig(ROUTER.ip)).getString("netgate"));
    }
}
