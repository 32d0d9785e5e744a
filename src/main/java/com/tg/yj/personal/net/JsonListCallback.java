/*
 * Receives status code, message and mapped record list from parseJsonList.
 */
package com.tg.yj.personal.net;

import java.util.List;

public interface JsonListCallback extends JsonCallback {
	public void resp(int code, String msg, List<?> list);

}
