package com.zentalix.yuanjian.family.Utils.callback;

/**
 * Notifications of a stream: a key (file_time, play_file_time, play_finished ...) and its value.
 */
public interface TGNotify {
	void onNotify(int handle, String key, int value, int context);
}
