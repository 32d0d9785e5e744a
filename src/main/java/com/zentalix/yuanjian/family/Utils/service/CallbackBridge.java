/*
 * Holds the registered callback and returns it as a ServiceCallback only when it implements that
 * interface. The cast result is cached until setCallback resets it; a null result is not cached,
 * so it is re-checked on every call.
 */
package com.zentalix.yuanjian.family.Utils.service;

/**
 * Callback的转接器：回调时由bridge转到已注册的ServiceCallback
 * */
public class CallbackBridge extends CallbackHolder<BaseCallback> {

	private ServiceCallback serviceCallback;
	private ServiceCallback findServiceCallback() {
		return (callback == null || !(callback instanceof ServiceCallback)) ? null : (ServiceCallback) callback;
	}
	public ServiceCallback getServiceCallback() {
		if (this.serviceCallback == null) {
			serviceCallback = findServiceCallback();
		}
		return serviceCallback;
	}
	
	@Override
	public void setCallback(BaseCallback callback) {
		super.setCallback(callback);
		// Drops the cached cast so the next getServiceCallback checks the new callback instead of
		// returning the old one.
		this.serviceCallback = null;
	}

}
