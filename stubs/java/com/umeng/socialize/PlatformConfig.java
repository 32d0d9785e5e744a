/*
 * Stand-in for the Umeng share SDK's PlatformConfig (com.umeng.socialize), which no registry
 * serves: it keeps the WeChat app id and secret that the share stand-in hands on.
 */
package com.umeng.socialize;

public class PlatformConfig {

	private static String weixinId;
	private static String weixinSecret;

	public static void setWeixin(String id, String secret) {
		weixinId = id;
		weixinSecret = secret;
	}
}
