package com.zentalix.yuanjian.family.Utils.callback;

/**
 * Result of a stream request, on the main thread: callBack(0) when the stream failed, any other
 * value when it runs. callBackProgress hands on the stream's notifications (file_time,
 * play_file_time, play_finished ...).
 */
public interface CallBackInterface {
	void callBack(int res);

	void callBackProgress(String key, int value);
}
