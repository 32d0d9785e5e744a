/*
 * Stand-in for Umeng share's PlatformConfig (com.umeng.socialize), which no registry serves.
 * Only the members the app calls: it keeps the WeChat app key that ShareAction needs.
 */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;
    static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
