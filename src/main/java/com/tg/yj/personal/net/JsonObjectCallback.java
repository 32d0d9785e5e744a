/*
 * Receives status code, message and one mapped object from parseJsonObject.
 */
package com.tg.yj.personal.net;

public interface JsonObjectCallback extends JsonCallback {
	public void resp(int code, String msg, Object object);
}
