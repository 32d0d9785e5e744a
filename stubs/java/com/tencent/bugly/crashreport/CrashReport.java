/*
 * Stand-in for the Bugly crash-report SDK (com.tencent.bugly), which no registry serves:
 * the reporting service can't be had, so crashes are only logged on this device.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean debug) {
		if (debug) {
			Log.d("CrashReport", "crash report stand-in ready for " + appId);
		}
	}

}
