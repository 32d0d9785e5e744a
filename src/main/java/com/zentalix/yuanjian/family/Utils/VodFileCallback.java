package com.zentalix.yuanjian.family.Utils;

/**
 * Result of a playback of a recorded file request made by PlayVideoUtil, handled as RealStreamCallback does.
 */
class VodFileCallback extends RealStreamCallback {
	VodFileCallback(PlayVideoUtil util) {
		super(util);
	}
}
