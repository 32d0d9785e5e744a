/*
 * Stand-in for the JPush client SDK's JPushInterface (cn.jpush.android.api), which no registry
 * serves. Only the members the app calls. There is no push server here: the stand-in keeps the
 * push on/off state, the registration id and the app's settings in the SharedPreferences file
 * "jpush_standin"; a notification that the start sends (deliver) reaches the app as the SDK hands
 * it on, a broadcast with ACTION_NOTIFICATION_RECEIVED/OPENED and the EXTRA_* keys below, unless
 * the push is stopped.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    static final String PREFS = "jpush_standin";
    private static boolean debugMode;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers this install once: the registration id is made on the first init and kept. */
    public static void init(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains("registration_id")) {
            p.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    /** The SDK's delivery of a notification from the push server: none while the push is stopped. */
    public static void deliver(Context context, Intent notification) {
        if (!prefs(context).getBoolean("stopped", false)) {
            context.sendBroadcast(notification);
        }
    }

    /** How many of this app's notifications the status bar keeps at most. */
    public static void setLatestNotificationNumber(Context context, int maxNum) {
        prefs(context).edit().putInt("latest_notification_number", maxNum).apply();
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notificationId);
        }
    }

    /** The opened-report the SDK would send to its server is kept locally. */
    public static void reportNotificationOpened(Context context, String msgId) {
        if (msgId == null) {
            return;
        }
        SharedPreferences p = prefs(context);
        Set<String> opened = new HashSet<>(p.getStringSet("opened_msg_ids", new HashSet<String>()));
        opened.add(msgId);
        p.edit().putStringSet("opened_msg_ids", opened).apply();
        if (debugMode) {
            android.util.Log.d("JPush", "opened " + msgId);
        }
    }
}
