package com.zentalix.yuanjian.family.Utils;

/**
 * Result of a request given to PersonManager, on the main thread. For most requests 0 means done
 * and any other value is the platform's error code; stream requests get the stream's handle
 * (above 0) or an error (0 or below).
 */
public class RequestCallback {
	public void onPostExecute(int result) {
	}
}
