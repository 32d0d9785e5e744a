package com.zentalix.yuanjian.family.Utils.callback;

/**
 * Receives the platform's messages after login: a JSON text with errCode, msgType and data, and
 * the id of the login session it belongs to.
 */
public interface MsgCallBack {
	void onCallback(String content, int nSid);
}
