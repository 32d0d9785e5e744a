/*
 * Holds a full file name and a play type for a snapshot, read and written through plain accessors
 * over BaseRequest.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SnapshotRequest extends BaseRequest {
	private String fullFileName;
	private int playType;

	public String getFullFileName() {
		return fullFileName;
	}

	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
	}

	public int getPlayType() {
		return playType;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}
}
