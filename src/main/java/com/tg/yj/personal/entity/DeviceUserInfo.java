/*
 * Holds one account's link to a shared device: both ids, the account name, the nickname, the icon
 * and the management flag. All are filled through setters; the nickname can be set but has no
 * getter here.
 */
package com.tg.yj.personal.entity;

/**
 * An account that shares a device, as the device user list returns it.
 */
public class DeviceUserInfo {
	private int accountId;
	private int deviceId;
	private String accountName;
	private int manageAuth;// 1 管理员
	private String nickName;
	private String accIcon;

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public int getManageAuth() {
		return manageAuth;
	}

	public void setManageAuth(int manageAuth) {
		this.manageAuth = manageAuth;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAccIcon() {
		return accIcon;
	}

	public void setAccIcon(String accIcon) {
		this.accIcon = accIcon;
	}
}
