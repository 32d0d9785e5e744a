package com.tg.yj.personal.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The page where a newer version of the app can be had.
 */
public class GetUri {

    /** An intent that opens the app's download page (Constants.UPDATE_VERSION_URL + package). */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(Constants.UPDATE_VERSION_URL + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** True when no installed app can open the intent, so it must not be started. */
    public static boolean judge(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) == null;
    }
}
