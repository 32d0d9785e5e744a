/*
 * Bean for a camera list query holding a long accountId, a clientId String that starts as null,
 * and an orgnId that starts at 0.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class CameraListRequest extends BaseRequest{
	/**
	 * Stored as a long, which is wider than the int account ids held by ShareWeixinRequest and
	 * PayServiceOrderRequest.
	 */
	private long				accountId;
	private String				clientId;
	private int 				orgnId = 0;

	public long getAccountId() {
		return accountId;
	}

	public String getClientId() {
		return clientId;
	}

	public int getOrgnId() {
		return orgnId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setOrgnId(int orgnId) {
		this.orgnId = orgnId;
	}

}
