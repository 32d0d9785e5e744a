package com.tg.yj.personal.entity;

/**
 * What a DeviceManager request gave back: an int result, or the SDK's text in message.
 */
public class ResultInfo {
	private int result;
	private String message;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "ResultInfo{result=" + result + ", message='" + message + "'}";
	}
}
