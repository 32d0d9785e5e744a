/*
 * Holds a device's fields for PersonManager: doAddUserDevice sends all five, doModifyDeviceName
 * only nodeId, chnId and deviceName.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class DeviceRequest extends BaseRequest {
	/**
	 * Read only when adding a device, passed as its serial number.
	 */
	private String serrialNum;
	private String deviceName;
	private long nodeId;
	private int chnId;
	/**
	 * Also read only by doAddUserDevice.
	 */
	private int deviceType;

	public String getSerrialNum() {
		return serrialNum;
	}

	public void setSerrialNum(String serrialNum) {
		this.serrialNum = serrialNum;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public int getChnId() {
		return chnId;
	}

	public void setChnId(int chnId) {
		this.chnId = chnId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
