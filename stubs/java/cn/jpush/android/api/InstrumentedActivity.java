/*
 * Stand-in for the JPush client SDK's InstrumentedActivity (cn.jpush.android.api), which no
 * registry serves: the base Activity the app's screens extend. The SDK's page statistics go to a
 * server that can't be had, so it adds nothing to Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
