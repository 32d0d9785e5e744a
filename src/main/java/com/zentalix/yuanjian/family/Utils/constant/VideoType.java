package com.zentalix.yuanjian.family.Utils.constant;

/**
 * Kind of recording asked for in a video-list query.
 */
public enum VideoType {
	VIDEO_TYPE_ALARM(1), VIDEO_TYPE_FORMAT(2);

	private final int type;

	VideoType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
