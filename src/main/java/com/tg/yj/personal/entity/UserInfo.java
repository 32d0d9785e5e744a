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
	private int accStatus;
	private int accAllowloginnum;
	private String accLastlogin;
	private String accPhone;
	private String accEmail;
	private String accNickName;
	private int accAge;
	private int accSex;
	private String accIcon;
	private int accLevel;
	private String accExpiredate;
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

	public int getAccStatus() {
		return accStatus;
	}

	public void setAccStatus(int accStatus) {
		this.accStatus = accStatus;
	}

	public int getAccAllowloginnum() {
		return accAllowloginnum;
	}

	public void setAccAllowloginnum(int accAllowloginnum) {
		this.accAllowloginnum = accAllowloginnum;
	}

	public String getAccLastlogin() {
		return accLastlogin;
	}

	public void setAccLastlogin(String accLastlogin) {
		this.accLastlogin = accLastlogin;
	}

	public String getAccPhone() {
		return accPhone;
	}

	public void setAccPhone(String accPhone) {
		this.accPhone = accPhone;
	}

	public String getAccEmail() {
		return accEmail;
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

	public int getAccLevel() {
		return accLevel;
	}

	public void setAccLevel(int accLevel) {
		this.accLevel = accLevel;
	}

	public String getAccExpiredate() {
		return accExpiredate;
	}

	public void setAccExpiredate(String accExpiredate) {
		this.accExpiredate = accExpiredate;
	}

	public int getChildAccNum() {
		return childAccNum;
	}

	public void setChildAccNum(int childAccNum) {
		this.childAccNum = childAccNum;
	}

	public int getMaxAccNum() {
		return maxAccNum;
	}

	public void setMaxAccNum(int maxAccNum) {
		this.maxAccNum = maxAccNum;
	}

	public int getMaxDeviceNum() {
		return maxDeviceNum;
	}

	public void setMaxDeviceNum(int maxDeviceNum) {
		this.maxDeviceNum = maxDeviceNum;
	}

	public int getCurrDeviceNum() {
		return currDeviceNum;
	}

	public void setCurrDeviceNum(int currDeviceNum) {
		this.currDeviceNum = currDeviceNum;
	}

	public int getMaxCamNum() {
		return maxCamNum;
	}

	public void setMaxCamNum(int maxCamNum) {
		this.maxCamNum = maxCamNum;
	}
}
