package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.callback.DecCallBack;
import com.zentalix.yuanjian.family.Utils.callback.TGNotify;
import com.zentalix.yuanjian.family.Utils.callback.YuvCallBack;

public class CloudVodFileRequest extends BaseRequest {
	private long ipcId;
	private long fileId;
	private transient DecCallBack decCB;
	private transient YuvCallBack yuvCB;
	private transient TGNotify nofityCB;
	private int hwnd;
	private int context;

	public long getIpcId() {
		return ipcId;
	}

	public void setIpcId(long ipcId) {
		this.ipcId = ipcId;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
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

	public int getHwnd() {
		return hwnd;
	}

	public void setHwnd(int hwnd) {
		this.hwnd = hwnd;
	}

	public int getContext() {
		return context;
	}

	public void setContext(int context) {
		this.context = context;
	}
}
