/*
 * Holds a cid, an ipc id and an nTurnOff int over BaseRequest; the lowercase n in getnTurnOff and
 * setnTurnOff follows the field name.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SwitchCameraRequest extends BaseRequest {
	private int cid;
	private long ipcId;
	private int nTurnOff;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public long getIpcId() {
		return ipcId;
	}

	public void setIpcId(long ipcId) {
		this.ipcId = ipcId;
	}

	public int getnTurnOff() {
		return nTurnOff;
	}

	public void setnTurnOff(int nTurnOff) {
		this.nTurnOff = nTurnOff;
	}
}
