/*
 * Holds the parameters of a meeting reply as fields with getters and setters on top of
 * BaseRequest: a channel, a status code, a user id and name, and an int context.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SendMeetingRespRequest extends BaseRequest {
	private int channel;
	/**
	 * Status is a bare int code; no value is checked or limited here.
	 */
	private int status;
	private long userid;
	private String username;
	private int context;

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getContext() {
		return context;
	}

	public void setContext(int context) {
		this.context = context;
	}
}
