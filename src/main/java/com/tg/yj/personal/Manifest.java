/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.tg.yj.personal;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.tg.longrui.permission.JPUSH_MESSAGE";
	}
}
