/*
 * Serializable holder of one account's profile, counts and limits, filled field by field through
 * setters. Only the id, account, name, password, nickname, age, sex and icon have getters. The
 * other fields can be written but not read back through this class.
 */
package com.tg.yj.personal.entity;

import java.io.Serializable;

/**
 * The logged-in account: what getAccountInfo answers, kept in DatabaseStore's user table.
 */
public class UserInfo implements Serializable {

	private long id;
	private String account;
	private String accName;
	private String accPwd;
	/**
	 * The status, login-count, last-login, phone, email, level and expiry fields have setters
	 * only.
	 */
	private int accStatus;
	private int accAllowloginnum;
	/**
	 * Login and expiry times are kept as the text received, not parsed.
	 */
	private String accLastlogin;
	private String accPhone;
	private String accEmail;
	private String accNickName;
	private int accAge;
	private int accSex;
	private String accIcon;
	private int accLevel;
	private String accExpiredate;
	/**
	 * Sub-account and device counts and limits, all setter-only ints that stay 0 until set.
	 */
	private int childAccNum;
	private int maxAccNum;
	private int maxDeviceNum;
	private int currDeviceNum;
	private int maxCamNum;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccName() {
		return accName;
	}

	public void setAccName(String accName) {
		this.accName = accName;
	}

	public String getAccPwd() {
		return accPwd;
	}

	public void setAccPwd(String accPwd) {
		this.accPwd = accPwd;
	}

	public void setAccStatus(int accStatus) {
		this.accStatus = accStatus;
	}

	public void setAccAllowloginnum(int accAllowloginnum) {
		this.accAllowloginnum = accAllowloginnum;
	}

	public void setAccLastlogin(String accLastlogin) {
		this.accLastlogin = accLastlogin;
	}

	public void setAccPhone(String accPhone) {
		this.accPhone = accPhone;
	}

	public void setAccEmail(String accEmail) {
		this.accEmail = accEmail;
	}

	public String getAccNickName() {
		return accNickName;
	}

	public void setAccNickName(String accNickName) {
		this.accNickName = accNickName;
	}

	public int getAccAge() {
		return accAge;
	}

	public void setAccAge(int accAge) {
		this.accAge = accAge;
	}

	public int getAccSex() {
		return accSex;
	}

	public void setAccSex(int accSex) {
		this.accSex = accSex;
	}

	public String getAccIcon() {
		return accIcon;
	}

	public void setAccIcon(String accIcon) {
		this.accIcon = accIcon;
	}

	public void setAccLevel(int accLevel) {
		this.accLevel = accLevel;
	}

	public void setAccExpiredate(String accExpiredate) {
		this.accExpiredate = accExpiredate;
	}

	public void setChildAccNum(int childAccNum) {
		this.childAccNum = childAccNum;
	}

	public void setMaxAccNum(int maxAccNum) {
		this.maxAccNum = maxAccNum;
	}

	public void setMaxDeviceNum(int maxDeviceNum) {
		this.maxDeviceNum = maxDeviceNum;
	}

	public void setCurrDeviceNum(int currDeviceNum) {
		this.currDeviceNum = currDeviceNum;
	}

	public void setMaxCamNum(int maxCamNum) {
		this.maxCamNum = maxCamNum;
	}
}
