/*
 * Holds the device node, channel and command that PersonManager.doDeviceControlReq passes to
 * TGClient_DeviceControl.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.constant.DeviceControlCmd;

public class DeviceControlRequest extends BaseRequest {
	private long nodeId;
	private int channel;
	/**
	 * Must be set: a null command throws in the worker and the request reports -1.
	 */
	private DeviceControlCmd cmd;

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public DeviceControlCmd getCmd() {
		return cmd;
	}

	public void setCmd(DeviceControlCmd cmd) {
		this.cmd = cmd;
	}
}
