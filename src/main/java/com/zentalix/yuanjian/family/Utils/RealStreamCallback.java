package com.zentalix.yuanjian.family.Utils;

/**
 * Result of a stream request made by PlayVideoUtil: keeps the stream's handle and tells the
 * player's CallBackInterface (0 failed, else the handle).
 */
class RealStreamCallback extends RequestCallback {
	private final PlayVideoUtil util;

	RealStreamCallback(PlayVideoUtil util) {
		this.util = util;
	}

	@Override
	public void onPostExecute(int result) {
		super.onPostExecute(result);
		util.sessionId = result > 0 ? result : 0;
		if (util.callback != null) {
			util.callback.callBack(util.sessionId);
		}
	}
}
