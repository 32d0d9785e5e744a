/*
 * Activity that receives WeChat callbacks; all handling comes from Umeng's WXCallbackActivity.
 */
package com.tg.longrui.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{ 
}
