/*
 * Mutable holder for the parameters of one video stream request: device node and channel, file,
 * resolution, record and play types, a time window and a status code. Each setter stores its
 * argument as given, and no field is checked against another.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StreamParams {
	private String name;
	private long fileId;
	private int resolution;
	private int recordType;
	private int playType;
	private long nid;
	private int cid;
	/**
	 * Start and end times are raw strings; no format, and no order between them, is enforced here.
	 */
	private String starttime;
	private String endtime;
	/**
	 * Named result codes for playback; status is a plain int, and setStatus does not check that a
	 * value is one of these.
	 */
	public static final int PLAY_STATUS_OTHER = -1;
	public static final int PLAY_STATUS_SUCCESS = 0;
	/**无节点*/
	public static final int PLAY_STATUS_NONENET = 1;
	/**节点离线*/
	public static final int PLAY_STATUS_OFFLINE = 2;
	public static final int PLAY_STATUS_CLOSED = 3;
	public static final int PLAY_STATUS_NONETIME = 4;
	public static final int PLAY_STATUS_NO_HISTORY_TIME = 5;
	private int status;//视频错误码
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Fields start at zero or null, and PLAY_STATUS_SUCCESS is also 0, so a new instance reads as
	 * a success until setStatus is called.
	 */
	public StreamParams() {
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getFileId() {
		return fileId;
	}
	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
	public int getResolution() {
		return resolution;
	}
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
	public int getRecordType() {
		return recordType;
	}
	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
	public int getPlayType() {
		return playType;
	}
	public void setPlayType(int playType) {
		this.playType = playType;
	}
	public long getNid() {
		return nid;
	}
	public void setNid(long nid) {
		this.nid = nid;
	}
}
