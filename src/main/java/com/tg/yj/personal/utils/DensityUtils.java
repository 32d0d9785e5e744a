package com.tg.yj.personal.utils;

import android.content.Context;

/**
 * dp and px conversion with the screen density.
 */
public class DensityUtils {

    /** dp to px, rounded. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** px to dp, rounded. */
    public static int px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
