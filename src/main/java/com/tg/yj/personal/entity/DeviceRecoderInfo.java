/*
 * Holds one recorded file's metadata: its id, start and end times as strings, size, record type
 * and a thumbnail path, with plain getters and setters.
 */
package com.tg.yj.personal.entity;

import java.io.Serializable;

public class DeviceRecoderInfo implements Serializable{
	private long fileId;
	private String endTime;
	private String starTtime;
	/**
	 * Because the size is an int, values above Integer.MAX_VALUE cannot be held.
	 */
	private int fileSize;
	private int recordtype;
	/**
	 * Defaults to the literal "default" rather than null until setThumbnailPath replaces it.
	 */
	private String thumbnailPath = "default";

	public String getEndTime() {
		return this.endTime;
	}

	public long getFileId() {
		return this.fileId;
	}

	public int getFileSize() {
		return this.fileSize;
	}

	public int getRecordtype() {
		return this.recordtype;
	}

	public String getStarTtime() {
		return this.starTtime;
	}

	public String getThumbnailPath() {
		return this.thumbnailPath;
	}

	public void setEndTime(String paramString) {
		this.endTime = paramString;
	}

	public void setFileId(long paramLong) {
		this.fileId = paramLong;
	}

	public void setFileSize(int paramInt) {
		this.fileSize = paramInt;
	}

	public void setRecordtype(int paramInt) {
		this.recordtype = paramInt;
	}

	public void setStarTtime(String paramString) {
		this.starTtime = paramString;
	}

	public void setThumbnailPath(String paramString) {
		this.thumbnailPath = paramString;
	}

	/**
	 * Unlike the time strings, thumbnailPath is printed without surrounding quotes.
	 */
	public String toString() {
		return "DeviceRecoderInfo{" + "fileId=" + this.fileId + ", endTime='" + this.endTime + '\'' + ", starTtime='" + this.starTtime + '\'' + ", fileSize=" + this.fileSize
				+ ", recordtype=" + this.recordtype + ", thumbnailPath=" + this.thumbnailPath + '}';
	}
}
