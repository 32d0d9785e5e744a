package com.zentalix.yuanjian.family.Utils;

import com.zentalix.yuanjian.family.Utils.callback.DecCallBack;

/**
 * Logs the frames that reach PlayVideoUtil's stream; the pictures come by YuvFrameCallback.
 */
class DecodeCallback implements DecCallBack {
	private final PlayVideoUtil util;

	DecodeCallback(PlayVideoUtil util) {
		this.util = util;
	}

	@Override
	public void onDecCallback(int handle, int frameType, int frameNo, int len, long pts, int context) {
		LogUtil.d("Decode", String.format("session %d handle %d frame %d type %d len %d",
				util.sessionId, handle, frameNo, frameType, len));
	}
}
