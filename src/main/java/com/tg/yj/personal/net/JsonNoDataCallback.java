/*
 * Receives only status code and message, from JsonUtils.parseJsonNoData.
 */
package com.tg.yj.personal.net;

public interface JsonNoDataCallback extends JsonCallback {
	public void resp(int code, String message);
}
