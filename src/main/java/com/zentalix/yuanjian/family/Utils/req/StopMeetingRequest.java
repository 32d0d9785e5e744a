/*
 * Holds the parameters for stopping a meeting, a channel plus a user id and name, as
 * accessor-backed fields over BaseRequest.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StopMeetingRequest extends BaseRequest {
	private int channel;
	private long userid;
	private String username;

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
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
}
