/*
 * Stand-in for Umeng share's WXCallbackActivity (com.umeng.socialize.weixin.view), which no
 * registry serves: the screen the WeChat app opens when it returns from a share. The stand-in's
 * ShareAction has already told its listener, so this screen only closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
