/*
 * Holds what starting playback over a time range takes: a chnID, an llIpcId, a record type, start
 * and end times as strings, three callback objects and an int context. All of them are set and
 * read through accessors over BaseRequest, with no checks on any value.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.callback.DecCallBack;
import com.zentalix.yuanjian.family.Utils.callback.TGNotify;
import com.zentalix.yuanjian.family.Utils.callback.YuvCallBack;

public class StartVodPlayRequest extends BaseRequest {
	private int chnID;
	private long llIpcId;
	private int recordType;
	/**
	 * The times are kept as strings exactly as given; nothing parses them or checks that the start
	 * comes before the end.
	 */
	private String startTime;
	private String endTime;
	/**
	 * These callbacks are transient, so default Java serialization leaves them out and a
	 * deserialized copy has them null, unlike the ids, record type, times and context.
	 */
	private transient DecCallBack decCB;
	private transient YuvCallBack yuvCB;
	private transient TGNotify nofityCB;
	private int context;

	public int getChnID() {
		return chnID;
	}

	public void setChnID(int chnID) {
		this.chnID = chnID;
	}

	public long getLlIpcId() {
		return llIpcId;
	}

	public void setLlIpcId(long llIpcId) {
		this.llIpcId = llIpcId;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public DecCallBack getDecCB() {
		return decCB;
	}

	public void setDecCB(DecCallBack decCB) {
		this.decCB = decCB;
	}

	public YuvCallBack getYuvCB() {
		return yuvCB;
	}

	public void setYuvCB(YuvCallBack yuvCB) {
		this.yuvCB = yuvCB;
	}

	public TGNotify getNofityCB() {
		return nofityCB;
	}

	public void setNofityCB(TGNotify nofityCB) {
		this.nofityCB = nofityCB;
	}

	public int getContext() {
		return context;
	}

	public void setContext(int context) {
		this.context = context;
	}
}
