/*
 * Sets up process-wide services at app start and holds static state that other screens read: the
 * application context, a cookie string, a dial flag, a refresh flag and the signed-in user.
 * onCreate stores the context first, installs a crash handler and sets the log flag. It then
 * decides whether to resume push delivery before initialising push, the image loader and crash
 * reporting. The current user is loaded lazily from preferences and the local database. Setting a
 * user saves it and turns push on or off by that account's notification preference.
 */
package com.tg.yj.personal.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.zentalix.yuanjian.family.Utils.CrashHandler;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.socialize.PlatformConfig;

/**
 * Application, 初始化推送、ImageLoader 和崩溃上报
 */
public class TgApplication extends Application {

    /**
     * Set in onCreate; until then the preference and database helpers called from getCurrentUser
     * and setCurrentUser receive null.
     */
    private static Application appContext;
    private static String cookie = "";
    private static boolean dial = false;
    private static UserInfo currentUser;
    /**
     * Public, and also read and written through isRefresh and setIsRefresh, which touch this same
     * field.
     */
    public static boolean isRefresh = false;
    public static boolean isRefresh() {
        return isRefresh;
    }

    public static void setIsRefresh(boolean isRefresh) {
        TgApplication.isRefresh = isRefresh;
    }
    public TgApplication() {
        // Registered in the constructor, so the Weixin keys are in place before onCreate runs.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    /**
     * 获取全局Application
     */
    public static Application getContext() {
        return appContext;
    }

    public static String getCookie() {
        return cookie;
    }

    public static UserInfo getCurrentUser() {
        // The lookup runs on the first call, using the account name stored under lately_account.
        // If it yields null, nothing is cached and the next call repeats the lookup.
        if (currentUser == null) {
            String name = PreferencesHelper.getInstance(appContext).getString(
                    "lately_account");
            currentUser = DatabaseStore.getInstance(appContext).getUser(name);
        }
        return currentUser;
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(context);
        ImageLoader.getInstance().init(config);
    }

    public static boolean isDial() {
        return dial;
    }

    public static void setCookie(String cookie) {
        TgApplication.cookie = cookie;
    }

    public static void setCurrentUser(UserInfo currentUser) {
        // Caches the user, stores it in the database, then applies that account's notification
        // switch.
        TgApplication.currentUser = currentUser;
        DatabaseStore.getInstance(appContext).addUser(currentUser);
        // The switch is keyed per account; an account that never set it counts as on.
        boolean notificationOpen = PreferencesHelper.getInstance(appContext).getBoolean(
                "open_nitifi_" + currentUser.getAccount(), true);
        if (notificationOpen) {
            JPushInterface.resumePush(appContext);
        } else {
            JPushInterface.stopPush(appContext);
        }
    }

    public static void setDial(boolean dials) {
        dial = dials;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /** 全局application */
        appContext = this;

        // Installed right after appContext is set, so crashes during the rest of start-up reach
        // the handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // 根据应用是否可调试设置日志开关
        setDebug();

        // jpush初始化
        UserInfo user = getCurrentUser();
        // Push is resumed when no user is known or that user's switch is on; otherwise resumePush
        // is simply skipped here.
        if (user == null || PreferencesHelper.getInstance(appContext).getBoolean(
                "open_nitifi_" + user.getAccount(), true)) {
            JPushInterface.resumePush(appContext);
        }
        JPushInterface.init(this);
        JPushInterface.setDebugMode(LogUtil.isDebug);
        // Limits the notification bar to the latest single notification from this app.
        JPushInterface.setLatestNotificationNumber(this, 1);

        // ImageLoader初始化
        initImageLoader(getApplicationContext());

        // 全局错误捕获
        CrashReport.initCrashReport(getContext().getApplicationContext(),
                "YOUR_BUGLY_APP_ID", LogUtil.isDebug);
    }

    /**
     * This runs early in onCreate, so JPush debug mode and the crash report setup see the
     * value of LogUtil.isDebug that it sets.
     */
    public void setDebug() {
        boolean isDebuggable = false;
        try {
            // The flag bit is set only for a debuggable build; if reading it throws, the value
            // stays false and logging is off.
            isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.isDebug = isDebuggable;
    }
}
