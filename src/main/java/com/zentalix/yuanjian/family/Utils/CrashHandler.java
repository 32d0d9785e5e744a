package com.zentalix.yuanjian.family.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception's stack trace to crash/ in the app's files folder, then hands the
 * exception on to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e("uncaught exception in " + thread.getName() + ": " + ex);
		try {
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
