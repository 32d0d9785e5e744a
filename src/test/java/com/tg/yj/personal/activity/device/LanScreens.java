package com.tg.yj.personal.activity.device;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tg.sdk.lib.NetDeviceStandIn;
import com.tg.yj.personal.R;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.inet.LanTestNet;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.DeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * What the device screens' tests share: the bound device as the cloud list holds it, the local
 * settings screen opened on it, and waiting for the LAN and the SDK to answer.
 */
final class LanScreens {
    static final long IPC_ID = 5100;

    private LanScreens() {
    }

    /** The cloud list's entry for the LAN device (type as the cloud has it), with children channels 1..n;
     *  the stand-in devices start afresh. */
    static DeviceInfo bind(LanTestNet.Device lan, int pType, int children) {
        NetDeviceStandIn.reset();
        DeviceListUtils.getCameraList().clear();
        DeviceInfo info = new DeviceInfo();
        info.setIpcid(IPC_ID);
        info.setCid(1);
        info.setpSerialNum(lan.name);
        info.setpDeviceType(pType);
        info.setDeviceName(lan.name);
        for (int i = 1; i <= children; i++) {
            DeviceInfo child = new DeviceInfo();
            child.setIpcid(IPC_ID);
            child.setCid(i);
            info.getChildList().add(child);
        }
        DeviceListUtils.getCameraList().add(info);
        return info;
    }

    /** Opens local settings as the device's settings screen does; waits for the login unless the device is away. */
    static ActivityController<DeviceLocalSetActivity> openLocalSettings(boolean onLan) {
        LanTestNet.requireAppNamespace();
        final int before = DeviceManager.getDeviceManager().getDeviceLoginHandle();
        Intent intent = new Intent().putExtra("ipcId", IPC_ID).putExtra("cId", 1);
        ActivityController<DeviceLocalSetActivity> c =
                Robolectric.buildActivity(DeviceLocalSetActivity.class, intent).setup();
        if (onLan) {
            waitFor("login", () -> DeviceManager.getDeviceManager().getDeviceLoginHandle() != before
                    && DeviceManager.getDeviceManager().getDeviceLoginHandle() > 0);
        }
        return c;
    }

    /** Runs the main looper until the condition holds (the LAN, the SDK and the HTTP calls answer on other threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup window shown last. */
    static android.widget.PopupWindow popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The dialog shown last. */
    static android.app.Dialog dialog() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        return shown.get(shown.size() - 1);
    }

    /** Waits until no dialog is showing: the requests a screen waits for have answered. */
    static void settle() {
        waitFor("dialogs to close", () -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    static void waitForToast(String text) {
        waitFor("tip \"" + text + "\" (last: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen that activity started last, built and set up. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    static void returnResult(Activity child, Activity parent) {
        if (!child.isFinishing()) {
            fail(child.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The rows the list shows, as the texts of their columns tv_01, tv_02, tv_03 joined by "|". */
    static java.util.List<String> rows(android.widget.ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            for (int id : new int[]{R.id.tv_01, R.id.tv_02, R.id.tv_03}) {
                sb.append(sb.length() > 0 ? "|" : "").append(((android.widget.TextView) row.findViewById(id)).getText());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    /** Clicks the swipe-menu item with this title on the list's row at data position. */
    static void clickMenu(android.widget.ListView list, int position, String title) {
        android.view.View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        android.view.View item = find(row, title);
        if (item == null) {
            fail("no menu item " + title);
        }
        ((android.view.View) item.getParent()).performClick();
    }

    /** Clicks the swipe-menu item at index (an item with an icon and no title) on the row at data position. */
    static void clickMenuItem(android.widget.ListView list, int position, int index) {
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter()
                .getView(position + list.getHeaderViewsCount(), null, list);
        android.view.ViewGroup menu = (android.view.ViewGroup) row.getChildAt(row.getChildCount() - 1);
        menu.getChildAt(index).performClick();
    }

    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
