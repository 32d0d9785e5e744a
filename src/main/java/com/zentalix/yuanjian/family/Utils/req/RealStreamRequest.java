/*
 * Holds what PersonManager.doPlayRealStream passes to TGClient_StartRealStream: the device,
 * channel, resolution, three callbacks and a context int. The result goes to the request's
 * RequestCallback.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.callback.DecCallBack;
import com.zentalix.yuanjian.family.Utils.callback.TGNotify;
import com.zentalix.yuanjian.family.Utils.callback.YuvCallBack;

public class RealStreamRequest extends BaseRequest {
	/**
	 * Sent as the ipcId argument; chanleId is sent as cid.
	 */
	private long ipcNid;
	private int chanleId;
	private int resolution;
	/**
	 * Transient like BaseRequest's callback and dialog, so the three callbacks are null in a
	 * deserialized copy; only the ids, resolution and context survive serialization.
	 */
	private transient DecCallBack decCallback;
	private transient YuvCallBack yucCallback;
	private transient TGNotify nofityCB;
	/**
	 * Passed unchanged to the SDK with the callbacks.
	 */
	private int context;

	public long getIpcNid() {
		return ipcNid;
	}

	public void setIpcNid(long ipcNid) {
		this.ipcNid = ipcNid;
	}

	public int getChanleId() {
		return chanleId;
	}

	public void setChanleId(int chanleId) {
		this.chanleId = chanleId;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public DecCallBack getDecCallback() {
		return decCallback;
	}

	public void setDecCallback(DecCallBack decCallback) {
		this.decCallback = decCallback;
	}

	public YuvCallBack getYucCallback() {
		return yucCallback;
	}

	public void setYucCallback(YuvCallBack yucCallback) {
		this.yucCallback = yucCallback;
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
