/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), which no registry serves.
 * Only the members the app calls. There is no analytics server here: each page session (resume to
 * pause) is measured and logged locally.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), System.currentTimeMillis());
    }

    public static synchronized void onPause(Context context) {
        Long start = resumedAt.remove(context.getClass().getName());
        if (start != null) {
            Log.d("MobclickAgent", context.getClass().getSimpleName() + " session "
                    + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
