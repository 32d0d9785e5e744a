/*
 * Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), which no registry serves. Only the
 * members the app calls. The stand-in's ShareAction ends each share when it hands off, so no share
 * waits for an activity result here.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing pending: see the note at the top.
    }
}
