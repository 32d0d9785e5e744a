package com.zentalix.yuanjian.family.Utils.constant;

/**
 * Commands sent to a device by DeviceControlRequest.
 */
public enum DeviceControlCmd {
	ARMING(1), DISARMING(2), REBOOT(3), SHUTDOWN(4);

	private final int cmd;

	DeviceControlCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getCmd() {
		return cmd;
	}
}
