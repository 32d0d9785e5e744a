package com.zentalix.yuanjian.family.Utils.service;

/**
 * What every callback registered with MsgService receives: the errCode of a failed platform
 * message.
 */
public interface BaseCallback {
	void onError(int error);
}
