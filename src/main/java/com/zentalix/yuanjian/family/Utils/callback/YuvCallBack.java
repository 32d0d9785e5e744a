package com.zentalix.yuanjian.family.Utils.callback;

/**
 * Decoded frames of a stream. frameType 101 is audio (audioCodec, audioBit, audioChannel describe
 * it); any other type is an I420 picture, and then audioBit is its width and audioChannel its
 * height.
 */
public interface YuvCallBack {
	void onYuvCallback(int handle, byte[] buff, int uLen, int frameType, int frameNo,
			int audioCodec, int audioBit, int audioChannel, long pts, int context);
}
