package com.tg.yj.personal.net.request;

import java.io.Serializable;

/**
 * Groups seven public int fields for a service order payment, and implements Serializable directly
 * instead of extending BaseRequest.
 */
public class PayServiceOrderRequest implements Serializable{

	public int channel;
	public int accountId;
	public int goodsType;
	public int deviceId;
	public int count;
	public int packageId;
	public int startType;

	
}
