/*
 * Called by the client library for each stream notification: passes it at once to the static
 * PlayVideoUtil handler, then, if the player has a CallBackInterface, posts it to the main thread.
 */
package com.zentalix.yuanjian.family.Utils;

import android.os.Handler;
import android.os.Looper;

import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.callback.TGNotify;

/**
 * Hands a stream's notifications to PlayVideoUtil.TGNotifyCallback and, on the main thread, to
 * the player's CallBackInterface.callBackProgress.
 */
class NotifyCallback implements TGNotify {
	private final PlayVideoUtil util;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	NotifyCallback(PlayVideoUtil util) {
		this.util = util;
	}

	@Override
	public void onNotify(int handle, final String key, final int value, int context) {
		PlayVideoUtil.TGNotifyCallback(handle, key, value, context);
		// Read once so the posted task uses the callback present now, even if util.callback
		// changes before it runs.
		final CallBackInterface callback = util.callback;
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.callBackProgress(key, value);
				}
			});
		}
	}
}
