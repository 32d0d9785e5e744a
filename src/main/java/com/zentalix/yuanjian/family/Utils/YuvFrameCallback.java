/*
 * Passes each decoded frame, with all its arguments unchanged, to the static
 * PlayVideoUtil.onYuvCallback on the thread that delivered it; no copy or thread switch happens
 * here.
 */
package com.zentalix.yuanjian.family.Utils;

import com.zentalix.yuanjian.family.Utils.callback.YuvCallBack;

/**
 * Hands the decoded frames of PlayVideoUtil's stream to PlayVideoUtil.onYuvCallback.
 */
class YuvFrameCallback implements YuvCallBack {
	YuvFrameCallback(PlayVideoUtil util) {
	}

	@Override
	public void onYuvCallback(int handle, byte[] buff, int uLen, int frameType, int frameNo,
			int audioCodec, int audioBit, int audioChannel, long pts, int context) {
		PlayVideoUtil.onYuvCallback(handle, buff, uLen, frameType, frameNo, audioCodec, audioBit,
				audioChannel, pts, context);
	}
}
