/*
 * Carries the settings for one login: server address and port, user, password, login type, node ID
 * and the SDK callback that receives results. MsgService.doLogin fills in the callback and node ID
 * before passing the request on.
 */
package com.zentalix.yuanjian.family.Utils.req;

import android.text.TextUtils;

import com.zentalix.yuanjian.family.Utils.MurmurHash;
import com.zentalix.yuanjian.family.Utils.callback.MsgCallBack;

public class LoginRequest extends BaseRequest {
	private String serverIP;

	/**
	 * A short holds at most 32767, so a higher port number has to be cast by the caller and reads
	 * back as a negative value.
	 */
	private short serverPort;

	private long nodeID;

	private String user;

	private MsgCallBack callback;

	private String pwd;

	private int loginType;

	public static long getSerialversionuid() {
		return -594633852695081190L;
	}

	public MsgCallBack getCallback() {
		return callback;
	}

	public int getLoginType() {
		return loginType;
	}

	public long getNodeID() {
		return nodeID;
	}

	public String getPwd() {
		return pwd;
	}

	public String getServerIP() {
		return serverIP;
	}

	public short getServerPort() {
		return serverPort;
	}

	public String getUser() {
		return user;
	}

	public void setCallback(MsgCallBack callback) {
		this.callback = callback;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setNodeID(long nodeID) {
		this.nodeID = nodeID;
	}

	// 纯数字直接作为节点ID，否则取其哈希值
	public void setNodeID(String nodeID) {
		// An empty string passes isDigitsOnly, so parseLong would throw NumberFormatException, as
		// it would for digits beyond the long range. MsgService always passes a non-empty ID that
		// is not all digits, so its call always takes the hash branch.
		if (TextUtils.isDigitsOnly(nodeID)) {
			this.nodeID = Long.parseLong(nodeID);
		} else {
			this.nodeID = MurmurHash.hash64(nodeID);
		}
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void setServerPort(short serverPort) {
		this.serverPort = serverPort;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
