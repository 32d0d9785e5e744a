package com.zentalix.yuanjian.family.Utils;

/**
 * Result of a time-range playback request made by PlayVideoUtil, handled as RealStreamCallback does.
 */
class VodPlayCallback extends RealStreamCallback {
	VodPlayCallback(PlayVideoUtil util) {
		super(util);
	}
}
