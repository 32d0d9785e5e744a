package com.zentalix.yuanjian.family.Utils.callback;

/**
 * Told of each frame the client library receives for a stream, before it is decoded.
 */
public interface DecCallBack {
	void onDecCallback(int handle, int frameType, int frameNo, int len, long pts, int context);
}
