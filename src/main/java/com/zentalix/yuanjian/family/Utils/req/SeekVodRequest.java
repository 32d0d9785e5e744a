/*
 * Holds the position for PersonManager.doSeekVod; there is no stream handle here, the seek goes to
 * the stream PersonManager holds.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SeekVodRequest extends BaseRequest {
	private int filePercent;
	private String seekTime;

	public int getFilePercent() {
		return filePercent;
	}

	public void setFilePercent(int filePercent) {
		this.filePercent = filePercent;
	}

	public String getSeekTime() {
		return seekTime;
	}

	public void setSeekTime(String seekTime) {
		this.seekTime = seekTime;
	}
}
