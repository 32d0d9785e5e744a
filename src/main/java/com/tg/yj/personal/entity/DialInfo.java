package com.tg.yj.personal.entity;

import java.io.Serializable;

/**
 * A call-log entry: the other side's name and number, the status (1-6: video/voice, out, answered
 * or missed), the time and the account it belongs to.
 */
public class DialInfo implements Serializable {

	private String name;
	private String phone;
	private int status;
	private String time;
	private String account;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
