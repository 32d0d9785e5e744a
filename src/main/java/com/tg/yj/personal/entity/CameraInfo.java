package com.tg.yj.personal.entity;

/**
 * A device of the platform's device list (message 8292): its id (the ipcid of the web API's
 * deviceNodeid) and its guard status (1 armed, 0 disarmed).
 */
public class CameraInfo {
	private long id;
	private int guardstatus;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getGuardstatus() {
		return guardstatus;
	}

	public void setGuardstatus(int guardstatus) {
		this.guardstatus = guardstatus;
	}
}
