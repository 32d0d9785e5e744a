/*
 * Holds a query for one page of a device's video list: the device id, a cid, paging values, a time
 * window kept as two strings and a type code. Each is read and written through plain accessors on
 * top of BaseRequest.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SendVideoListRequest extends BaseRequest {
	private long deviceid;
	private int cid;
	/**
	 * Page index and size are stored as given, with no range checks.
	 */
	private int pageIndex;
	private int pageSize;
	/**
	 * Start and end times are free-form strings; no format is parsed or checked here.
	 */
	private String starttime;
	private String endtime;
	private int type;

	public long getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(long deviceid) {
		this.deviceid = deviceid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
