/*
 * Holds the parameters for starting a meeting as accessor-backed fields over BaseRequest: a
 * channel, a fromuserid, a username and an int mode.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StartMeetingRequest extends BaseRequest {
	private int channel;
	private long fromuserid;
	private String username;
	/**
	 * Mode is a bare int; no values are checked here.
	 */
	private int mode;

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public long getFromuserid() {
		return fromuserid;
	}

	public void setFromuserid(long fromuserid) {
		this.fromuserid = fromuserid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
