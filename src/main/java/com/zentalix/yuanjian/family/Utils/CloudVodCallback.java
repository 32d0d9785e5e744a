package com.zentalix.yuanjian.family.Utils;

/**
 * Result of a playback of a cloud file request made by PlayVideoUtil, handled as RealStreamCallback does.
 */
class CloudVodCallback extends RealStreamCallback {
	CloudVodCallback(PlayVideoUtil util) {
		super(util);
	}
}
