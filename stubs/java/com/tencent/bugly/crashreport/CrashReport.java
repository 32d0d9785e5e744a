/*
 * Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly.crashreport), which no registry
 * serves. Only the members the app calls. There is no Bugly server here: an uncaught exception is
 * written to <files dir>/bugly/crash_<time>.txt, then handed to the handler that was in place.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, final boolean isDebug) {
        final File dir = new File(context.getFilesDir(), "bugly");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                dir.mkdirs();
                try (PrintWriter w = new PrintWriter(new FileWriter(
                        new File(dir, "crash_" + System.currentTimeMillis() + ".txt")))) {
                    w.println("thread " + t.getName());
                    e.printStackTrace(w);
                } catch (Exception ignored) {
                    // the report is lost, the crash still goes on below
                }
                if (isDebug) {
                    Log.e("CrashReport", "crash in " + t.getName(), e);
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
