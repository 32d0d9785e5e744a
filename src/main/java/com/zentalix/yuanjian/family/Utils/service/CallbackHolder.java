/*
 * Keeps one callback for error reporting; notifyError throws NullPointerException when no callback
 * is set.
 */
package com.zentalix.yuanjian.family.Utils.service;

/**
 * 回调的操作类
 * */
public abstract class CallbackHolder<T extends BaseCallback> {
	protected T callback;

	public void setCallback(T callback) {
		this.callback = callback;
	}

	protected void notifyError(int error) {
		callback.onError(error);
	}
}
