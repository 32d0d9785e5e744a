/*
 * Saves and returns the last refresh moment as month-day hour:minute text under one fixed
 * preferences key, building a new PreferencesHelper on each call.
 */
package com.tg.yj.personal.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshTime
{
    /**
     * This one static formatter is shared by all callers, and SimpleDateFormat is not thread-safe,
     * so setRefreshTime should run on one thread at a time.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public static String getRefreshTime(Context mContext)
    {
        PreferencesHelper mPreferencesHelper = new PreferencesHelper(mContext);
        // Returns an empty string until a refresh has been recorded.
        return mPreferencesHelper.getString("set_refresh_time",  "");
    }

    public static void setRefreshTime(Context mContext)
    {
        String time = dateFormat.format(new Date(System.currentTimeMillis()));
        PreferencesHelper mPreferencesHelper = new PreferencesHelper(mContext);
        mPreferencesHelper.put("set_refresh_time", time);
    }
}
