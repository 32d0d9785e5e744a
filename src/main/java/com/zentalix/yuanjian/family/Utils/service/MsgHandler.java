package com.zentalix.yuanjian.family.Utils.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zentalix.yuanjian.family.Utils.LogUtil;

/**
 * Takes MsgService's connection-state messages (what 1, ConnectStates in arg1) on the main thread
 * and logs them.
 */
class MsgHandler extends Handler {
	private final MsgService service;

	MsgHandler(MsgService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			LogUtil.i("Msg-Service", "connect state " + msg.arg1 + " (logged in: " + service.isUserLogin + ")");
		}
	}
}
