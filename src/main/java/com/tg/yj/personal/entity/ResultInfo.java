package com.tg.yj.personal.entity;

/**
 * Outcome of one DeviceManager request: result holds the SDK's number (-1 when the call answers
 * text), message its text ("" when it answers a number).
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
		return "ResultInfo{" +
				"result=" + result +
				", message='" + message + '\'' +
				'}';
	}
}
